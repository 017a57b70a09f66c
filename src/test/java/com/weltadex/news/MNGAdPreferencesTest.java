/*
 * Robolectric tests of MNGAdPreferences on the application context. They cover three stores: the
 * seen-ad id lists kept per ad kind, ad colours keyed by ad id, and cached file paths keyed by URL
 * plus two boolean flags. setUp builds a fresh preferences object for each test, and file()
 * creates real empty files so that stored paths point at existing files.
 */
package com.weltadex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.soltebex.sdk.util.MNGAdPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MNGAdPreferencesTest {
	
	private Context context;
	private MNGAdPreferences preferences;
	
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		preferences = new MNGAdPreferences(context);
	}
	
	/**
	 * Creates an empty file in the cache directory and returns its path;
	 * filesAreKeptApartByUrlAndCopy expects a path whose file has been deleted to read back as
	 * null, so entries need an existing file.
	 */
	private String file(String name) throws Exception {
		File file = new File(context.getCacheDir(), name);
		file.createNewFile();
		return file.getPath();
	}
	
	@Test
	public void seenAdsAreListedOncePerIdOldestFirst() throws Exception {
		// Id 1 is added again after 12; the expected string lists 12 first and 1 once at the end,
		// so re-adding moves an id to the newest place instead of duplicating it.
		preferences.addSeenBannerAdId(1);
		preferences.addSeenBannerAdId(12);
		preferences.addSeenBannerAdId(1);
		// Interstitial and native ids go to their own lists and must not appear in the banner
		// string.
		preferences.addSeenInterstitialAdId(3);
		preferences.addNativeAdId(4);
		String seen = preferences.getSeenBannerAdId();
		assertTrue(seen, seen.matches("seenad\\[12\\]=\\d+;seenad\\[1\\]=\\d+;"));
		// Cuts the digits between the last '=' and the trailing ';', which is the stored time of
		// id 1 in epoch seconds, and expects it within 5 of the current time.
		long seconds = Long.parseLong(seen.substring(seen.lastIndexOf('=') + 1, seen.length() - 1));
		assertEquals(System.currentTimeMillis() / 1000L, seconds, 5);
		assertTrue(preferences.getSeenInterstitialAdId().matches("seenad\\[3\\]=\\d+;"));
		assertTrue(preferences.getSeenNativeAdId().matches("seenad\\[4\\]=\\d+;"));
	}
	
	@Test
	public void adColoursByAdId() {
		preferences.putAdColor(0xFF112233, 7);
		assertEquals(0xFF112233, preferences.getAdColor(7));
		// An id with no colour stored reads back as -1.
		assertEquals(-1, preferences.getAdColor(8));
	}
	
	@Test
	public void filesAreKeptApartByUrlAndCopy() throws Exception {
		// "img1" and "img10" share a prefix, and each URL with each pair of flags is stored as its
		// own entry; the lookups below check that none of these overwrite another.
		preferences.putFileUri("http://a/img1", file("blurred"), true, false);
		preferences.putFileUri("http://a/img10", file("other"), false, false);
		preferences.putFileUri("http://a/img1", file("video"), false, true);
		preferences.putFileUri("http://a/img1", file("plain"), false, false);
		assertTrue(preferences.getFileUri("http://a/img1", false, false).endsWith("plain"));
		assertTrue(preferences.getFileUri("http://a/img1", true, false).endsWith("blurred"));
		assertTrue(preferences.getFileUri("http://a/img1", false, true).endsWith("video"));
		// Deleting the file behind the plain entry makes its lookup return null.
		new File(preferences.getFileUri("http://a/img1", false, false)).delete();
		assertNull(preferences.getFileUri("http://a/img1", false, false));
		assertNull(preferences.getFileUri("http://a/img2", false, false));
	}
	
	@Test
	public void theOldestFileIsDroppedPastTwenty() throws Exception {
		// Stores 21 entries, 0 to 20; only the oldest, 0, is expected to be removed, both from the
		// cache directory and from the lookup, while 1 and 20 stay.
		for (int i = 0; i <= 20; i++) {
			preferences.putFileUri("http://a/" + i + ".png", file(i + ".png"), false, false);
		}
		assertFalse(new File(context.getCacheDir(), "0.png").exists());
		assertNull(preferences.getFileUri("http://a/0.png", false, false));
		assertTrue(preferences.getFileUri("http://a/1.png", false, false).endsWith("1.png"));
		assertTrue(preferences.getFileUri("http://a/20.png", false, false).endsWith("20.png"));
	}
}
