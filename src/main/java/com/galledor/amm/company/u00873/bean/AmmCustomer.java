/*
 * Customer entry made of string fields read from JSON; file is a byte array, which Jackson reads
 * from base64 text.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmCustomer {
	public String content;   
	public String idx;    
	public String image;   
	public String regdate;   
	public String title;  
	public byte[] file;
}
