/*
 * Reports whether the device has a connected active network.
 */
package com.weltadex.news.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BaseNewsClientTask {
	
	@SuppressWarnings("deprecation")
	public static boolean isNetworkActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network gives null and counts as offline, and so does a network that is still
		// connecting.
		return networkInfo != null && networkInfo.isConnected();
	}
}
