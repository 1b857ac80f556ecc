/*
 * A user record extended with a bid's time, message and phone. The bidder's identity comes from
 * the inherited BaseUser ids and their max-of-ids rule.
 */
package com.belbenex.xenhan.model;

import java.io.Serializable;

public class Bid extends BaseUser implements Serializable {
    private long bidTime;
	private static final long serialVersionUID = -12L;
	private String bidMessage;
	/**
	 * Kept apart from the inherited userPhone; setting one leaves the other unchanged.
	 */
	private String bidPhone;
	
	
	public long getBidTime() {
		return bidTime;
	}
	public void setBidTime(long bidTime) {
		this.bidTime = bidTime;
	}
    
    public String getBidMessage() {
        return bidMessage;
    }
    public void setBidMessage(String bidMessage) {
        this.bidMessage = bidMessage;
    }
    public String getBidPhone() {
        return bidPhone;
    }
    public void setBidPhone(String bidPhone) {
        this.bidPhone = bidPhone;
    }
    
}
