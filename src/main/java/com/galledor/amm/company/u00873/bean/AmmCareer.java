/*
 * Career entry read from JSON: idx by name, and fd_110 and fd_115 into fd110 and fd115.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmCareer {
	public String idx;     
	@JsonProperty("fd_110")
	public String fd110;
	@JsonProperty("fd_115")
	public String fd115;
}
