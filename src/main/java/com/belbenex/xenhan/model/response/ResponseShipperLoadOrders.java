/*
 * Answer of both shipper load calls, for new orders and for own orders, as a list of Order.
 */
package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.Order;

import java.util.List;

public class ResponseShipperLoadOrders extends ResponseServer {
	private List<Order> orders;

	public List<Order> getOrders() {
		return orders;
	}
}
