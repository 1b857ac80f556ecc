/*
 * Extends ResponseServer with an int offset and a list of UserRateInfo entries, both reached
 * through plain accessors.
 */
package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.UserRateInfo;

import java.util.List;

public class ResponseUserRatingInfo extends ResponseServer {
	/**
	 * An int here, unlike the long offset in ResponseMerchantGetOrders; it reads 0 when never set.
	 */
	private int offset;
	private List<UserRateInfo> rates;

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public List<UserRateInfo> getRates() {
		return rates;
	}

	public void setRates(List<UserRateInfo> rates) {
		this.rates = rates;
	}

}
