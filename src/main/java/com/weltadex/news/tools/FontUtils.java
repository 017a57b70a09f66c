/*
 * Finds text views in a layout and sets their typeface, using the platform's default face and
 * default bold face.
 */
package com.weltadex.news.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * The app's typefaces; the platform's default family serves.
 */
public class FontUtils {
	
	public static Typeface getNormal(Context context) {
		return Typeface.DEFAULT;
	}
	
	public static TextView findNormalTextView(View view, int id) {
		// This throws ClassCastException if the id names a view that is not a TextView. If the id
		// is absent, the next line throws NullPointerException.
		TextView textView = (TextView) view.findViewById(id);
		textView.setTypeface(getNormal(view.getContext()));
		return textView;
	}
	
	public static TextView findBoldTextView(View view, int id) {
		TextView textView = (TextView) view.findViewById(id);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		return textView;
	}
}
