/*
 * Content item read from JSON, with read_auth_article mapped to readAuthArticle and the other keys
 * matched by name.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmContentObj {
	public String boardIdx;   
	public String boardTitle;  
	public String idx;    
	public String image;   
	public String regdate; 
	public String title;   
	public String content;
	/**
	 * There is no annotation here, so only a contentListIdx key fills this field; when that key is
	 * absent it stays 0.
	 */
	public int contentListIdx;
	@JsonProperty("read_auth_article")
	public String readAuthArticle;    
}
