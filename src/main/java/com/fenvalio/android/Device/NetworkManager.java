/*
 * Static helpers over ConnectivityManager's active network. setContext must be called first, or
 * both checks return false.
 */
package com.fenvalio.android.Device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：是否联网、是否连着Wi-Fi。
 */
public class NetworkManager {
	private static Context sContext;

	public static void setContext(Context context) {
		// Keeps the application context so the static field never holds on to an Activity.
		sContext = context.getApplicationContext();
	}

	private static NetworkInfo activeNetwork() {
		if (sContext == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetConnect() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWIFIOpen() {
		NetworkInfo info = activeNetwork();
		// Wi-Fi counts only when it is the active, connected network.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
