package com.belbenex.xenhan.model;

/**
 * The signed-in user. userType is the role the app runs in: 1 merchant, 2 shipper.
 */
public class User extends BaseUser {
	private static final long serialVersionUID = 1;
	private int userType;

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
