/*
 * Holds the alert message string read from a JSON object; keys it does not declare are skipped.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmAlert {
	public String msg;
}
