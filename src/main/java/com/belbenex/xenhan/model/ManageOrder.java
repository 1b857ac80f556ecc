/*
 * Body of POST merchant/order, the one call for both creating and editing an order. It inherits
 * the session id and sender position from UpdateLocationRequest, so Gson writes those fields next
 * to the order's own. ManageOrderForOther extends it with merchant fields for the
 * merchant/order/other calls.
 */
package com.belbenex.xenhan.model;

import com.belbenex.xenhan.model.request.UpdateLocationRequest;

/**
 * An order to create, or to edit when orderId is above 0.
 */
public class ManageOrder extends UpdateLocationRequest {
	/**
	 * Left at 0 when creating; set it to the existing order's id to edit. getOrderId is the only
	 * getter in this class.
	 */
	private long orderId;
	private String pickupAddress;
	private double pickupLat;
	private double pickupLong;
	private String orderMessage;
	private String pickupPhone;
	private String pickupDistrict;
	private String pickupTown;
	/**
	 * All four amounts are primitive doubles, so any amount not set is sent as 0.0.
	 */
	private double goodAmount;
	private double shipAmount;
	private double customerShip;
	private double merchantShip;

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}

	public void setPickupLat(double pickupLat) {
		this.pickupLat = pickupLat;
	}

	public void setPickupLong(double pickupLong) {
		this.pickupLong = pickupLong;
	}

	public void setOrderMessage(String orderMessage) {
		this.orderMessage = orderMessage;
	}

	public void setPickupPhone(String pickupPhone) {
		this.pickupPhone = pickupPhone;
	}

	public void setPickupDistrict(String pickupDistrict) {
		this.pickupDistrict = pickupDistrict;
	}

	public void setPickupTown(String pickupTown) {
		this.pickupTown = pickupTown;
	}

	public void setGoodAmount(double goodAmount) {
		this.goodAmount = goodAmount;
	}

	public void setShipAmount(double shipAmount) {
		this.shipAmount = shipAmount;
	}

	public void setCustomerShip(double customerShip) {
		this.customerShip = customerShip;
	}

	public void setMerchantShip(double merchantShip) {
		this.merchantShip = merchantShip;
	}
}
