package com.belbenex.xenhan.model;

/**
 * One rating a user received: rateValue is 1 for like, -1 for dislike.
 */
public class UserRateInfo {
	private String userName;
	private String avatar;
	private int rateValue;
	private String rateMessage;
	private long rateTime;

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getRateValue() {
		return rateValue;
	}

	public String getRateMessage() {
		return rateMessage;
	}

	public long getRateTime() {
		return rateTime;
	}
}
