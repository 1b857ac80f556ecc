/*
 * Answer of merchant/order/location: the status fields plus a list of Location points.
 */
package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.Location;

import java.util.List;

public class ResponseGetShipperLocation extends ResponseServer {
	private List<Location> locations;

	public List<Location> getLocations() {
		return locations;
	}
}
