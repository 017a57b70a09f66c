/*
 * Collects shared constants: ad size minimums, an unset sentinel, format patterns, separators for
 * serialized key-value lists, location-fix thresholds, and one mutable debug flag.
 */
package com.soltebex.sdk.global;

public class MNGConstants {

	public static final String ADVERTISING_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

	/* Dynamic field */
	public static boolean DEBUG_MODE = false;

	/* Enumerations */
	public static final int MinVastWidth = 300;
	public static final int mMinVastHeight = 250;
	/**
	 * Returned by MNGAdPreferences.getAdColor when no color is stored for an ad id.
	 */
	public static final int UNDEFINED = -1;

	public static final int IS_MARID = 1;

	/* Template */
	public static final String USER_AGENT_PATTERN = "Mozilla/5.0 (Linux; U; Android %1$s; %2$s; %3$s Build/%4$s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

	public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/* Split */
	public static final String SPLIT_CHAR = ";";
	/**
	 * Together with SPLIT_CHAR, builds seen-ad lists such as seenad[7]=1000; in MNGAdPreferences.
	 */
	public static final String KEY_VALUE_SPLIT_CHAR = "=";

	public static final String MNGPERF_CLICK_MACRO = "mngperf:click";

	public static final long MINIMAL_TIME_FROM_FIX = 1200000; // 20min in
																// milliseconds
	public static final float MINIMAL_ACCURACY = 1000;

	public static final String ENCODING = "UTF-8";

}
