package com.belbenex.xenhan.model.request;

/**
 * Asks for one user, by userId or, when the id is 0, by userPhone.
 */
public class GetUserProfileRequest extends UpdateLocationRequest {
	private long userId;
	private String userPhone;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
}
