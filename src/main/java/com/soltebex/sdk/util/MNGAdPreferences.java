/*
 * Keeps ad bookkeeping in one private SharedPreferences file: per ad type, a list of seen ad ids,
 * each with the second it was last recorded; a color per ad id; and a list mapping downloaded urls
 * to local file paths, trimmed from the oldest end. Each list lives in one string value that is
 * read, edited and written back under a lock shared by all instances. Every write calls commit, so
 * it completes before the method returns.
 */
package com.soltebex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltebex.sdk.global.MNGConstants;

import java.io.File;

public class MNGAdPreferences {

	public static final String TAG = MNGAdPreferences.class.getSimpleName();

	private static final String MNG_FILE_NAME_FLAG = "mng_adseerver_sdk_file";

	private static final String AD_BANNER_ID_FLAG = "banner_ad_id";
	private static final String AD_INTERSTITIAL_ID_FLAG = "interstitial_ad_id";
	private static final String AD_NATIVE_ID_FLAG = "native_ad_id";

	private static final String AF_IMG_kEY = "AFIMG";
	private static final String AF_IMG_SEPARATOR = "AF_SPARATOR_IMAGE_CODE";
	private static final String AF_IMG_URI_SEPARATOR = "AF_SPARATOR_IMAGE_URI_CODE";
	private static final String AF_BLURED_PREFIX = "AF_BLURED_IMAGE";
	private static final String AF_VIDEO_PREFIX = "AF_VIDEOS_PREF";

	private static final int MAX_BITMAPS = 20;

	private SharedPreferences mSharedPreferences;

	public MNGAdPreferences(Context context) {
		mSharedPreferences = context.getSharedPreferences(MNG_FILE_NAME_FLAG, Context.MODE_PRIVATE);
	}

	/**
	 * Returns an empty string when nothing is stored; otherwise entries like seenad[7]=1000; each
	 * ended by the separator.
	 */
	public String getSeenBannerAdId() {
		return mSharedPreferences.getString(AD_BANNER_ID_FLAG, "");
	}

	public String getSeenInterstitialAdId() {
		return mSharedPreferences.getString(AD_INTERSTITIAL_ID_FLAG, "");
	}

	public String getSeenNativeAdId() {
		return mSharedPreferences.getString(AD_NATIVE_ID_FLAG, "");
	}

	public void addSeenBannerAdId(int newAdId) {
		addSeenAd(newAdId, AD_BANNER_ID_FLAG);
	}

	public void addSeenInterstitialAdId(int newAdId) {
		addSeenAd(newAdId, AD_INTERSTITIAL_ID_FLAG);
	}

	public void addNativeAdId(int newAdId) {
		addSeenAd(newAdId, AD_NATIVE_ID_FLAG);
	}

	private void addSeenAd(int newAdId, String adIdFlag) {
		// Locks the interned name constant, so every instance shares one lock around this
		// read-modify-write of the stored string.
		synchronized (MNG_FILE_NAME_FLAG) {
			String seenAdId = mSharedPreferences.getString(adIdFlag, "");
			// An empty stored value splits into one empty part, which the length check below
			// skips.
			String[] parts = seenAdId.split(MNGConstants.SPLIT_CHAR);
			for (int i = 0; i < parts.length; i++) {
				String[] kvParts = parts[i].split(MNGConstants.KEY_VALUE_SPLIT_CHAR);
				if (kvParts.length == 2) {
					String key = kvParts[0];
					String value = kvParts[1];
					if (key != null && value != null && !key.equals("") && !value.equals("")) {
						// Strips the fixed prefix and the closing bracket, so seenad[7] gives 7.
						int adId = Integer.parseInt(key.substring("seenad[".length(), key.length() - 1));
						if (adId == newAdId) {
							// Removes the old entry with its trailing separator, so the id appears
							// once and moves to the end with a fresh time.
							seenAdId = seenAdId.replace(parts[i].concat(MNGConstants.SPLIT_CHAR), "");

						}
					}
				}
			}
			// Stored in whole seconds, not milliseconds.
			long unixTime = System.currentTimeMillis() / 1000L;
			String seenAdIdTimeStamp = "seenad[" + newAdId + "]=" + unixTime;
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			// Each entry keeps a trailing separator, which the removal above matches on.
			editor.putString(adIdFlag, seenAdId.concat(seenAdIdTimeStamp.concat(MNGConstants.SPLIT_CHAR)));
			editor.commit();
		}
	}

