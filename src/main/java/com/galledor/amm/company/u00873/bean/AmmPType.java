/*
 * Type entry made of idx, name and prefix strings read from JSON.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmPType {
	public String idx;   
	public String name;     
	public String prefix;  
}
