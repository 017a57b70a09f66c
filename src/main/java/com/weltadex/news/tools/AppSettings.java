/*
 * Holds the app's settings in one per-process instance. The tenant and ad settings are parsed once
 * from the bundled settings.json asset, and user preferences are read and written on each call
 * through the private preference file "settings". getIntance builds the instance on first use, and
 * again whenever a different application context arrives. A missing or malformed asset fails
 * construction with IllegalStateException.
 */
package com.weltadex.news.tools;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.weltadex.news.model.AdSettings;
import com.weltadex.news.model.Tenant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's settings: the tenant and ad settings shipped in assets/settings.json, and the user's
 * choices, stored in SharedPreferences.
 */
public class AppSettings {
	
	/**
	 * The background colour of the settings screens.
	 */
	public static int backgroundColor = Color.WHITE;
	
	/**
	 * The JSON ad server that JsonAdView asks unless another one is set.
	 */
	public static final String DEFAULT_AD_SERVER = "https://s.newsapp.example";
	
	private static final String SETTINGS_FILE = "settings.json";
	
	/**
	 * These are keys in the "settings" preference file. Renaming one loses the value stored under
	 * the old name.
	 */
	private static final String KEY_ACCESS_TOKEN = "accessToken";
	private static final String KEY_AD_SERVER = "adServer";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_SEND_NOTIFY_TO_SERVER = "sendNotifyToServer";
	private static final String KEY_NOTIFY = "notify";
	private static final String KEY_NOTIFICATION_DEFAULTS = "notificationDefaults";
	private static final String KEY_WLAN_ONLY = "wlanOnly";
	private static final String KEY_WLAN_PRELOAD_IMAGES = "wlanPreloadImages";
	private static final String KEY_IVW_ACTIVE = "ivwActive";
	private static final String KEY_GOOGLE_ANALYTICS_ACTIVE = "googleAnalyticsActive";
	
	private static AppSettings instance;
	
	private final Context context;
	private final SharedPreferences preferences;
	private final Tenant tenant;
	private final AdSettings adSettings;
	
	/**
	 * Keying on the application context rather than the caller's lets every activity share the
	 * instance. A different application context rebuilds it and reads the asset again.
	 */
	public static synchronized AppSettings getIntance(Context context) {
		Context applicationContext = context.getApplicationContext();
		if (instance == null || instance.context != applicationContext) {
			instance = new AppSettings(applicationContext);
		}
		return instance;
	}
	
	private AppSettings(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
			// The \A delimiter (start of input) makes next() return the whole stream as one token.
			JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			// Both the "tenant" and "adSettings" objects are required. getJSONObject throws
			// JSONException if either is missing, and the catch below turns that into
			// IllegalStateException.
			tenant = new Tenant(json.getJSONObject("tenant"));
			adSettings = new AdSettings(json.getJSONObject("adSettings"));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
		}
	}
	
	public Tenant getTenant() {
		return tenant;
	}
	
	public AdSettings getAdSettings() {
		return adSettings;
	}
	
	public String getAccessToken() {
		// Returns an empty string when nothing is stored, which shows up as "accesstoken=" in the
		// ad request checked by AdsTest.
		return preferences.getString(KEY_ACCESS_TOKEN, "");
	}
	
	public String getAdServer() {
		// Falls back to DEFAULT_AD_SERVER until setAdServer stores another URL, as AdsTest does
		// for its local server.
		return preferences.getString(KEY_AD_SERVER, DEFAULT_AD_SERVER);
	}
	
	public void setAdServer(String adServer) {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following get already sees the new value.
		preferences.edit().putString(KEY_AD_SERVER, adServer).apply();
	}
	
	public String getEmail() {
		return preferences.getString(KEY_EMAIL, null);
	}
	
	public void setEmail(String email) {
		preferences.edit().putString(KEY_EMAIL, email).apply();
	}
	
	public void setSendNotifyToServer(boolean sendNotifyToServer) {
		preferences.edit().putBoolean(KEY_SEND_NOTIFY_TO_SERVER, sendNotifyToServer).apply();
	}
	
	public String getNotify() {
		return preferences.getString(KEY_NOTIFY, null);
	}
	
	public void setNotify(String notify) {
		preferences.edit().putString(KEY_NOTIFY, notify).apply();
	}
	
	public int getNotificationDefaults() {
		// Defaults to Notification.DEFAULT_ALL, which covers sound, vibration and lights.
		return preferences.getInt(KEY_NOTIFICATION_DEFAULTS, Notification.DEFAULT_ALL);
	}
	
	public void setNotificationDefaults(int notificationDefaults) {
		preferences.edit().putInt(KEY_NOTIFICATION_DEFAULTS, notificationDefaults).apply();
	}
	
	public boolean isWlanOnly() {
		// WLAN-only is off by default, while image preloading on WLAN is on.
		return preferences.getBoolean(KEY_WLAN_ONLY, false);
	}
	
	public void setWlanOnly(boolean wlanOnly) {
		preferences.edit().putBoolean(KEY_WLAN_ONLY, wlanOnly).apply();
	}
	
	public boolean isWlanPreloadImages() {
		return preferences.getBoolean(KEY_WLAN_PRELOAD_IMAGES, true);
	}
	
	public void setWlanPreloadImages(boolean wlanPreloadImages) {
		preferences.edit().putBoolean(KEY_WLAN_PRELOAD_IMAGES, wlanPreloadImages).apply();
	}
	
	public boolean isIvwActive() {
		// IVW and Google Analytics reporting stay on until the user turns them off. IOLFacade and
		// GAFacade check these flags before sending.
		return preferences.getBoolean(KEY_IVW_ACTIVE, true);
	}
	
	public void setIvwActive(boolean ivwActive) {
		preferences.edit().putBoolean(KEY_IVW_ACTIVE, ivwActive).apply();
	}
	
	public boolean isGoogleAnalyticsActive() {
		return preferences.getBoolean(KEY_GOOGLE_ANALYTICS_ACTIVE, true);
	}
	
	public void setGoogleAnalyticsActive(boolean googleAnalyticsActive) {
		preferences.edit().putBoolean(KEY_GOOGLE_ANALYTICS_ACTIVE, googleAnalyticsActive).apply();
	}
}
