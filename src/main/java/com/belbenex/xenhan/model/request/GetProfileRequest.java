/*
 * Body of user/profile; unlike most requests it carries no position, only the session and the user
 * id.
 */
package com.belbenex.xenhan.model.request;

public class GetProfileRequest {
	private String sessionId;
	private long userId;

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
