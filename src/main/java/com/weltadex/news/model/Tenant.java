/*
 * Reads the publisher's ad colours and two ad switches from JSON once, when the object is
 * constructed.
 */
package com.weltadex.news.model;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * The publisher's settings for ad colours and ad behaviour.
 */
public class Tenant {
	
	private final int adBackgroundColor;
	private final int adTextColor;
	private final boolean dfpInterstitial;
	private final boolean trackAdFetch;
	
	public Tenant(JSONObject json) {
		// Missing colours default to an opaque black background and white text. A malformed colour
		// string makes Color.parseColor throw IllegalArgumentException.
		adBackgroundColor = Color.parseColor(json.optString("adBackgroundColor", "#FF000000"));
		adTextColor = Color.parseColor(json.optString("adTextColor", "#FFFFFFFF"));
		// Missing flags read as false.
		dfpInterstitial = json.optBoolean("dfpInterstitial");
		trackAdFetch = json.optBoolean("trackAdFetch");
	}
	
	public int getAdBackgroundColor() {
		return adBackgroundColor;
	}
	
	public int getAdTextColor() {
		return adTextColor;
	}
	
	public boolean isDfpInterstitial() {
		return dfpInterstitial;
	}
	
	public boolean isTrackAdFetch() {
		return trackAdFetch;
	}
}
