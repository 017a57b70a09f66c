package com.weltadex.news.tools;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.weltadex.news.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends events and screen views to Google Analytics. Screen views go out only while the user has
 * Google Analytics on; events are left to Google Analytics' own opt-out, so that the options screen
 * can still report switching it off.
 */
public class GAFacade {
	
	public static enum Event {
		Conversion;
	}
	
	public static enum Screen {
		Reader, Ad, AdFetch;
	}
	
	/**
	 * Not gated by isGoogleAnalyticsActive, so switching Google Analytics off can still be sent as
	 * an event.
	 */
	public static void trackEvent(Context context, Event event, String action) {
		Map<String, String> hit = new HashMap<String, String>();
		// "&t", "&ec" and "&ea" are the Measurement Protocol's hit type, event category and event
		// action.
		hit.put("&t", "event");
		hit.put("&ec", event.name());
		hit.put("&ea", action);
		send(context, hit);
	}
	
	public static void trackScreenForCurrentArticle(Context context, Screen screen) {
		trackScreen(context, screen, "article");
	}
	
	public static void trackScreenForCurrentCategory(Context context, Screen screen) {
		trackScreen(context, screen, "category");
	}
	
	private static void trackScreen(Context context, Screen screen, String scope) {
		if (AppSettings.getIntance(context).isGoogleAnalyticsActive()) {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			// Screen name such as "Reader/article" or "Ad/category".
			hit.put("&cd", screen.name() + "/" + scope);
			send(context, hit);
		}
	}
	
	private static void send(Context context, Map<String, String> hit) {
		// A new tracker is made for every hit, each with the id from R.string.googleAnalyticsId.
		GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.googleAnalyticsId)).send(hit);
	}
}
