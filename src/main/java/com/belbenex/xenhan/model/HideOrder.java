/*
 * Plain holder for a request to hide an order: order id, session id and the user's latitude and
 * longitude. There is no logic and no validation.
 */
package com.belbenex.xenhan.model;

public class HideOrder {
	private long orderId;
	private String sessionId;
	private double userLat;
	private double userLong;
	
	public String getSessionId() {
		return sessionId;
	}
	public double getUserLat() {
		return userLat;
	}
	public double getUserLong() {
		return userLong;
	}
	public long getOrderId() {
		return orderId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public void setUserLat(double userLat) {
		this.userLat = userLat;
	}
	public void setUserLong(double userLong) {
		this.userLong = userLong;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	
}
