/*
 * Body of shipper/orders/ids; the answer is a ResponseGetOrder holding those orders.
 */
package com.belbenex.xenhan.model.request;

import java.util.List;

public class GetOderByIdsRequest extends UpdateLocationRequest {
	private List<Long> orderIds;

	public void setOrderIds(List<Long> orderIds) {
		this.orderIds = orderIds;
	}
}
