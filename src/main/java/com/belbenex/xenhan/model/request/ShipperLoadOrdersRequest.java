package com.belbenex.xenhan.model.request;

/**
 * Asks for orders last updated before maxLastUpdate; 0 means from the newest.
 */
public class ShipperLoadOrdersRequest extends UpdateLocationRequest {
	private long maxLastUpdate;

	public void setMaxLastUpdate(long maxLastUpdate) {
		this.maxLastUpdate = maxLastUpdate;
	}
}
