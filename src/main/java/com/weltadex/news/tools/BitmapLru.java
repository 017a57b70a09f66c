/*
 * Caches decoded bitmaps by URL for Volley's ImageLoader, weighing each entry by its byte count so
 * that maxSize is a byte budget. It also keeps one Volley request queue per application context.
 */
package com.weltadex.news.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.Volley;

/**
 * An LRU bitmap cache for Volley's ImageLoader, sized in bytes, and holder of the app's one
 * request queue.
 */
public class BitmapLru extends LruCache<String, Bitmap> implements ImageCache {
	
	private static RequestQueue requestQueue;
	private static Context queueContext;
	
	/**
	 * A new application context stops the old queue before replacing it. Synchronization keeps two
	 * callers from building two queues.
	 */
	public static synchronized RequestQueue getRequestQueue(Context context) {
		Context applicationContext = context.getApplicationContext();
		if (requestQueue == null || queueContext != applicationContext) {
			if (requestQueue != null) {
				requestQueue.stop();
			}
			requestQueue = Volley.newRequestQueue(applicationContext);
			queueContext = applicationContext;
		}
		return requestQueue;
	}
	
	public BitmapLru(int maxSize) {
		super(maxSize);
	}
	
	@Override
	protected int sizeOf(String url, Bitmap bitmap) {
		// A 100x100 ARGB_8888 bitmap weighs 40,000 bytes, so a cache with maxSize 4,000,000 holds
		// about 100 of them before evicting the least recently used.
		return bitmap.getByteCount();
	}
	
	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}
	
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
