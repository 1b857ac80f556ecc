/*
 * Order list answer shared by the shipper ids, changes and search calls, together with the offset
 * the server returns.
 */
package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.Order;

import java.util.List;

public class ResponseGetOrder extends ResponseServer {
	private List<Order> orders;
	private long offset;

	public List<Order> getOrders() {
		return orders;
	}

	public long getOffset() {
		return offset;
	}
}
