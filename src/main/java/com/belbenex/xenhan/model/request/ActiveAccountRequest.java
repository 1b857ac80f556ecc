/*
 * Mutable holder for a device id, a user string, a code and a latitude/longitude pair. Each value
 * has a plain getter and setter that stores it without checks.
 */
package com.belbenex.xenhan.model.request;

public class ActiveAccountRequest {
	private long deviceId;
	private String userActive;
	private String activeCode;
	/**
	 * Coordinates are primitive doubles, so an unset position reads as 0.0, not null, and cannot
	 * be told apart from the point 0,0.
	 */
	private double userLat;
	private double userLong;

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public String getUserActive() {
		return userActive;
	}

	public void setUserActive(String userActive) {
		this.userActive = userActive;
	}

	public String getActiveCode() {
		return activeCode;
	}

	public void setActiveCode(String activeCode) {
		this.activeCode = activeCode;
	}

	public double getUserLat() {
		return userLat;
	}

	public void setUserLat(double userLat) {
		this.userLat = userLat;
	}

	public double getUserLong() {
		return userLong;
	}

	public void setUserLong(double userLong) {
		this.userLong = userLong;
	}

}
