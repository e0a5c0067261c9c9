/*
 * Skin descriptor read from JSON that can also build the URL of its zip file.
 */
package com.galledor.amm.company.u00873.bean;

import com.galledor.amm.company.u00873.enm.Constant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmSkin {
	public String idx;  
	public String name;   
	public String prefix;   
	public String version;
	
	/**
	 * Joins the text of Constant.zip_url with prefix, idx and version. For example, prefix abc,
	 * idx 3 and version 2 give the base followed by abc_3_2_android.zip. A null part appears as
	 * null.
	 */
	public String getSkinZipURL() {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.zip_url.toString()).append(prefix).append("_").append(idx).append("_").append(version).append("_android.zip");
		
		return sb.toString();
	}
}
