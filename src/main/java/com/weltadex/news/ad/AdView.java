package com.weltadex.news.ad;

import android.view.View;

/**
 * An ad of one of the configured ad networks, as shown in lists and between reader pages.
 */
public interface AdView {
	
	/**
	 * The category the ad was created for.
	 */
	String getCategory();
	
	void setCategory(String category);
	
	/**
	 * @return boolean true if the ad shows itself over the screen instead of inline
	 */
	boolean isPopup();
	
	/**
	 * Shows a popup ad. The tests expect a DfpAdView popup shown before its prefetch has loaded
	 * not to appear.
	 */
	void show();
	
	ContentListener getContentListener();
	
	void setContentListener(ContentListener listener);
	
	View getView();
	
	int getPosition();
	
	void setPosition(int position);
	
	/**
	 * Requests the ad; the content listener gets the answer.
	 */
	void prefetch();
	
	/**
	 * Reports that the ad has been seen.
	 */
	void track();
	
	void onResume();
	
	void onPause();
	
	void onDestroy();
	
	String getAdservertype();
	
	/**
	 * Gets the result of a prefetch.
	 */
	public interface ContentListener {
		
		/**
		 * Called once per prefetch answer. When isError is true, message carries the reason.
		 */
		void onPrefetchResponse(AdView adView, boolean isError, String message);
		
		/**
		 * Follows a successful prefetch response, once the content is in place.
		 */
		void onLoad(AdView adView);
	}
}
