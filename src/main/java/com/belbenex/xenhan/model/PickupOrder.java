/*
 * Plain holder for an order pickup request: session id, the user's latitude and longitude, the
 * order id, and four money-like amounts (goods, ship, merchant ship, customer ship).
 */
package com.belbenex.xenhan.model;

public class PickupOrder {
	private String sessionId;
	private double userLat;
	private double userLong;
	private long orderId;
	/**
	 * The amounts are binary doubles with no rounding here, and no rule ties shipAmount to
	 * merchantShip or customerShip.
	 */
	private double goodAmount;
	private double shipAmount;
	private double merchantShip;
	private double customerShip;
	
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
	public double getGoodAmount() {
		return goodAmount;
	}
	public double getShipAmount() {
		return shipAmount;
	}
	public double getMerchantShip() {
		return merchantShip;
	}
	public double getCustomerShip() {
		return customerShip;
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
	public void setGoodAmount(double goodAmount) {
		this.goodAmount = goodAmount;
	}
	public void setShipAmount(double shipAmount) {
		this.shipAmount = shipAmount;
	}
	public void setMerchantShip(double merchantShip) {
		this.merchantShip = merchantShip;
	}
	public void setCustomerShip(double customerShip) {
		this.customerShip = customerShip;
	}
	
	
}
