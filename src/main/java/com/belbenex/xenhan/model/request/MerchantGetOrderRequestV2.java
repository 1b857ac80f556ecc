/*
 * Mutable holder for a session id, a latitude/longitude pair and two long bounds, minLastUpdate
 * and maxLastUpdate. Each value is reached through a plain getter and setter.
 */
package com.belbenex.xenhan.model.request;

public class MerchantGetOrderRequestV2 {
	private String sessionId;
	private double userLat;
	private double userLong;
	/**
	 * Both bounds are longs that read 0 when unset, and nothing here keeps min at or below max.
	 */
	private long minLastUpdate;
	private long maxLastUpdate;

	public long getMinLastUpdate() {
		return minLastUpdate;
	}

	public void setMinLastUpdate(long minLastUpdate) {
		this.minLastUpdate = minLastUpdate;
	}

	public long getMaxLastUpdate() {
		return maxLastUpdate;
	}

	public void setMaxLastUpdate(long maxLastUpdate) {
		this.maxLastUpdate = maxLastUpdate;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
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
