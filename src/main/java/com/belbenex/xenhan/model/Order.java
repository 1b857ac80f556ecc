/*
 * An order with its merchant, bid details, bid status and dispatch details. Setting the merchant
 * copies the merchant's id into the inherited merchant id; the other fields are plain storage.
 */
package com.belbenex.xenhan.model;

import com.belbenex.xenhan.model.order.BidOrder;
import com.belbenex.xenhan.model.order.DispatchOrder;

import java.io.Serializable;

public class Order extends BaseOrder implements Serializable{
	private BaseUser merchant;

    private BidOrder bidOrder;
    private int bidStatus;
    private DispatchOrder dispatchOrder;
    
    
	public BaseUser getMerchant() {
		return merchant;
	}
	public void setMerchant(BaseUser merchant) {
		this.merchant = merchant;
		if (merchant != null){
			// Reads the raw merchantId field, not getUserId. A merchant whose id was set only
			// through setUserId therefore contributes 0. A null merchant leaves the earlier
			// merchant id unchanged.
			setMerchantId(this.merchant.getMerchantId());
		}
	}
    public BidOrder getBidOrder() {
        return bidOrder;
    }
    public void setBidOrder(BidOrder bidOrder) {
        this.bidOrder = bidOrder;
    }
    public DispatchOrder getDispatchOrder() {
        return dispatchOrder;
    }
    public void setDispatchOrder(DispatchOrder dispatchOrder) {
        this.dispatchOrder = dispatchOrder;
    }
	public int getBidStatus() {
		return bidStatus;
	}
	public void setBidStatus(int status) {
		this.bidStatus = status;
	}
}
