/*
 * One article read from JSON, mostly as strings matched to keys by field name; unknown keys are
 * skipped.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmArticle {
	public String boardIdx;   
	public String boardTitle;  
	public String idx;    
	public String image;   
	public String regdate;  
	public String title;   
	public String content;   
	/**
	 * The snake_case key read_auth_article fills this camel-case field.
	 */
	@JsonProperty("read_auth_article")
	public String readAuthArticle;    
	public String thumb;
	public String url;   
	/**
	 * Jackson reads a byte array from a base64 JSON string.
	 */
	public byte[] file;
	
}
