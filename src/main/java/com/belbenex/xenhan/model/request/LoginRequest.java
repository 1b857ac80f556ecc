package com.belbenex.xenhan.model.request;

/**
 * Sign-in with an email or a phone number; deviceId is -1 when the device was never registered.
 */
public class LoginRequest {
	private String email;
	private String phone;
	private String password;
	private long deviceId;
	private double userLat;
	private double userLong;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public void setUserLat(double userLat) {
		this.userLat = userLat;
	}

	public void setUserLong(double userLong) {
		this.userLong = userLong;
	}
}
