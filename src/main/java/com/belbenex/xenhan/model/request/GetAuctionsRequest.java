/*
 * Names the order for both merchant/order/auctions and merchant/order/dispatched.
 */
package com.belbenex.xenhan.model.request;

public class GetAuctionsRequest extends UpdateLocationRequest {
	private long orderId;

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
}
