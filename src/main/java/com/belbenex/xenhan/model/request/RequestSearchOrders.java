package com.belbenex.xenhan.model.request;

import java.util.ArrayList;

/**
 * Order search. Dates are "yyyy/MM/dd"; a null date, status list or keyword does not filter.
 */
public class RequestSearchOrders extends UpdateLocationRequest {
	private String fromDate;
	private String toDate;
	private ArrayList<Integer> orderStatus;
	private String keyword;
	private long offset;

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public void setOrderStatus(ArrayList<Integer> orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}
}
