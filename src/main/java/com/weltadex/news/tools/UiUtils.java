package com.weltadex.news.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;

public class UiUtils {
	
	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
	
	/**
	 * A tablet has at least 600 dp on its shorter side.
	 */
	public static boolean isTablet(DisplayMetrics dm) {
		// Example: 1080x1920 pixels at density 3 gives 360 dp, a phone; 1600x2560 at density 2
		// gives 800 dp, a tablet.
		return Math.min(dm.widthPixels, dm.heightPixels) / dm.density >= 600;
	}
	
	public static void setBackgroundDrawable(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
	
	/**
	 * A divider line that shows on the given background: grey, darker on light backgrounds.
	 */
	public static Drawable getDivider(int backgroundColor) {
		// Plain average of the colour channels, alpha ignored. White (255) gets 0xFFAAAAAA, black
		// (0) gets 0xFF666666, and 127 itself counts as dark.
		int brightness = (Color.red(backgroundColor) + Color.green(backgroundColor) + Color.blue(backgroundColor)) / 3;
		return new ColorDrawable(brightness > 127 ? 0xFFAAAAAA : 0xFF666666);
	}
	
	/**
	 * Converts HTML into styled text; links become URLSpans.
	 */
	@SuppressWarnings("deprecation")
	public static CharSequence fromHtml(String html) {
		return Html.fromHtml(html);
	}
}
