/*
 * Writes usage events to the log under the class's simple name, through one shared instance.
 * initReader stores the reader type and page count that each later readPage line repeats, so it
 * has to come before the pages of a reader are reported.
 */
package com.weltadex.news.tools;

import android.app.Activity;
import android.util.Log;

/**
 * The app's own usage statistics: views, read pages and ad events, written to the log.
 */
public class Analytics {
	
	private static final String LOG_TAG = Analytics.class.getSimpleName();
	
	private static final Analytics instance = new Analytics();
	
	public static enum VIEWTYPE {
		READER;
	}
	
	private String readerType;
	private int pageCount;
	
	public static Analytics getInstance() {
		return instance;
	}
	
	public void trackView(VIEWTYPE viewType, Activity activity) {
		Log.i(LOG_TAG, "view " + viewType + " in " + activity.getClass().getSimpleName());
	}
	
	/**
	 * This is synchronized with readPage, so a page line never pairs one reader's type with
	 * another reader's count.
	 */
	public synchronized void initReader(String readerType, int pageCount) {
		this.readerType = readerType;
		this.pageCount = pageCount;
	}
	
	public synchronized void readPage(int page) {
		// Pages come in zero-based, so page 0 of 5 logs as "page 1 of 5". Before any initReader
		// the line reads "null reader page 1 of 0".
		Log.i(LOG_TAG, readerType + " reader page " + (page + 1) + " of " + pageCount);
	}
	
	public void adClick(String adservertype) {
		Log.i(LOG_TAG, "ad click " + adservertype);
	}
	
	public void adTrack(String adservertype) {
		Log.i(LOG_TAG, "ad track " + adservertype);
	}
	
	public void adFetch(String adservertype) {
		Log.i(LOG_TAG, "ad fetch " + adservertype);
	}
}
