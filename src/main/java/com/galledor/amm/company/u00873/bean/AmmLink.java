/*
 * Three link strings; the JSON keys Android and iOS fill android and ios, and mobileWeb is matched
 * by name.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmLink {
	@JsonProperty("Android")
	public String android;
	@JsonProperty("iOS")
	public String ios;
	public String mobileWeb;
}
