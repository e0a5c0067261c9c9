/*
 * Error part of each envelope: a code and a message, read as strings.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmError {

	public String code;
	public String msg;
}
