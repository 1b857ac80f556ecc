/*
 * Body of POST account/password: the old and new password and the user's id, on top of the session
 * and position from UpdateLocationRequest.
 */
package com.belbenex.xenhan.model.request;

public class ChangePasswordRequest extends UpdateLocationRequest {
	private String oldPass;
	private String newPass;
	private long userId;

	public void setOldPass(String oldPass) {
		this.oldPass = oldPass;
	}

	public void setNewPass(String newPass) {
		this.newPass = newPass;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
