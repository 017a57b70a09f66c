/*
 * Hands out ad views round-robin over the adapter for the main settings followed by one adapter
 * per entry of its "more" list. Banner, summary and reader calls all share one counter, so with
 * one extra setting the views alternate main, extra, main, ... whatever kind is asked for.
 */
package com.weltadex.news.ad;

import android.content.Context;

import com.weltadex.news.model.AdSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each create call to the chosen adapter and the adapters of the "more" settings in turn.
 */
public class MixingAdAdapter extends AdAdapter {
	
	private final List<AdAdapter> adapters = new ArrayList<AdAdapter>();
	private int next = 0;
	
	MixingAdAdapter(AdAdapter adAdapter, String category, String categoryAdZone, List<AdSettings> more) {
		super(adAdapter.getAdSettings(), category, categoryAdZone);
		adapters.add(adAdapter);
		for (AdSettings adSettings : more) {
			adapters.add(AdAdapter.create(adSettings, category, categoryAdZone));
		}
	}
	
	private AdAdapter nextAdapter() {
		AdAdapter adAdapter = adapters.get(next);
		// The modulo wraps the turn back to the first adapter. With two adapters, next goes 0, 1,
		// 0, 1. The list is never empty because the constructor always adds adAdapter first.
		next = (next + 1) % adapters.size();
		return adAdapter;
	}
	
	@Override
	public AdView createBannerAdView(Context context) {
		return nextAdapter().createBannerAdView(context);
	}
	
	@Override
	public AdView createSummaryAdView(Context context) {
		return nextAdapter().createSummaryAdView(context);
	}
	
	@Override
	public AdView createReaderAdView(Context context) {
		return nextAdapter().createReaderAdView(context);
	}
	
}
