/*
 * Category entry with an int idx and a title; article_cnt maps to articleCnt, and an int whose key
 * is absent stays 0.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmContentListObj {
	
	@JsonProperty("article_cnt")
	public int articleCnt;
	public int idx;    
	public String title; 
}
