/*
 * Summary row of a question list; answer_date maps to answerDate, and the other strings use their
 * own names.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmQnaListObj {
	@JsonProperty("answer_date")
	public String answerDate;
	public String idx;
	public String image;    
	public String regdate;
	public String title;   				 
}
