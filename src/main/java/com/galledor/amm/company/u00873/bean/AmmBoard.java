/*
 * Three board strings, notice, news and product, read from JSON; other keys are skipped.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmBoard {
	public String notice; 
	public String news;
	public String product;
}
