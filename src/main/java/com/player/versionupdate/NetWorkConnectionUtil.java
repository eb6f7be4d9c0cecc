/*
 * Asks the connectivity service for the active network and answers true only when one exists and
 * reports itself available. With no active network, it answers false.
 */
package com.player.versionupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device has a usable network connection. */
public class NetWorkConnectionUtil {

	public static boolean connectionNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
