/*
 * Extends ResponseServer with a list of MerchantOrder objects and a long offset. The getter
 * returns the stored list itself, so a caller's changes to it show up in this object.
 */
package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.MerchantOrder;

import java.util.List;

public class ResponseMerchantGetOrders extends ResponseServer {
	private List<MerchantOrder> orders;
	/**
	 * A long that reads 0 when never set.
	 */
	private long offset;

	public List<MerchantOrder> getOrders() {
		return orders;
	}

	public void setOrders(List<MerchantOrder> orders) {
		this.orders = orders;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

}
