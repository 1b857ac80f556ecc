/*
 * Plain holder for an order-cancellation request: session id, the user's latitude and longitude,
 * the order id and a free-text message. There is no logic and no validation, so unset fields stay
 * null or zero.
 */
package com.belbenex.xenhan.model;

public class CancelOrder {
	private String sessionId;
	private double userLat;
	private double userLong;
	private long orderId;
	private String cancelMessage;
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
	public String getCancelMessage() {
		return cancelMessage;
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
	public void setCancelMessage(String cacelMessage) {
		this.cancelMessage = cacelMessage;
	}
	
	
}
