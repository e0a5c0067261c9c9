/*
 * One chat message read from JSON as string fields, plus an isLarge flag.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmChat {
	public String idx;    
	public String message;
	public String name;     
	public String regdate;  
	public String uuid;
	public String date;
	public String time;
	
	/**
	 * Starts false unless a value is assigned.
	 */
	public boolean isLarge = false;
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("idx=").append(idx).
		append("\tmessage=").append(message)
		.append("\tname=").append(name)
		.append("\tregdate=").append(regdate).append("\tuuid=").append(uuid);
		
		return sb.toString();
	}
}
