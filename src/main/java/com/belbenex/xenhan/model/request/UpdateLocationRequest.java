package com.belbenex.xenhan.model.request;

/**
 * Session id and the sender's position, the fields most requests carry; the requests that
 * carry more extend it.
 */
public class UpdateLocationRequest {
	private String sessionId;
	private double userLat;
	private double userLong;

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUserLat(double userLat) {
		this.userLat = userLat;
	}

	public void setUserLong(double userLong) {
		this.userLong = userLong;
	}
}
