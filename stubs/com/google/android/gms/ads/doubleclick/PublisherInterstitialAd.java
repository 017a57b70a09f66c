package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for DFP's PublisherInterstitialAd (play-services-ads is not served here, and the ad
 * network is not rebuilt): logs each request, answers it as loaded on the main thread and logs
 * each show.
 */
public class PublisherInterstitialAd {
	
	private static final String LOG_TAG = PublisherInterstitialAd.class.getSimpleName();
	
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;
	
	public PublisherInterstitialAd(Context context) {
	}
	
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
	
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	
	public void loadAd(PublisherAdRequest request) {
		Log.i(LOG_TAG, "loadAd " + adUnitId + " " + request);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				adListener.onAdLoaded();
			}
		});
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Only logs, unlike the library, which displays the full-screen ad.
	 */
	public void show() {
		Log.i(LOG_TAG, "show " + adUnitId);
	}
}
