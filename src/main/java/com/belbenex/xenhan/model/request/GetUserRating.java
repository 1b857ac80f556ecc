package com.belbenex.xenhan.model.request;

/**
 * Asks for the ratings that user rateUser received, from offset on.
 */
public class GetUserRating extends UpdateLocationRequest {
	private long offset;
	private long rateUser;

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void setRateUser(long rateUser) {
		this.rateUser = rateUser;
	}
}
