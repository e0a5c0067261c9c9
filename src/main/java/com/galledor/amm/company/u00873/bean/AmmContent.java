/*
 * Envelope whose response.data.articles is an ArrayList of AmmContentObj, next to response.error;
 * unknown keys are skipped in the outer and data objects.
 */
package com.galledor.amm.company.u00873.bean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmContent {
	public Response response;
	public class Response {
		public Data data;
		@JsonIgnoreProperties(ignoreUnknown=true)
		public class Data {
			public ArrayList<AmmContentObj> articles;
		}
		
		public AmmError error;
	}
}
