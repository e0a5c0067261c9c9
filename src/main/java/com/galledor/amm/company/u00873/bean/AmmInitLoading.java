/*
 * Envelope whose response.data is a JSON array of Article elements; Article declares no fields,
 * and ignoreUnknown lets it accept elements with any keys.
 */
package com.galledor.amm.company.u00873.bean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmInitLoading {
	public Response response;
	
	public class Response {
		public ArrayList<Article> data;
		
		@JsonIgnoreProperties(ignoreUnknown=true)
		static class Article {
			
		}
		public AmmError error;
	}

}
