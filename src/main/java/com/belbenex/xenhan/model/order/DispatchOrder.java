package com.belbenex.xenhan.model.order;

import java.io.Serializable;

/**
 * How the order was dispatched to the current shipper.
 */
public class DispatchOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	private int status;

	public int getStatus() {
		return status;
	}
}
