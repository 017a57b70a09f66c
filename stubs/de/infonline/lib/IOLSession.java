package de.infonline.lib;

import android.util.Log;

/**
 * Stand-in for INFOnline's IVW measurement library (not served here, and the service is not
 * rebuilt): keeps the session state and writes each event to the log.
 */
public class IOLSession {
	
	private static final String LOG_TAG = IOLSession.class.getSimpleName();
	
	private static boolean active;
	
	public static void startSession() {
		active = true;
		Log.i(LOG_TAG, "session started");
	}
	
	public static void terminateSession() {
		active = false;
		Log.i(LOG_TAG, "session ended");
	}
	
	public static void logEvent(String code) {
		Log.i(LOG_TAG, "event " + code + (active ? "" : " (no session)"));
	}
}
