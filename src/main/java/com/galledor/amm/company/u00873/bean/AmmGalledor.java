/*
 * Contact pair of email and tel, read as strings from JSON.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmGalledor {
	public String email;
	public String tel;
}
