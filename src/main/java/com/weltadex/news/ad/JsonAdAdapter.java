/*
 * Builds JSON ad views for the banner, summary and reader placements, passing each view its ad
 * type name, the configured ad server type and the category. Unlike the base factory it always
 * returns a view, and the summary and reader views also get the advertisement label.
 */
package com.weltadex.news.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.weltadex.news.model.AdSettings;

/**
 * Fabric method to manage the configuration of a Json ad framework.
 */
public class JsonAdAdapter extends AdAdapter {
	
	public static final String TYPE = "json";
	
	JsonAdAdapter(AdSettings adSettings, String category, String categoryAdZone) {
		super(adSettings, category, categoryAdZone);
	}
	
	@Override
	public AdView createBannerAdView(Context context) {
		return createAdView(context, "adcatlist");
	}
	
	@Override
	public AdView createSummaryAdView(Context context) {
		JsonAdView adView = createAdView(context, "adsummary");
		adView.addAdLabel();
		
		return adView;
	}
	
	@Override
	public AdView createReaderAdView(Context context) {
		JsonAdView adView = createAdView(context, "adreader");
		adView.addAdLabel();
		
		return adView;
	}
	
	private JsonAdView createAdView(Context context, String adType) {
		JsonAdView adView = new JsonAdView(context);
		// The view fills its parent so the downloaded image can scale to whatever space the caller
		// gives it.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		adView.setLayoutParams(layoutParams);
		adView.setAdType(adType);
		adView.setAdservertype(adSettings.getAdservertype());
		adView.setCategory(category);
		
		return adView;
	}
	
}
