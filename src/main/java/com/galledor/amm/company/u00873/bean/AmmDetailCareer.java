/*
 * Full career record read from JSON, with seventeen string fields. Each field is bound to the fd_
 * key with the same digits. Every field starts as an empty string, so a key missing from the JSON
 * leaves "" instead of null.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AmmDetailCareer {
	@JsonProperty("fd_110")
	public String fd110 = "";  

	@JsonProperty("fd_115")
	public String fd115 = ""; 

	@JsonProperty("fd_120")
	public String fd120 = ""; 

	@JsonProperty("fd_130")
	public String fd130 = "";

	@JsonProperty("fd_140")
	public String fd140 = ""; 

	@JsonProperty("fd_210")
	public String fd210 = ""; 

	@JsonProperty("fd_220")
	public String fd220 = ""; 

	@JsonProperty("fd_230")
	public String fd230 = ""; 

	@JsonProperty("fd_240")
	public String fd240 = ""; 

	@JsonProperty("fd_250")
	public String fd250 = ""; 

	@JsonProperty("fd_260")
	public String fd260 = ""; 

	@JsonProperty("fd_270")
	public String fd270 = ""; 

	@JsonProperty("fd_310")
	public String fd310 = ""; 

	@JsonProperty("fd_320")
	public String fd320 = ""; 

	@JsonProperty("fd_330")
	public String fd330 = ""; 

	@JsonProperty("fd_340")
	public String fd340 = "";

	@JsonProperty("fd_350")
	public String fd350 = ""; 
	
}
