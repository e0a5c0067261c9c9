/*
 * Service status made of four strings and an int remain, which stays 0 when its key is absent.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmService {
	public String activation; 
	public String msg;        
	public String product;  
	public String qna; 
	public int remain;
}
