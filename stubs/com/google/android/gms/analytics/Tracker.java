package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (play-services-analytics is not served here): writes each
 * hit to the log unless the app is opted out.
 */
public class Tracker {
	
	private static final String LOG_TAG = "GoogleAnalytics";
	
	private final GoogleAnalytics analytics;
	private final String trackingId;
	
	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}
	
	public void send(Map<String, String> hit) {
		if (!analytics.appOptOut) {
			Log.i(LOG_TAG, trackingId + " " + hit);
		}
	}
}
