package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (play-services-analytics is not served here, and the service is
 * not rebuilt): its trackers write each hit to the log, and drop it while the app is opted out.
 */
public class GoogleAnalytics {
	
	private static GoogleAnalytics instance;
	
	boolean appOptOut;
	
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}
	
	public void setAppOptOut(boolean appOptOut) {
		this.appOptOut = appOptOut;
	}
	
	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}
}
