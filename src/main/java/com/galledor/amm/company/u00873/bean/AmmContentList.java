/*
 * Envelope whose response.data.categorys, read under that exact key, is an ArrayList of
 * AmmContentListObj, next to response.error.
 */
package com.galledor.amm.company.u00873.bean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmContentList {
	public Response response;
	public class Response {
		public Data data;
		@JsonIgnoreProperties(ignoreUnknown=true)
		public class Data {
			public ArrayList<AmmContentListObj> categorys;
		}
		
		public AmmError error;
	}

}
