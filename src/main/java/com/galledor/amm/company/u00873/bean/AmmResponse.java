/*
 * Envelope whose response.data.user holds an AmmUser with name, phone and login id, next to
 * response.error; every annotated level skips unknown keys.
 */
package com.galledor.amm.company.u00873.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmResponse {
	
	public Response response;
	
	@JsonIgnoreProperties(ignoreUnknown=true)
	public class Response {
		public Data data;
		public AmmError error;
		@JsonIgnoreProperties(ignoreUnknown=true)
		public class Data {
			public AmmUser user;
			@JsonIgnoreProperties(ignoreUnknown=true)
			public class AmmUser {
				/**
				 * The login_id key fills longId.
				 */
				@JsonProperty("login_id")
				public String longId;
				public String name;
				public String phone;
			}
		}

	}

}
