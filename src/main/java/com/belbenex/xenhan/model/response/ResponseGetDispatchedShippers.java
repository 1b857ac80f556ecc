package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.BaseUser;

import java.util.List;

public class ResponseGetDispatchedShippers extends ResponseServer {
	/**
	 * Stays null unless set. Callers get null rather than an empty list when no shippers were
	 * given.
	 */
	private List<BaseUser> shippers;

	/**
	 * @return the shippers
	 */
	public List<BaseUser> getShippers() {
		return shippers;
	}

	/**
	 * @param shippers
	 *            the shippers to set
	 */
	public void setShippers(List<BaseUser> shippers) {
		this.shippers = shippers;
	}

}
