/*
 * Static helpers used from ReaderTest and SettingsTest. waitFor polls a condition while running
 * the main looper, drag sends a three-event touch gesture, logged searches Robolectric's captured
 * log, and text reads a TextView's text by id.
 */
package com.weltadex.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waiting for background work, touch gestures and view look-ups shared by the tests.
 */
final class TestSupport {
	
	/**
	 * Polls up to 500 times: each round advances the main looper by 10 ms, checks the condition,
	 * then sleeps 10 ms of real time so background threads can post their results. After about 5 s
	 * of real time it throws AssertionError.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
	
	/**
	 * Matches when any message under the tag contains the text, not only an exact message.
	 */
	static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
	}
	
	/**
	 * Sends down, move and up with one down time and event times 10 ms apart, the move at the
	 * midpoint; drag(v, 250, 200, 50, 200) moves through (150, 200). Idling the looper afterwards
	 * runs what the gesture posted.
	 */
	static void drag(View view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/**
	 * Expects a TextView with that id under root.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
