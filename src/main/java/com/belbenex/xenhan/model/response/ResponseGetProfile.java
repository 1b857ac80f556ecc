/*
 * Answer of user/profile: the status fields plus the full User with its userType.
 */
package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.User;

public class ResponseGetProfile extends ResponseServer {
	private User user;

	public User getUser() {
		return user;
	}
}
