/*
 * Mutable holder for a session id, a latitude/longitude pair, an order id, a message and a phone
 * string. The getters and setters pass each value through without checks.
 */
package com.belbenex.xenhan.model.request;

public class BidOrderRequest {
	private String sessionId;
	private double userLat;
	private double userLong;
	/**
	 * A primitive long, so an order id that was never set reads as 0 rather than null.
	 */
	private long orderId;
	private String bidMessage;
	/**
	 * Stored as free text; no format is checked here.
	 */
	private String bidPhone;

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

	public String getBidMessage() {
		return bidMessage;
	}

	public String getBidPhone() {
		return bidPhone;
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

	public void setBidMessage(String bidMessage) {
		this.bidMessage = bidMessage;
	}

	public void setBidPhone(String bidPhone) {
		this.bidPhone = bidPhone;
	}

}
