package com.weltadex.news.view.adapter;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.weltadex.news.tools.BitmapLru;

/**
 * A cursor adapter whose views load their images through one ImageLoader with an LRU cache.
 */
public abstract class ImageLoaderCursorAdapter extends CursorAdapter {
	
	private final ImageLoader imageLoader;
	
	public ImageLoaderCursorAdapter(Context context) {
		// Starts without a cursor; flags 0 turns off auto-requery.
		super(context, null, 0);
		// Each adapter gets its own cache, capped at an eighth of the heap limit: 32 MB of a 256
		// MB heap.
		imageLoader = new ImageLoader(BitmapLru.getRequestQueue(context), new BitmapLru((int) (Runtime.getRuntime().maxMemory() / 8)));
	}
	
	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
