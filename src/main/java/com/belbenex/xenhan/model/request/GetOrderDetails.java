/*
 * Names the order for both the merchant and the shipper order details calls.
 */
package com.belbenex.xenhan.model.request;

public class GetOrderDetails extends UpdateLocationRequest {
	private long orderId;

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
}
