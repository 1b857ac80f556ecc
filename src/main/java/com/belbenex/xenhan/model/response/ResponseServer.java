package com.belbenex.xenhan.model.response;

/**
 * Body every server answer shares: responseStatus 1 is success, otherwise errorCode says why.
 */
public class ResponseServer {
	private int responseStatus;
	private int errorCode;

	public int getResponseStatus() {
		return responseStatus;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
