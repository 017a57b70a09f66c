/*
 * Wraps the Google Mobile Ads publisher views. An ad-space id of the form unit?key=value&key=value
 * is split into the ad unit and its targeting pairs, and then either an interstitial (popup
 * layout) or an inline publisher ad view, sized by device and layout, is created. prefetch()
 * builds the request with those pairs as network extras and loads it. Success or failure of the
 * load goes to the content listener, and leaving the app is counted as a click in analytics. For
 * popups, show() displays the interstitial only after it has loaded.
 */
package com.weltadex.news.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.UiUtils;

/**
 * AdView as adaptation of the GOOGLE DoubleClick Publisher Ad Framework.
 */
public class DfpAdView extends BaseAdView implements AdView {
	
	private static final String LOG_TAG = DfpAdView.class.getSimpleName();
	
	public static final String ADSERVERTYPE = "DFP";
	
	private LayoutType layoutType;
	/**
	 * Targeting pairs from the query part of the ad-space id; null when the id has no '?', and
	 * then prefetch adds no extras.
	 */
	private String[] params;
	/**
	 * init sets exactly one of adView and interstitialAdView, chosen by the layout type.
	 */
	private PublisherAdView adView;
	private PublisherInterstitialAd interstitialAdView;
	
	public DfpAdView(Context context) {
		super(context);
	}
	
	public DfpAdView(Context context, AppSettings appSettings) {
		super(context);
	}
	
	public DfpAdView(Context context, AppSettings appSettings, String adSpaceId, LayoutType layoutType) {
		super(context, appSettings);
		
		init(context, adSpaceId, layoutType);
	}
	
	/**
	 * Splits the ad-space id into the ad unit id and its targeting parameters and creates the ad view.
	 */
	protected void init(Context context, String adSpaceId, LayoutType layoutType) {
		// Example: "/123/news?sect=sport&pos=top" gives the unit "/123/news" and params
		// ["sect=sport", "pos=top"].
		String[] spaceIdParams = adSpaceId.split("\\?");
		adSpaceId = spaceIdParams[0];
		if (spaceIdParams.length > 1) {
			params = spaceIdParams[1].split("&");
		}
		
		AdListener adListener = new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d(LOG_TAG, "AdListener.onAdLoaded()");
				if (listener != null) {
					// A successful load is reported with no error text, so the listener can treat
					// the ad as ready.
					listener.onPrefetchResponse(DfpAdView.this, false, "");
				}
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d(LOG_TAG, "AdListener.onAdFailedToLoad() errorCode=" + errorCode);
				if (listener != null) {
					listener.onPrefetchResponse(DfpAdView.this, true, String.valueOf(errorCode));
				}
			}
			
			@Override
			public void onAdLeftApplication() {
				// The SDK signals a click by reporting that the user left the app, so this is
				// counted as a click for this server type.
				Analytics.getInstance().adClick(getAdservertype());
			}
		};
		this.layoutType = layoutType;
		Log.d(LOG_TAG, "adSpaceId=" + adSpaceId + " adType=" + layoutType);
		// The interstitial is not added to this layout; show() displays it later as a full-screen
		// popup.
		if (layoutType == LayoutType.POPUP) {
			interstitialAdView = new PublisherInterstitialAd(context);
			interstitialAdView.setAdUnitId(adSpaceId);
			interstitialAdView.setAdListener(adListener);
			
		} else {
			adView = new PublisherAdView(context);
			adView.setAdUnitId(adSpaceId);
			
			DisplayMetrics dm = UiUtils.getDisplayMetrics(context);
			if (UiUtils.isTablet(dm)) {
				// Tablets get a leaderboard with smaller fallbacks for banners, and full-screen
				// and rectangle sizes for the other layouts; the served ad may use any of the
				// listed sizes.
				if (layoutType == LayoutType.BANNER) {
					adView.setAdSizes(AdSize.LEADERBOARD, AdSize.BANNER, AdSize.SMART_BANNER);
				} else {
					adView.setAdSizes(new AdSize(768, 1024), new AdSize(320, 480), AdSize.MEDIUM_RECTANGLE, AdSize.LARGE_BANNER, AdSize.SMART_BANNER);
				}
				
			} else {
				if (layoutType == LayoutType.BANNER) {
					adView.setAdSizes(AdSize.BANNER, AdSize.SMART_BANNER);
					
				} else {
					adView.setAdSizes(new AdSize(320, 480), AdSize.MEDIUM_RECTANGLE, AdSize.LARGE_BANNER, AdSize.SMART_BANNER);
				}
			}
			
			adView.setAdListener(adListener);
			addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			// Black replaces the tenant background colour that the base constructor set behind the
			// inline ad.
			setBackgroundColor(Color.BLACK);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#prefetch()
	 */
	@Override
	public void prefetch() {
		
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		
		// set custom targeting from the ad-space id parameters
		if (params != null) {
			Bundle extraBundle = new Bundle();
			for (int i = 0; i < params.length; i++) {
				String[] keyValue = params[i].split("=");
				// Pairs without '=' or with an empty value are skipped; for "a=b=c" only a→b is
				// kept, because the parts after the second are ignored.
				if (keyValue.length > 1) {
					Log.d(LOG_TAG, "addCustomTargeting(" + keyValue[0] + ", " + keyValue[1] + ")");
					extraBundle.putString(keyValue[0], keyValue[1]);
				}
			}
			AdMobExtras extras = new AdMobExtras(extraBundle);
			builder.addNetworkExtras(extras);
		}
		
		// Loads whichever view init created for this layout type.
		if (layoutType == LayoutType.POPUP) {
			interstitialAdView.loadAd(builder.build());
		} else {
			adView.loadAd(builder.build());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#track()
	 */
	@Override
	public void track() {
		// the DFP framework has its own track listeners
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#isPopup()
	 */
	@Override
	public boolean isPopup() {
		return layoutType == LayoutType.POPUP;
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#show()
	 */
	@Override
	public void show() {
		// Calling show() before the interstitial has finished loading does nothing.
		if (isPopup() && interstitialAdView.isLoaded()) {
			interstitialAdView.show();
		}
	}
	
	public static enum LayoutType {
		BANNER, SWIPE, POPUP;
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#onResume()
	 */
	@Override
	public void onResume() {
		// Only the inline view gets resume, pause and destroy calls; the interstitial gets none of
		// them here.
		if (adView != null) {
			adView.resume();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#onPause()
	 */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#getAdservertype()
	 */
	@Override
	public String getAdservertype() {
		return ADSERVERTYPE;
	}
	
}
