/*
 * Runs the ad layer under Robolectric against a local AdServer. Each test starts the settings
 * activity, points the app's ad server setting at a fresh server, and stops that server
 * afterwards. Ad views are prefetched with a Recorder listener that turns each answer into a
 * string. The tests then wait for recorded events, for requests the server saw, or for log lines.
 * They check JSON, DFP and mixed adapters and the tilting reader image.
 */
package com.weltadex.news;

import static com.weltadex.news.TestSupport.logged;
import static com.weltadex.news.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltadex.news.ad.AdAdapter;
import com.weltadex.news.ad.AdView;
import com.weltadex.news.ad.DfpAdAdapter;
import com.weltadex.news.ad.DfpAdView;
import com.weltadex.news.ad.JsonAdAdapter;
import com.weltadex.news.ad.JsonAdView;
import com.weltadex.news.ad.MadvertiseAdAdapter;
import com.weltadex.news.ad.MixingAdAdapter;
import com.weltadex.news.model.AdSettings;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.view.BrowserActivity;
import com.weltadex.news.view.SettingsActivity;
import com.weltadex.news.view.ui.SensorImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	
	private SettingsActivity activity;
	private AdServer server;
	
	/**
	 * Turns listener calls into strings, so a successful fetch records "prefetch" then "load" and
	 * a failure records "error " followed by the message.
	 */
	private static class Recorder implements AdView.ContentListener {
		final List<String> events = new ArrayList<String>();
		
		@Override
		public void onPrefetchResponse(AdView adView, boolean isError, String message) {
			events.add(isError ? "error " + message : "prefetch");
		}
		
		@Override
		public void onLoad(AdView adView) {
			events.add("load");
		}
	}
	
	@Before
	public void setUp() throws Exception {
		// Clearing the log makes logged() see only this test's lines.
		ShadowLog.clear();
		activity = Robolectric.setupActivity(SettingsActivity.class);
		// Each test gets its own server, whose URL replaces the default ad server in the app
		// settings.
		server = new AdServer(0);
		AppSettings.getIntance(activity).setAdServer(server.getUrl());
	}
	
	@After
	public void tearDown() {
		server.stop();
	}
	
	private static AdAdapter adapter(String json) throws Exception {
		// Uses the category "Sport News" and the ad zone "sport". The category appears URL-encoded
		// as Sport+News in JSON requests, and the ad zone fills _ZONE_ in DFP ids, as the tests
		// below expect.
		return AdAdapter.create(new AdSettings(new JSONObject(json)), "Sport News", "sport");
	}
	
	/**
	 * The listener is set before prefetch so that no answer arrives unrecorded.
	 */
	private static Recorder prefetch(AdView adView) {
		Recorder recorder = new Recorder();
		adView.setContentListener(recorder);
		adView.prefetch();
		return recorder;
	}
	
	/**
	 * Matches whole request paths, query included, exactly as the server recorded them.
	 */
	private boolean requested(String request) {
		return server.getRequests().contains(request);
	}
	
	@Test
	public void jsonReaderAdLoadsTracksAndOpensItsLinkOnClick() throws Exception {
		// The reader request carries the empty access token, the reader ad type, the category, and
		// a 320x470 screen at density 1.0. The loaded view holds the tilting image first and the
		// "Advertisement" label last.
		AdView adView = adapter("{adtype:'json', adservertype:'Json'}").createReaderAdView(activity);
		Recorder recorder = prefetch(adView);
		waitFor(() -> recorder.events.contains("load"));
		assertEquals(Arrays.asList("prefetch", "load"), recorder.events);
		assertEquals("/rest/action/ad?accesstoken=&adtype=adreader&zone=Sport+News&screen=320x470x1.0&adservertype=Json",
				server.getRequests().get(0));
		JsonAdView view = (JsonAdView) adView;
		assertTrue(view.getChildAt(0) instanceof SensorImageView);
		assertEquals("Advertisement", ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString());
		
		// Tracking and clicking each send a request naming the ad type. The click is also logged
		// by Analytics and opens BrowserActivity on the ad's link.
		adView.track();
		waitFor(() -> requested("/track?ad=adreader"));
		view.performClick();
		waitFor(() -> requested("/click?ad=adreader"));
		assertTrue(logged("Analytics", "ad click Json"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://www.example.com/reader", intent.getStringExtra("link"));
	}
	
	@Test
	public void xlImagePansWithTheTilt() throws Exception {
		SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric starts with no sensors, so an accelerometer is added for SensorImageView to
		// register with in onResume.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(sensor);
		AdView adView = adapter("{adtype:'json'}").createReaderAdView(activity);
		Recorder recorder = prefetch(adView);
		waitFor(() -> recorder.events.contains("load"));
		View view = adView.getView();
		// Lays the view out at the 320x470 reader size so the image matrix has a size to fit.
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 470);
		adView.onResume();
		ImageView image = (ImageView) ((JsonAdView) adView).getChildAt(0);
		// Full tilt one way (x = 9.81) must show the left edge at translation 0. The other way (x
		// = -9.81) must shift the image more than 100 px left.
		float[] left = tilt(sensorManager, sensor, image, 9.81f);
		float[] right = tilt(sensorManager, sensor, image, -9.81f);
		assertEquals(0f, left[Matrix.MTRANS_X], 0.01f);
		assertTrue(right[Matrix.MTRANS_X] < -100f);
		// After onPause the listener is gone, so a further tilt leaves the matrix where it was.
		adView.onPause();
		assertEquals(right[Matrix.MTRANS_X], tilt(sensorManager, sensor, image, 9.81f)[Matrix.MTRANS_X], 0.01f);
	}
	
	/**
	 * Sends one accelerometer event with the given x and gravity on z, then reads back the nine
	 * matrix values.
	 */
	private static float[] tilt(SensorManager sensorManager, Sensor sensor, ImageView image, float x) {
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { x, 0f, 9.81f }).setTimestamp(1L).build());
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values;
	}
	
	@Test
	public void bannerAndSummaryAds() throws Exception {
		AdAdapter adapter = adapter("{adtype:'json', adservertype:'Json'}");
		JsonAdView banner = (JsonAdView) adapter.createBannerAdView(activity);
		// The banner starts with no children, while a summary view starts with three.
		assertEquals(0, banner.getChildCount());
		assertEquals(3, ((JsonAdView) adapter.createSummaryAdView(activity)).getChildCount());
		// With autotrack on, the banner reports itself seen after loading, so the test waits for
		// the track request instead of calling track.
		banner.setAutotrack(true);
		Recorder recorder = prefetch(banner);
		waitFor(() -> requested("/track?ad=adcatlist"));
		assertTrue(server.getRequests().get(0).contains("&adtype=adcatlist&"));
		// Banner images are not the tilting kind.
		assertFalse(banner.getChildAt(0) instanceof SensorImageView);
		assertEquals(Arrays.asList("prefetch", "load"), recorder.events);
	}
	
	@Test
	public void failedAnswersReachTheListenerAsErrors() throws Exception {
		// The server answers type "unknown" with an error and "noimage" with a reply lacking an
		// image. Each reaches its listener as a single error event with the message checked below.
		JsonAdView unknownType = new JsonAdView(activity);
		unknownType.setAdType("unknown");
		JsonAdView withoutImage = new JsonAdView(activity);
		withoutImage.setAdType("noimage");
		Recorder notFound = prefetch(unknownType);
		Recorder noImage = prefetch(withoutImage);
		waitFor(() -> notFound.events.size() + noImage.events.size() == 2);
		assertEquals("error Unkown error", notFound.events.get(0));
		assertEquals("error No value for image", noImage.events.get(0));
		
		// With the server stopped the request fails outright and still ends in exactly one error
		// event.
		server.stop();
		Recorder noServer = prefetch(new JsonAdView(activity));
		waitFor(() -> noServer.events.size() == 1);
		assertTrue(noServer.events.get(0).startsWith("error"));
	}
	
	@Test
	public void dfpViewsFillTheAdSpaceIdAndTargeting() throws Exception {
		// In DFP ids, _ZONE_ becomes the ad zone "sport" and _OS_ becomes "android". The query
		// after ? turns into targeting, keeping only key=value pairs, so k3 is dropped.
		AdAdapter adapter = adapter("{adtype:'dfp', adcatlist:'/1/news_ZONE_/_OS_?k1=v1&k2=v2&k3', adreader:'/1/r_ZONE_'}");
		// Phone banners are 50 high, and the tablet test below expects 90.
		assertEquals(50, adapter.getBannerHeight(activity));
		Recorder recorder = prefetch(adapter.createBannerAdView(activity));
		AdView reader = adapter.createReaderAdView(activity);
		reader.prefetch();
		// Runs the queued main-thread work so the DFP load calls are logged.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the prefetch answer is recorded for the banner, with no load.
		assertEquals(Arrays.asList("prefetch"), recorder.events);
		// The phone banner asks for 320x50 and the reader for 320x480, 300x250 and 320x100, each
		// list ending in -1x-2.
		assertTrue(logged("PublisherAdView", "loadAd /1/newssport/android [320x50, -1x-2] targeting=Bundle[{k1=v1, k2=v2}]"));
		assertTrue(logged("PublisherAdView", "loadAd /1/rsport [320x480, 300x250, 320x100, -1x-2] targeting=Bundle[{}]"));
		assertFalse(reader.isPopup());
		assertEquals(4, ((DfpAdView) reader).getChildCount());
		// The DFP adapter creates no summary view.
		assertNull(adapter.createSummaryAdView(activity));
	}
	
	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void dfpTabletSizes() throws Exception {
		AdAdapter adapter = adapter("{adtype:'dfp', adcatlist:'/1/b', adreader:'/1/r'}");
		assertEquals(90, adapter.getBannerHeight(activity));
		adapter.createBannerAdView(activity).prefetch();
		adapter.createReaderAdView(activity).prefetch();
		assertTrue(logged("PublisherAdView", "loadAd /1/b [728x90, 320x50, -1x-2]"));
		assertTrue(logged("PublisherAdView", "loadAd /1/r [768x1024, 320x480, 300x250, 320x100, -1x-2]"));
	}
	
	@Test
	public void dfpPopupIsShownOnceLoaded() {
		DfpAdView popup = new DfpAdView(activity, AppSettings.getIntance(activity), "/1/popup", DfpAdView.LayoutType.POPUP);
		assertTrue(popup.isPopup());
		// show before prefetch logs nothing, and only after the load does the interstitial show.
		popup.show();
		assertFalse(logged("PublisherInterstitialAd", "show"));
		popup.prefetch();
		shadowOf(Looper.getMainLooper()).idle();
		popup.show();
		assertTrue(logged("PublisherInterstitialAd", "show /1/popup"));
	}
	
	@Test
	public void adTypeChoosesTheAdapter() throws Exception {
		// Ad type matching ignores case ("JSON"). "smartad" and "soltebex" both give
		// MadvertiseAdAdapter with server type "SmartAd", and an unknown type falls back to the
		// plain AdAdapter with "Unknown".
		String[][] cases = { { "JSON", JsonAdAdapter.class.getName(), "Json" }, { "dfp", DfpAdAdapter.class.getName(), "DFP" },
				{ "smartad", MadvertiseAdAdapter.class.getName(), "SmartAd" }, { "soltebex", MadvertiseAdAdapter.class.getName(), "SmartAd" },
				{ "other", AdAdapter.class.getName(), "Unknown" } };
		for (String[] c : cases) {
			AdSettings settings = new AdSettings(new JSONObject("{adservertype:'Json', adsummary:3, adtype:'" + c[0] + "'}"));
			assertEquals(c[1], AdAdapter.create(settings, "", "").getClass().getName());
			assertEquals(c[2], AdAdapter.getAdservertype(settings));
			// adsummary 3 turns summary ads on. Without it, or with null settings, they are off.
			assertTrue(AdAdapter.create(settings, "", "").isSummaryAdActive());
		}
		// Null settings still give a plain AdAdapter, whose server type is "Null".
		assertEquals(AdAdapter.class, AdAdapter.create(null, "", "").getClass());
		assertEquals("Null", AdAdapter.getAdservertype(null));
		assertFalse(AdAdapter.create(null, "", "").isSummaryAdActive());
		assertFalse(adapter("{adtype:'json'}").isSummaryAdActive());
		// The plain adapter creates no reader view.
		assertNull(adapter("{adtype:'other'}").createReaderAdView(activity));
	}
	
	@Test
	public void moreSettingsAreMixedInTurn() throws Exception {
		// A "more" list wraps the json adapter in MixingAdAdapter. Successive views then alternate
		// JSON, DFP, JSON, DFP across reader and banner calls alike.
		AdAdapter adapter = adapter("{adtype:'json', adreader:'x', more:[{adtype:'dfp', adreader:'/1/r', adcatlist:'/1/b'}]}");
		assertTrue(adapter instanceof MixingAdAdapter);
		assertTrue(adapter.createReaderAdView(activity) instanceof JsonAdView);
		assertTrue(adapter.createReaderAdView(activity) instanceof DfpAdView);
		assertTrue(adapter.createBannerAdView(activity) instanceof JsonAdView);
		// The fourth creation comes from the DFP adapter, so it is not a JsonAdView.
		assertNotEquals(JsonAdView.class, adapter.createBannerAdView(activity).getClass());
	}
}
