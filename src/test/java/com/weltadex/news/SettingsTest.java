/*
 * Robolectric tests of SettingsActivity: a two-row list opens the Options and Notifications
 * screens, and each change is written to AppSettings at once. The IVW and Google Analytics toggles
 * are checked through the log output under the IOLSession and GoogleAnalytics tags. open() clicks
 * a row and idles the main looper so the screen is shown, close() taps its close button, and
 * sendNotifyToServer reads the stored flag that marks notification settings for sending.
 */
package com.weltadex.news;

import static com.weltadex.news.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.weltadex.news.model.APIConstants;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.IOLFacade;
import com.weltadex.news.view.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	
	private SettingsActivity activity;
	private AppSettings settings;
	
	@Before
	public void setUp() {
		ShadowLog.clear();
		activity = Robolectric.setupActivity(SettingsActivity.class);
		settings = AppSettings.getIntance(activity);
	}
	
	private ListView list() {
		// The list is the first child of the activity's content view.
		return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
	
	private View open(int row) {
		ListView list = list();
		// performItemClick needs the row's view; idling runs the work posted by the click, so the
		// screen exists when the decor view is returned.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getWindow().getDecorView();
	}
	
	private void close() {
		activity.findViewById(R.id.close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private CheckBox box(int id) {
		return (CheckBox) activity.findViewById(id);
	}
	
	private void tap(int id) {
		activity.findViewById(id).performClick();
	}
	
	private boolean sendNotifyToServer() {
		// Reads the flag straight from the "settings" preferences, with false when it is missing.
		return activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("sendNotifyToServer", false);
	}
	
	@Test
	public void launcherOpensEachScreenOverTheListAndCloseReturns() {
		assertEquals(2, list().getCount());
		assertEquals("Options", list().getAdapter().getItem(0));
		assertEquals("Notifications", list().getAdapter().getItem(1));
		assertEquals("Options", TestSupport.text(open(0), R.id.title));
		close();
		// A missing title means the screen opened over the list has been removed again.
		assertNull(activity.findViewById(R.id.title));
		assertEquals("Notifications", TestSupport.text(open(1), R.id.title));
		close();
		assertNull(activity.findViewById(R.id.title));
	}
	
	@Test
	public void optionsAreStoredAtOnceAndShownAgain() {
		open(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ivw).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.googleAnalytics).getVisibility());
		// Tapping a row and tapping its checkbox both toggle the setting: the first tap turns
		// WLAN-only on, the second turns image preloading off.
		tap(R.id.wlanOnly);
		tap(R.id.wlanPreloadImagesCheckBox);
		assertTrue(settings.isWlanOnly());
		assertFalse(settings.isWlanPreloadImages());
		
		// Turning IVW off is expected to end the IOL session, after which events are no longer
		// logged; turning it on starts a session and events are logged again.
		tap(R.id.ivw);
		assertFalse(settings.isIvwActive());
		assertTrue(logged("IOLSession", "session ended"));
		IOLFacade.logIOLEvent(activity, APIConstants.IOLViewType.Reader);
		assertFalse(logged("IOLSession", "event Reader"));
		tap(R.id.ivwCheckBox);
		assertTrue(settings.isIvwActive());
		assertTrue(logged("IOLSession", "session started"));
		IOLFacade.logIOLEvent(activity, APIConstants.IOLViewType.Reader);
		assertTrue(logged("IOLSession", "event Reader"));
		
		close();
		open(0);
		assertTrue(box(R.id.wlanOnlyCheckBox).isChecked());
		assertFalse(box(R.id.wlanPreloadImagesCheckBox).isChecked());
		assertTrue(box(R.id.ivwCheckBox).isChecked());
	}
	
	@Test
	public void googleAnalyticsOptOutAndOptIn() {
		open(0);
		tap(R.id.googleAnalytics);
		assertFalse(settings.isGoogleAnalyticsActive());
		assertTrue(logged("GoogleAnalytics", "&ea=AnalyticsOff"));
		// Lets work posted by the opt-out run before probing that events and screens are no longer
		// logged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		GAFacade.trackEvent(activity, GAFacade.Event.Conversion, "Probe");
		GAFacade.trackScreenForCurrentArticle(activity, GAFacade.Screen.Reader);
		assertFalse(logged("GoogleAnalytics", "Probe"));
		
		tap(R.id.googleAnalyticsCheckBox);
		assertTrue(settings.isGoogleAnalyticsActive());
		assertTrue(logged("GoogleAnalytics", "&ea=AnalyticsOn"));
		GAFacade.trackScreenForCurrentArticle(activity, GAFacade.Screen.Reader);
		assertTrue(logged("GoogleAnalytics", "Reader/article"));
	}
	
	@Test
	public void notificationTopicsSoundAndVibrate() {
		open(1);
		// Defaults: breaking news on, votes off, sound and vibrate on.
		assertTrue(box(R.id.breakingNewsCheckBox).isChecked());
		assertFalse(box(R.id.votesCheckBox).isChecked());
		assertTrue(box(R.id.soundCheckBox).isChecked() && box(R.id.vibrateCheckBox).isChecked());
		
		// Stored topics trace as follows: both on gives "true", votes only "vote", none "false",
		// and breaking only "breaking". With no topic the sound and e-mail controls are disabled.
		tap(R.id.votes);
		assertEquals("true", settings.getNotify());
		assertTrue(sendNotifyToServer());
		tap(R.id.breakingNews);
		assertEquals("vote", settings.getNotify());
		tap(R.id.votesCheckBox);
		assertEquals("false", settings.getNotify());
		assertFalse(box(R.id.soundCheckBox).isEnabled() || box(R.id.emailCheckBox).isEnabled());
		assertFalse(activity.findViewById(R.id.email).isEnabled());
		tap(R.id.breakingNewsCheckBox);
		assertEquals("breaking", settings.getNotify());
		assertTrue(box(R.id.vibrateCheckBox).isEnabled());
		
		// Lights stay in the defaults only while sound or vibrate is on: vibrate off leaves
		// SOUND|LIGHTS, sound off as well gives 0, and vibrate on again gives VIBRATE|LIGHTS.
		tap(R.id.vibrate);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, settings.getNotificationDefaults());
		tap(R.id.sound);
		assertEquals(0, settings.getNotificationDefaults());
		tap(R.id.vibrateCheckBox);
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, settings.getNotificationDefaults());
	}
	
	@Test
	public void emailIsCheckedBeforeItIsStored() {
		open(1);
		EditText email = (EditText) activity.findViewById(R.id.email);
		CheckBox emailBox = box(R.id.emailCheckBox);
		emailBox.performClick();
		assertFalse(emailBox.isChecked());
		
		email.setText("no address");
		email.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
		emailBox.performClick();
		assertFalse(emailBox.isChecked());
		assertFalse(sendNotifyToServer());
		
		email.setText("reader@example.com");
		email.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(emailBox.isChecked());
		assertEquals("reader@example.com", settings.getEmail());
		assertTrue(sendNotifyToServer());
		
		emailBox.performClick();
		assertEquals("", email.getText().toString());
		assertNull(settings.getEmail());
		emailBox.performClick();
		assertTrue(emailBox.isChecked());
		assertEquals("reader@example.com", settings.getEmail());
		
		// Votes are off by default, so turning breaking news off leaves no topic and drops the
		// stored address; turning it on puts the address back into the field.
		tap(R.id.breakingNews);
		assertNull(settings.getEmail());
		tap(R.id.breakingNews);
		assertEquals("reader@example.com", email.getText().toString());
		
		// Unchecks the box first; enabling votes afterwards must not check it again or bring the
		// address back.
		emailBox.performClick();
		tap(R.id.votes);
		assertFalse(emailBox.isChecked());
		assertNull(settings.getEmail());
		assertEquals("", email.getText().toString());
	}
}
