/*
 * Body of POST shipper/order/return: the order a shipper returns and the reason, plus the session
 * and position inherited from UpdateLocationRequest.
 */
package com.belbenex.xenhan.model;

import com.belbenex.xenhan.model.request.UpdateLocationRequest;

public class ReturnOrder extends UpdateLocationRequest {
	private long orderId;
	private String returnMessage;

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}
}
