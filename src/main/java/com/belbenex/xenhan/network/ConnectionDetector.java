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
		return getConnectivityStatusString(context) != 0;
	}

	/**
	 * 0 without a connected network, 1 on wifi, 2 on any other network.
	 */
	public static int getConnectivityStatusString(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			return 0;
		}
		return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