	public void putAdColor(int color, int adId) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// The bare ad id is the key, in the same file as the list keys.
		editor.putInt(String.valueOf(adId), color);
		editor.commit();
	}

	public int getAdColor(int adId) {
		return mSharedPreferences.getInt(String.valueOf(adId), MNGConstants.UNDEFINED);
	}

	/* Caching of downloaded file paths */

	/**
	 * Stores the local file path for a url, dropping the oldest entry once
	 * MAX_BITMAPS entries are stored and its file could be deleted.
	 */
	public void putFileUri(String url, String imageUri, boolean isBlured, boolean isVideo) {

		synchronized (MNG_FILE_NAME_FLAG) {

			// Suffixes give blurred and video copies of one url separate keys.
			if (isBlured)
				url = url.concat(AF_BLURED_PREFIX);
			if (isVideo)
				url = url.concat(AF_VIDEO_PREFIX);

			String values = mSharedPreferences.getString(AF_IMG_kEY, "");
			StringBuilder valuesSB = new StringBuilder(values);
			// The first entry is written without a leading separator.
			if (valuesSB.toString().isEmpty()) {

				valuesSB.append(url + AF_IMG_URI_SEPARATOR + imageUri);

			} else {
				String[] valuesArray = valuesSB.toString().split(AF_IMG_SEPARATOR);
				// Entries are appended, so index 0 is the oldest; once 20 are stored, it is the
				// eviction candidate.
				if (valuesArray.length >= MAX_BITMAPS) {
					String[] neededUrl = valuesArray[0].split(AF_IMG_URI_SEPARATOR);

					File bitmapFile = new File(neededUrl[1]);
					// Only a deleted file drops its entry; if deletion fails, the entry stays and
					// the new one is still added, so the list grows.
					if (bitmapFile.delete()) {

						String toReplace = valuesArray[0] + AF_IMG_SEPARATOR;
						// The oldest entry starts at index 0, so its length also serves as the end
						// index.
						valuesSB.replace(valuesSB.indexOf(toReplace), toReplace.length(), "");

					}
				}
				// A url stored again is appended as a new entry rather than replacing the old one.
				valuesSB.append(AF_IMG_SEPARATOR + url + AF_IMG_URI_SEPARATOR + imageUri);

			}
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(AF_IMG_kEY, valuesSB.toString());
			editor.commit();
		}
	}

	/**
	 * Returns the stored local file path for a url if that file still exists,
	 * otherwise null.
	 */
	public String getFileUri(String url, boolean isBlured, boolean isVideo) {
		String result = null;

		if (isBlured)
			url = url.concat(AF_BLURED_PREFIX);
		if (isVideo)
			url = url.concat(AF_VIDEO_PREFIX);

		// A missing key yields null here, and so null from the method.
		String values = mSharedPreferences.getString(AF_IMG_kEY, null);
		if (values != null) {

			String[] valuesArray = values.split(AF_IMG_SEPARATOR);

			for (int i = 0; i < valuesArray.length; i++) {

				// Matches the whole url, so the blurred and video copies stay apart; the first
				// matching entry whose file still exists wins.
				if (valuesArray[i].startsWith(url + AF_IMG_URI_SEPARATOR)) {

					String[] neededUrl = valuesArray[i].split(AF_IMG_URI_SEPARATOR);

					File myBitmapFile = new File(neededUrl[1]);
					// Entries whose file is gone are skipped, not removed.
					if (myBitmapFile.exists()) {
						return neededUrl[1];
					}
				}
			}
		}
		return result;
	}

}
