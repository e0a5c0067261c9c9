/*
 * Envelope whose response.data holds profile as an AmmCompanyInfo and new_article as an
 * AmmNewArticle, next to response.error as an AmmError.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmMain {
	
	public Response response;
	public class Response {
		public Data data;
		@JsonIgnoreProperties(ignoreUnknown=true)
		public class Data {
			public AmmCompanyInfo profile;
			@JsonProperty("new_article")
			public AmmNewArticle newArticle;
		}
		public AmmError error;
	}
	

}
