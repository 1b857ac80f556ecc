/*
 * Extends ResponseServer with a list of Bid objects held in the field named shippers. The list is
 * stored and returned as is.
 */
package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.Bid;

import java.util.List;

public class ResponseGetAuctions extends ResponseServer {

	private List<Bid> shippers;

	public List<Bid> getShippers() {
		return shippers;
	}

	public void setShippers(List<Bid> shippers) {
		this.shippers = shippers;
	}

}
