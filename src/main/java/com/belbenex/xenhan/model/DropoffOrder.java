/*
 * Plain holder for an order drop-off request: session id, the user's latitude and longitude, the
 * order id and a drop-off message. Fields are set one by one and nothing is validated.
 */
package com.belbenex.xenhan.model;

public class DropoffOrder {
	private String sessionId;
	private double userLat;
	private double userLong;
	private long orderId;
	private String dropOffMessage;
	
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
	public String getDropOffMessage() {
		return dropOffMessage;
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
	public void setDropOffMessage(String dropOffMessage) {
		this.dropOffMessage = dropOffMessage;
	}
}
