package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

/**
 * Stand-in for DFP's PublisherAdView (play-services-ads is not served here, and the ad network is
 * not rebuilt): logs each request, pause, resume and destroy, and answers each request as loaded
 * on the main thread, showing no creative.
 */
public class PublisherAdView extends FrameLayout {
	
	private static final String LOG_TAG = PublisherAdView.class.getSimpleName();
	
	private String adUnitId;
	private AdSize[] adSizes;
	private AdListener adListener;
	
	public PublisherAdView(Context context) {
		super(context);
	}
	
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
	
	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}
	
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	
	public void resume() {
		Log.i(LOG_TAG, "resume " + adUnitId);
	}
	
	public void pause() {
		Log.i(LOG_TAG, "pause " + adUnitId);
	}
	
	public void destroy() {
		Log.i(LOG_TAG, "destroy " + adUnitId);
	}
	
	/**
	 * No check of unit id or sizes, unlike the library, which throws IllegalStateException.
	 */
	public void loadAd(PublisherAdRequest request) {
		Log.i(LOG_TAG, "loadAd " + adUnitId + " " + Arrays.toString(adSizes) + " " + request);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				adListener.onAdLoaded();
			}
		});
	}
}
