/*
 * Tells whether the device has a connected network, through an instance method over a stored
 * Context or through a static call.
 */
package com.belbenex.xenhan.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from the ConnectivityManager.
 */
public class ConnectionDetector {
	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		return getConnectivityStatus(context) != 0;
	}

	/**
	 * 0 without a connected network, otherwise 1.
	 */
	public static int getConnectivityStatus(Context context) {
		// getActiveNetworkInfo returns null when no network is active; the null check turns that
		// into 0 instead of throwing.
		NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// isConnected also rules out a network that exists but is not yet connected.
		return activeNetwork != null && activeNetwork.isConnected() ? 1 : 0;
	}
}
