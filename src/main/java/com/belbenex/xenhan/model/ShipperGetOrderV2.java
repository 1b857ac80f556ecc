package com.belbenex.xenhan.model;

import com.belbenex.xenhan.model.request.UpdateLocationRequest;

/**
 * Asks for orders last updated between minLastUpdate and maxLastUpdate; 0 leaves that side open.
 */
public class ShipperGetOrderV2 extends UpdateLocationRequest {
	private long maxLastUpdate;
	private long minLastUpdate;

	public void setMaxLastUpdate(long maxLastUpdate) {
		this.maxLastUpdate = maxLastUpdate;
	}

	public void setMinLastUpdate(long minLastUpdate) {
		this.minLastUpdate = minLastUpdate;
	}
}
