package com.belbenex.xenhan.model.request;

/**
 * Asks for notifications with an id below maxId and above minId; 0 leaves that side open.
 */
public class GetNotificationRequestV3 extends UpdateLocationRequest {
	private long maxId;
	private long minId;

	public void setMaxId(long maxId) {
		this.maxId = maxId;
	}

	public void setMinId(long minId) {
		this.minId = minId;
	}
}
