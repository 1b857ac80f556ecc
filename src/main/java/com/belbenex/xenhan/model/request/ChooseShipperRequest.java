/*
 * Mutable holder for a session id, a latitude/longitude pair, an order id, a shipper id and a
 * message. Each value is reached through a plain getter and setter.
 */
package com.belbenex.xenhan.model.request;

public class ChooseShipperRequest {
	private String sessionId;
	private double userLat;
	private double userLong;
	private long orderId;
	/**
	 * A primitive long like orderId, so either id reads as 0 when never set.
	 */
	private long shipperId;
	private String acceptMessage;

	public long getShipperId() {
		return shipperId;
	}

	public void setShipperId(long shipperId) {
		this.shipperId = shipperId;
	}

	public String getAcceptMessage() {
		return acceptMessage;
	}

	public void setAcceptMessage(String acceptMessage) {
		this.acceptMessage = acceptMessage;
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

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

}
