/*
 * Envelope whose response.data.articles is an ArrayList of AmmArticle, next to response.error;
 * unknown keys are skipped at the outer and data levels.
 */
package com.galledor.amm.company.u00873.bean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmArticleList {
	public Response response;
	public class Response {
		public Data data;
		@JsonIgnoreProperties(ignoreUnknown=true)
		public class Data {
			public ArrayList<AmmArticle> articles;
		}
		public AmmError error;
	}

	
}
