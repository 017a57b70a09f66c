package com.weltadex.news.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gets the vertical swipes that a SwipeDetector finds, and every touch event before.
 */
public interface SwipeGestureListener {
	
	/**
	 * @return boolean true if the event is consumed
	 */
	boolean onTouch(View view, MotionEvent motionEvent);
	
	/**
	 * Called while the up event is handled, before onTouch receives that same event.
	 */
	void onSwipeUp();
	
	void onSwipeDown();
}
