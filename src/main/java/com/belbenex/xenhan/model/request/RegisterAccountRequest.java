package com.belbenex.xenhan.model.request;

/**
 * A new account with either an email or a phone. gender is 1 for male, 0 for female; inviter is
 * the inviting user's id, 0 when none.
 */
public class RegisterAccountRequest {
	private long deviceId;
	private String name;
	private String email;
	private String phone;
	private String password;
	private int gender;
	private long inviter;

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setInviter(long inviter) {
		this.inviter = inviter;
	}
}
