/*
 * Content record read from JSON, where each field names its key explicitly. category_idx goes to
 * cateIdx, image_tn to imageTn and regdate to regDate; the other fields use their own names.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmLastModifiedContent {
	@JsonProperty("board_idx")
	public String boardIdx;
	@JsonProperty("category_idx")
	public String cateIdx;
	@JsonProperty("content")
	public String content;
	/**
	 * This is an int, so it stays 0 when the key is absent.
	 */
	@JsonProperty("hit")
	public int hit;
	@JsonProperty("idx")
	public String idx;
	@JsonProperty("image")
	public String image;
	@JsonProperty("image_tn")
	public String imageTn;
	@JsonProperty("name")
	public String name;
	@JsonProperty("read_auth_article")
	public String readAuthArticle;
	@JsonProperty("regdate")
	public String regDate;
	@JsonProperty("status")
	public String status;
	@JsonProperty("title")
	public String title;
	@JsonProperty("url")
	public String url;
	@JsonProperty("uuid")
	public String uuid;
}
