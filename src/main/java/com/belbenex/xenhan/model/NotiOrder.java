/*
 * Serializable, with a fixed serialVersionUID, so an instance written out can be read back across
 * builds as long as the fields stay compatible.
 */
package com.belbenex.xenhan.model;

import java.io.Serializable;

public class NotiOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	private long orderId;
	private long userId;

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
