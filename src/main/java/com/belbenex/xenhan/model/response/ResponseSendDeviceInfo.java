/*
 * Answer of POST device, carrying the id the server assigned to the device.
 */
package com.belbenex.xenhan.model.response;

public class ResponseSendDeviceInfo extends ResponseServer {
	private long deviceId;

	public long getDeviceId() {
		return deviceId;
	}
}
