package com.belbenex.xenhan.model;

/**
 * An order made for another merchant: userId is that merchant's id, 0 when only the name and
 * phone are known.
 */
public class ManageOrderForOther extends ManageOrder {
	private long userId;
	private String merchantName;
	private String merchantPhone;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMerchantPhone(String merchantPhone) {
		this.merchantPhone = merchantPhone;
	}
}
