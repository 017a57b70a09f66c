package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Stand-in for the FlipView library's FlipViewController (not served by a registry): shows the
 * adapter's view at the current position, follows the adapter's changes and flips to the next or
 * previous view on a horizontal drag, without an animation. Vertical gestures are left to the touch
 * listener. A flip past either end is reported with isOverFlipped() true.
 */
public class FlipViewController extends FrameLayout {
	
	public interface ViewFlipListener {
		void onViewFlipped(View view, int position);
	}
	
	private final int touchSlop;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}
		
		@Override
		public void onInvalidated() {
			refresh();
		}
	};
	
	private Adapter adapter;
	private ViewFlipListener flipListener;
	private OnTouchListener touchListener;
	private View currentView;
	private int position;
	private boolean overFlipEnabled;
	private boolean overFlipped;
	private float downX;
	private float downY;
	
	public FlipViewController(Context context, int flipOrientation) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	/**
	 * The format of the animation's bitmaps; this stand-in does not animate.
	 */
	public void setAnimationBitmapFormat(Bitmap.Config format) {
	}
	
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		position = 0;
		refresh();
	}
	
	public void setOverFlipEnabled(boolean overFlipEnabled) {
		this.overFlipEnabled = overFlipEnabled;
	}
	
	public void setOnViewFlipListener(ViewFlipListener flipListener) {
		this.flipListener = flipListener;
	}
	
	public boolean isOverFlipped() {
		return overFlipped;
	}
	
	/**
	 * The library pauses and resumes its GL surface here; this stand-in draws plain views.
	 */
	public void onResume() {
	}
	
	public void onPause() {
	}
	
	/**
	 * The listener sees every touch event first, before the views of the pages.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	private void refresh() {
		removeAllViews();
		int count = adapter.getCount();
		if (count > 0) {
			position = Math.min(position, count - 1);
			currentView = adapter.getView(position, null, this);
			addView(currentView);
		}
	}
	
	private void flip(int step) {
		int target = position + step;
		overFlipped = target < 0 || target >= adapter.getCount();
		if (overFlipped && !overFlipEnabled) {
			return;
		}
		if (!overFlipped) {
			position = target;
			refresh();
		}
		if (flipListener != null) {
			flipListener.onViewFlipped(currentView, position);
		}
	}
	
	private boolean isHorizontalDrag(MotionEvent event) {
		float dx = Math.abs(event.getX() - downX);
		return dx > touchSlop && dx > Math.abs(event.getY() - downY);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (touchListener != null && touchListener.onTouch(this, event)) {
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		super.dispatchTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP && isHorizontalDrag(event)) {
			flip(event.getX() < downX ? 1 : -1);
		}
		return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// a drag takes the gesture from the page's views
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalDrag(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
