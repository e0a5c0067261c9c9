/*
 * Three strings, app, chat and qna, read from JSON; unknown keys are skipped.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmOpen {
	public String app;    
	public String chat;  
	public String qna;  
}
