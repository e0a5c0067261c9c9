/*
 * Read from the cu_noti key of AmmConfig: a flag, the last content as an AmmLastModifiedContent, a
 * category title, a content type, and a content value as an AmmLasModifiedArticle.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmLastModifiedObj {
	@JsonProperty("noti_flag")
	public String notiFlag;
	@JsonProperty("last_content")
	public AmmLastModifiedContent lastModifiedContent;
	@JsonProperty("last_cate_title")
	public String lastCateTitle;
	@JsonProperty("content_type")
	public String contentType;
	@JsonProperty("content_value")
	public AmmLasModifiedArticle contentValue;
}
