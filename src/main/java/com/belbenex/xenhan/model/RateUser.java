/*
 * Plain holder for a rating request: session id, the user's latitude and longitude, the order id,
 * the rated target, a numeric value and an optional message.
 */
package com.belbenex.xenhan.model;

public class RateUser {
	private String sessionId;
	private double userLat;
	private double userLong;
	private long orderId;
	/**
	 * A long, like the other id fields, unlike the int rateValue.
	 */
	private long rateUser;
	/**
	 * No range is enforced here; any int is stored and sent as given.
	 */
	private int rateValue;
	private String rateMessage;
	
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
	public long getRateUser() {
		return rateUser;
	}
	public int getRateValue() {
		return rateValue;
	}
	public String getRateMessage() {
		return rateMessage;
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
	public void setRateUser(long rateUser) {
		this.rateUser = rateUser;
	}
	public void setRateValue(int rateValue) {
		this.rateValue = rateValue;
	}
	public void setRateMessage(String rateMessage) {
		this.rateMessage = rateMessage;
	}
	
}
