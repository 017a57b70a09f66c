package com.weltadex.news.ad;

import android.content.Context;
import android.util.DisplayMetrics;

import com.weltadex.news.model.AdSettings;
import com.weltadex.news.tools.UiUtils;

import java.util.List;

/**
 * Factory to build and configure the ad views of the configured ad network.
 */
public class AdAdapter {
	
	private static final String OS = "_OS_";
	
	private static final String ZONE = "_ZONE_";
	
	private String type = "unknown";
	
	protected AdSettings adSettings;
	protected String category;
	protected String categoryAdZone;
	
	/**
	 * Factory method to create an AdAdapter instance.
	 * 
	 * @param adSettings
	 * @param category
	 * @param categoryAdZone
	 * @return AdAdapter
	 */
	public static AdAdapter create(AdSettings adSettings, String category, String categoryAdZone) {
		// A null settings object still yields a plain AdAdapter whose factory methods all return
		// null, so callers never get a null adapter.
		AdAdapter adAdapter;
		
		if (adSettings == null) {
			adAdapter = new AdAdapter(adSettings, category, categoryAdZone);
		} else {
			if (JsonAdAdapter.TYPE.equalsIgnoreCase(adSettings.getAdtype())) {
				adAdapter = new JsonAdAdapter(adSettings, category, categoryAdZone);
			} else if ("dfp".equalsIgnoreCase(adSettings.getAdtype())) {
				adAdapter = new DfpAdAdapter(adSettings, category, categoryAdZone);
			} else if ("smartad".equalsIgnoreCase(adSettings.getAdtype())) {
				adAdapter = new SmartAdAdapter(adSettings, category, categoryAdZone);
				// The SmartAdAdapter built on the previous line is discarded; "smartad" ends up
				// with the same adapter as "soltebex".
				adAdapter = new MadvertiseAdAdapter(adSettings, category, categoryAdZone);
			} else if ("soltebex".equalsIgnoreCase(adSettings.getAdtype())) {
				adAdapter = new MadvertiseAdAdapter(adSettings, category, categoryAdZone);
			} else {
				adAdapter = new AdAdapter(adSettings, category, categoryAdZone);
			}
			
			// Any non-empty "more" list wraps whichever adapter was chosen above, so mixing
			// applies to every ad type.
			List<AdSettings> more = adSettings.getMore();
			if (more != null && more.size() > 0) {
				adAdapter = new MixingAdAdapter(adAdapter, category, categoryAdZone, adSettings.getMore());
			}
		}
		
		return adAdapter;
	}
	
	public static String getAdservertype(AdSettings adSettings) {
		// "Null" marks missing settings and "Unknown" marks an unrecognised ad type, so the two
		// cases stay distinguishable in reporting.
		String adservertype = "Null";
		if (adSettings != null) {
			if (JsonAdAdapter.TYPE.equalsIgnoreCase(adSettings.getAdtype())) {
				adservertype = adSettings.getAdservertype();
			} else if ("dfp".equalsIgnoreCase(adSettings.getAdtype())) {
				adservertype = DfpAdView.ADSERVERTYPE;
			} else if ("smartad".equalsIgnoreCase(adSettings.getAdtype())) {
				adservertype = "SmartAd";
			} else if ("soltebex".equalsIgnoreCase(adSettings.getAdtype())) {
				adservertype = "SmartAd";
			} else {
				adservertype = "Unknown";
			}
		}
		return adservertype;
	}
	
	AdAdapter(AdSettings adSettings, String category, String categoryAdZone) {
		this.adSettings = adSettings;
		if (adSettings != null && adSettings.getAdtype() != null) {
			this.type = adSettings.getAdtype();
		}
		this.category = category;
		this.categoryAdZone = categoryAdZone;
	}
	
	/**
	 * The banner height in pixels.
	 * 
	 * @param context
	 * @return int
	 */
	public int getBannerHeight(Context context) {
		DisplayMetrics dm = UiUtils.getDisplayMetrics(context);
		if (UiUtils.isTablet(dm)) {
			// Tablets get a 90 dp banner and phones 50 dp; at density 2 that is 180 or 100 pixels.
			return (int) (90 * dm.density);
		} else {
			return (int) (50 * dm.density);
		}
	}
	
	/**
	 * Replaces _ZONE_ in the given ad-space id with the category ad-zone id and _OS_ with "android".
	 * 
	 * @param adSpaceId
	 */
	protected String updateAdSpaceId(String adSpaceId) {
		if (adSpaceId == null) {
			return "";
		}
		if (categoryAdZone != null) {
			// replaceAll treats ZONE as a regular expression and the zone id as a replacement
			// pattern, so a zone containing "$" or "\" would be interpreted rather than copied.
			adSpaceId = adSpaceId.replaceAll(ZONE, categoryAdZone);
		} else {
			// Without a category zone the placeholder is removed, so "a_ZONE_b" becomes "ab".
			adSpaceId = adSpaceId.replaceAll(ZONE, "");
		}
		adSpaceId = adSpaceId.replaceAll(OS, "android");
		return adSpaceId;
	}
	
	/**
	 * Puts the Label "Advertisement" on the bottom of the view. 
	 * 
	 * @param adView
	 */
	protected void addAdLabel(BaseAdView adView) {
		if (adView != null) {
			adView.addAdLabel();	
		}
	}
	
	/**
	 * @return AdSettings
	 */
	public AdSettings getAdSettings() {
		return adSettings;
	}
	
	/**
	 * @return String
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Fabric method to create a new banner ad view. The retuned instance can be null.
	 * 
	 * @param context
	 * @return AdView
	 */
	public AdView createBannerAdView(Context context) {
		return null;
	}
	
	/**
	 * @return boolean true if summary ads are configured, false otherwise
	 */
	public boolean isSummaryAdActive() {
		// The type defaults to "unknown", so the length check only fails when the settings carry
		// an empty ad type.
		return adSettings != null && type.length() != 0 && adSettings.getAdsummary() > 0;
	}
	
	/**
	 * Fabric method to create a new summary ad view. The retuned instance can be null.
	 * 
	 * @param context
	 * @return AdView
	 */
	public AdView createSummaryAdView(Context context) {
		return null;
	}
	
	/**
	 * Fabric method to create a new ad view. The retuned instance can be null.
	 * 
	 * @param context
	 * @return AdView
	 */
	public AdView createReaderAdView(Context context) {
		return null;
	}
	
}
