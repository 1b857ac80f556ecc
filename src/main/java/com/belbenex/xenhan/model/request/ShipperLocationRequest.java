/*
 * Body of merchant/order/location; it names the order and its shipper, and
 * ResponseGetShipperLocation returns the list of locations.
 */
package com.belbenex.xenhan.model.request;

public class ShipperLocationRequest extends UpdateLocationRequest {
	private long orderId;
	private long shipperId;

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getShipperId() {
		return shipperId;
	}

	public void setShipperId(long shipperId) {
		this.shipperId = shipperId;
	}
}
