/*
 * Builds DFP ad views for the three placements, taking each ad-space id from the ad settings after
 * the base class fills in its zone and OS placeholders. Banners always use the banner layout;
 * summary and reader views become an interstitial popup or an inline swipe view depending on the
 * tenant flag, and they get the advertisement label. An empty id yields no view, so callers must
 * handle a null result.
 */
package com.weltadex.news.ad;

import android.content.Context;
import android.text.TextUtils;

import com.weltadex.news.ad.DfpAdView.LayoutType;
import com.weltadex.news.model.AdSettings;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.AppSettings;

/**
 * Fabric method to manage the configuration of the GOOGLE DoubleClick for Publisher Ad Framework. 
 */
public class DfpAdAdapter extends AdAdapter {
	
	DfpAdAdapter(AdSettings adSettings, String category, String categoryAdZone) {
		super(adSettings, category, categoryAdZone);
	}
	
	private LayoutType getLayoutType(AppSettings appSettings) {
		Tenant tenant = appSettings.getTenant();
		// The tenant flag decides between popup and swipe for summary and reader ads only; banners
		// ignore it.
		if (tenant.isDfpInterstitial()) {
			return LayoutType.POPUP;
		} else {
			return LayoutType.SWIPE;
		}
	}
	
	@Override
	public AdView createBannerAdView(Context context) {
		AppSettings appSettings = AppSettings.getIntance(context);
		
		String adSpaceId = updateAdSpaceId(getAdSettings().getAdcatlist());
		DfpAdView adView = createAdView(context, appSettings, adSpaceId, LayoutType.BANNER);
		
		return adView;
	}
	
	@Override
	public AdView createSummaryAdView(Context context) {
		AppSettings appSettings = AppSettings.getIntance(context);
		
		String adSpaceId = updateAdSpaceId(getAdSettings().getAdsummaryid());
		DfpAdView adView = createAdView(context, appSettings, adSpaceId, getLayoutType(appSettings));
		// addAdLabel skips a null view, so a missing summary id simply returns null.
		addAdLabel(adView);
		
		return adView;
	}
	
	@Override
	public AdView createReaderAdView(Context context) {
		AppSettings appSettings = AppSettings.getIntance(context);
		
		String adSpaceId = updateAdSpaceId(getAdSettings().getAdreader());
		DfpAdView adView = createAdView(context, appSettings, adSpaceId, getLayoutType(appSettings));
		addAdLabel(adView);
		
		return adView;
	}
	
	private DfpAdView createAdView(Context context, AppSettings appSettings, String adSpaceId, LayoutType layoutType) {
		DfpAdView adView;
		// A missing id arrives here as "" because updateAdSpaceId maps null to the empty string,
		// so both cases produce no view.
		if (TextUtils.isEmpty(adSpaceId)) {
			adView =  null;
		} else {
			adView = new DfpAdView(context, appSettings, adSpaceId, layoutType);
			adView.setCategory(category);
		} 
		return adView;
	}
	
}
