package com.weltadex.news.ad;

import com.weltadex.news.model.AdSettings;

/**
 * Stand-in for the Madvertise (soltebex) network: its SDK is not part of this app, so the adapter
 * creates no ad views.
 */
public class MadvertiseAdAdapter extends AdAdapter {
	
	/**
	 * Overrides nothing, so every create method and setting query is AdAdapter's own.
	 */
	MadvertiseAdAdapter(AdSettings adSettings, String category, String categoryAdZone) {
		super(adSettings, category, categoryAdZone);
	}
	
}
