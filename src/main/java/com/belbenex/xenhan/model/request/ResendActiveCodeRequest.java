/*
 * Holds one string. The only constructor sets it through setUserActive, so the class has no
 * no-argument constructor.
 */
package com.belbenex.xenhan.model.request;

public class ResendActiveCodeRequest {
	private String userActive;

	public ResendActiveCodeRequest(String phoneNumber) {
		setUserActive(phoneNumber);
	}

	public String getUserActive() {
		return userActive;
	}

	public void setUserActive(String userActive) {
		this.userActive = userActive;
	}

}
