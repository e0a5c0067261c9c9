/*
 * Envelope whose response.data.article holds one AmmArticle and whose response.error holds an
 * AmmError.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmArticleInfo {
	public Response response;
	public class Response {
		public Data data;
		@JsonIgnoreProperties(ignoreUnknown=true)
		public class Data {
			public AmmArticle article;
		}
		
		public AmmError error;
	}
	
}
