/*
 * Answer of merchant/order/details, carrying a MerchantOrder instead of the shipper's Order.
 */
package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.MerchantOrder;

public class ResponseMerchantGetOrderDetails extends ResponseServer {
	private MerchantOrder order;

	public MerchantOrder getOrder() {
		return order;
	}
}
