/*
 * Passes every touch to a GestureDetector that reports mostly vertical flings to the listener as
 * up or down swipes. Whether the event is consumed is left entirely to the listener's own onTouch.
 */
package com.weltadex.news.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns vertical flings into onSwipeUp and onSwipeDown of the listener.
 */
public class SwipeDetector implements View.OnTouchListener {
	
	private final SwipeGestureListener listener;
	private final GestureDetector gestureDetector;
	
	public SwipeDetector(Context context, SwipeGestureListener swipeGestureListener) {
		listener = swipeGestureListener;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
				float dy = up.getY() - down.getY();
				// Flings at 45 degrees or flatter are ignored. Moving 30 px right and 20 px down
				// returns false with no callback.
				if (Math.abs(dy) <= Math.abs(up.getX() - down.getX())) {
					return false;
				}
				// Screen y grows downward, so a negative dy means the finger moved up.
				if (dy < 0) {
					listener.onSwipeUp();
				} else {
					listener.onSwipeDown();
				}
				return true;
			}
		});
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		gestureDetector.onTouchEvent(motionEvent);
		return listener.onTouch(view, motionEvent);
	}
}
