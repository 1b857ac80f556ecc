/*
 * An order that also keeps the shipper, creator and merchant as whole BaseUser objects. Setting
 * the shipper copies its id into the inherited shipper id.
 */
package com.belbenex.xenhan.model;

import java.io.Serializable;

public class MerchantOrder extends BaseOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	private BaseUser shipper;
	private BaseUser creator;
	private BaseUser merchant;
	
	public BaseUser getShipper() {
		return shipper;
	}
	public void setShipper(BaseUser shipper) {
		this.shipper = shipper;
		if (this.shipper != null) {
			// Takes the shipper's getUserId, the largest of its ids. Passing null leaves the
			// previously stored shipper id in place.
			setShipperId(this.shipper.getUserId());
		}
	}
	public BaseUser getCreator() {
		return creator;
	}
	public void setCreator(BaseUser creator) {
		this.creator = creator;
	}
	public BaseUser getMerchant() {
		return merchant;
	}
	public void setMerchant(BaseUser merchant) {
		this.merchant = merchant;
	}
	
	
}
