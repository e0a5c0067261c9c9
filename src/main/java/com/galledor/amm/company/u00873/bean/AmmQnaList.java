/*
 * Envelope whose response.data.qnas is an ArrayList of AmmQnaListObj, next to response.error;
 * unknown keys are skipped at each annotated level.
 */
package com.galledor.amm.company.u00873.bean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmQnaList {
	public Response response;
	public class Response {
		public Data data;
		@JsonIgnoreProperties(ignoreUnknown=true)
		public class Data {
			public ArrayList<AmmQnaListObj> qnas;
		}
		public AmmError error;
	}
}
