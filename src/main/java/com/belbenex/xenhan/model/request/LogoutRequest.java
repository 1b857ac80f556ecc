/*
 * Adds nothing to UpdateLocationRequest and only calls its no-argument constructor.
 */
package com.belbenex.xenhan.model.request;

public class LogoutRequest extends UpdateLocationRequest {

	public LogoutRequest() {
		super();
	}

}
