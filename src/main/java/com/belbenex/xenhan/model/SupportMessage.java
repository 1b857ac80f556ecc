/*
 * Body of POST support: the message text plus the inherited session id and position.
 */
package com.belbenex.xenhan.model;

import com.belbenex.xenhan.model.request.UpdateLocationRequest;

public class SupportMessage extends UpdateLocationRequest {
	private String supportMessage;

	public void setSupportMessage(String supportMessage) {
		this.supportMessage = supportMessage;
	}
}
