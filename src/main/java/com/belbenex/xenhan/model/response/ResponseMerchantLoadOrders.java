/*
 * Extends ResponseServer with a list of MerchantOrder objects and a long minLastUpdate. Both are
 * stored and returned through plain accessors.
 */
package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.MerchantOrder;

import java.util.List;

public class ResponseMerchantLoadOrders extends ResponseServer {
	private List<MerchantOrder> orders;
	/**
	 * A long that reads 0 when never set; nothing here relates it to the orders in the list.
	 */
	private long minLastUpdate;

	public List<MerchantOrder> getOrders() {
		return orders;
	}

	public void setOrders(List<MerchantOrder> orders) {
		this.orders = orders;
	}

	public long getMinLastUpdate() {
		return minLastUpdate;
	}

	public void setMinLastUpdate(long minLastUpdate) {
		this.minLastUpdate = minLastUpdate;
	}

}
