package com.belbenex.xenhan.model.order;

import java.io.Serializable;

/**
 * A shipper's bid on an order; its status becomes the order's bidStatus.
 */
public class BidOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	private long shipperId;
	private int status;

	public long getShipperId() {
		return shipperId;
	}

	public int getStatus() {
		return status;
	}
}
