/*
 * Answer of both user/info calls, by id or by phone; the user comes back as a BaseUser.
 */
package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.BaseUser;

public class ResponseGetUserProfile extends ResponseServer {
	private BaseUser user;

	public BaseUser getUser() {
		return user;
	}
}
