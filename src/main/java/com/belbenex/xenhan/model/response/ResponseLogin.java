/*
 * Answer of login, Facebook login, activation and profile update: the session id the later
 * requests send, plus the User.
 */
package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.User;

public class ResponseLogin extends ResponseServer {
	private String sessionId;
	private User user;

	public String getSessionId() {
		return sessionId;
	}

	public User getUser() {
		return user;
	}
}
