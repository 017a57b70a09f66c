/*
 * Parses one ad-network configuration from JSON into fixed values. A "more" array is parsed
 * recursively into further AdSettings, which MixingAdAdapter serves in turn alongside this one.
 */
package com.weltadex.news.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad network configuration: the ad type, the ad-space ids and further settings to mix in.
 */
public class AdSettings {
	
	private final String adtype;
	private final String adservertype;
	private final String adcatlist;
	private final String adsummaryid;
	private final String adreader;
	private final int adsummary;
	private final List<AdSettings> more = new ArrayList<AdSettings>();
	
	public AdSettings(JSONObject json) {
		// Missing string keys stay null rather than becoming empty strings.
		adtype = json.optString("adtype", null);
		adservertype = json.optString("adservertype", null);
		adcatlist = json.optString("adcatlist", null);
		adsummaryid = json.optString("adsummaryid", null);
		adreader = json.optString("adreader", null);
		// A missing or non-numeric adsummary reads as 0.
		adsummary = json.optInt("adsummary");
		JSONArray moreArray = json.optJSONArray("more");
		// A missing or non-array "more" leaves the list empty; nesting can go to any depth.
		for (int i = 0; moreArray != null && i < moreArray.length(); i++) {
			more.add(new AdSettings(moreArray.optJSONObject(i)));
		}
	}
	
	public String getAdtype() {
		return adtype;
	}
	
	public String getAdservertype() {
		return adservertype;
	}
	
	public String getAdcatlist() {
		return adcatlist;
	}
	
	public String getAdsummaryid() {
		return adsummaryid;
	}
	
	public String getAdreader() {
		return adreader;
	}
	
	public int getAdsummary() {
		return adsummary;
	}
	
	/**
	 * This returns the held list itself, not a copy.
	 */
	public List<AdSettings> getMore() {
		return more;
	}
}
