/*
 * Request body for POST account/login/facebook, answered with a ResponseLogin; Gson writes each
 * field under its own name and, by default, leaves out strings that were never set.
 */
package com.belbenex.xenhan.model;

/**
 * Facebook sign-in data; gender is 1 for male, 0 for female.
 */
public class LoginInfo {
	private String facebookId;
	private String facebookName;
	private String avatar;
	private long deviceId;
	/**
	 * An int, so a gender never set goes out as 0, which the server reads as female.
	 */
	private int gender;
	private String email;
	private double userLat;
	private double userLong;

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public void setFacebookName(String facebookName) {
		this.facebookName = facebookName;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUserLat(double userLat) {
		this.userLat = userLat;
	}

	public void setUserLong(double userLong) {
		this.userLong = userLong;
	}
}
