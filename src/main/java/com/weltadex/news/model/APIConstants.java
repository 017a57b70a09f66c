package com.weltadex.news.model;

import android.text.TextUtils;
import android.util.Patterns;

public class APIConstants {
	
	/**
	 * View types reported to the IVW audience measurement.
	 */
	public static enum IOLViewType {
		Reader;
	}
	
	/**
	 * Null or empty gives false before the pattern is tried.
	 */
	public static boolean isValidEmail(CharSequence email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
