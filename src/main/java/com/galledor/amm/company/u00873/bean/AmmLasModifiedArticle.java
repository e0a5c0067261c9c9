/*
 * Article reference whose keys article_idx, board_idx and catetory_title fill the camel-case
 * fields.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmLasModifiedArticle {
	@JsonProperty("article_idx")
	public String articleIdx;
	@JsonProperty("board_idx")
	public String boardIdx;
	@JsonProperty("catetory_title")
	public String categoryTitle;

	/**
	 * Prints the three fields separated by commas and tabs, with categoryTitle shown under the
	 * label boardTitle.
	 */
	@Override
	public String toString() {
		return "articleIdx = " + this.articleIdx + ",\tboardIdx = " + this.boardIdx + ",\tboardTitle = " + this.categoryTitle;
	}
}
