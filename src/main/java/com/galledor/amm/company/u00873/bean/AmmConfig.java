/*
 * App configuration read from the settings envelope, grouping alert, board, contact, link, open,
 * type, service and skin objects.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmConfig {
	public AmmAlert alert;   
	public AmmBoard board;    
	
	@JsonProperty("customer_center")
	public String customerCenter;
	
	public AmmGalledor galledor;
	
	/**
	 * Filled from the cu_noti JSON key.
	 */
	@JsonProperty("cu_noti")
	public AmmLastModifiedObj lastModifiedObj;
	
	public AmmLink link;
	public AmmOpen open;
	public AmmPType ptype;       
	public AmmService service;
	public AmmSkin skin;
}
