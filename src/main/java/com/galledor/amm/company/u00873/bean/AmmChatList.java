/*
 * Envelope for chat history: response.data holds messages, an ArrayList of AmmChat, and the
 * nowdate string; response.error holds an AmmError.
 */
package com.galledor.amm.company.u00873.bean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmChatList {
	public Response response;
	public class Response {
		public Data data;
		@JsonIgnoreProperties(ignoreUnknown=true)
		public class Data {
			public ArrayList<AmmChat> messages;
			public String nowdate;
		}
		public AmmError error;
	}

}
