/*
 * Answer of shipper/order/details: the status fields plus one Order.
 */
package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.Order;

public class ResponseGetOrderDetails extends ResponseServer {
	private Order order;

	public Order getOrder() {
		return order;
	}
}
