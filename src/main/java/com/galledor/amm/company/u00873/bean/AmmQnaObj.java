/*
 * Full question record with its answer; answer_date and answer_image map to camel-case fields, and
 * the rest match by name.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmQnaObj {
	public String answer;    
	@JsonProperty("answer_date")
	public String answerDate;
	@JsonProperty("answer_image")
	public String answerImage;
	public String idx;      
	public String image;  
	public String question;  
	public String regdate;  
	public String title;   
	public String name;     
	public String phone;
	/**
	 * Byte array, which Jackson reads from a base64 JSON string.
	 */
	public byte[] file;
}
