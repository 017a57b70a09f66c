/*
 * Shows an ad fetched from the app's own ad server. prefetch() sends a JSON request with the ad
 * type, zone, screen size and server type, reads the tracking, click and image URLs from the
 * reply, and then downloads the image into either a plain image view or a sensor-driven one,
 * depending on an "xl" key. When a bitmap arrives, the content listener gets a successful prefetch
 * and a load callback, and the impression is tracked if autotrack is on. Tapping the view when a
 * link is set records a click, fires the click-tracking URL and opens the link in the in-app
 * browser. The JSON and tracking requests bypass the cache.
 */
package com.weltadex.news.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weltadex.news.R;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.BitmapLru;
import com.weltadex.news.tools.StringUtils;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.BrowserActivity;
import com.weltadex.news.view.ui.SensorImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdView as adaptation of a Json ad framework.
 */
public class JsonAdView extends BaseAdView implements AdView, View.OnClickListener {
	
	private static final String LOG_TAG = JsonAdView.class.getSimpleName();
	
	private AppSettings appSettings;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	private SensorImageView sensorImageView;
	private ImageView imageView;
	
	/**
	 * link, track and trackclick stay null until a JSON reply supplies them; each later reply
	 * overwrites only the keys it contains.
	 */
	private String link;
	private String track;
	private boolean autotrack = false;
	private String trackclick;
	
	/**
	 * The screen size and density are sent to the ad server and also cap the decoded image size;
	 * init limits density to 2.
	 */
	private int width;
	private int height;
	private float density;
	/**
	 * JsonAdAdapter overwrites this with the configured server type; it is also the analytics
	 * label for clicks.
	 */
	private String adservertype = "adsummary";
	private String adType = "";
	
	public JsonAdView(Context context) {
		this(context, AppSettings.getIntance(context));
	}
	
	public JsonAdView(Context context, AppSettings appSettings) {
		super(context, appSettings);
		
		init(context, appSettings);
	}
	
	private void init(Context context, AppSettings appSettings) {
		queue = BitmapLru.getRequestQueue(context);
		// This cache stores nothing, so the image loader always fetches through the queue instead
		// of reusing bitmaps from memory.
		ImageCache imageCache = new ImageCache() {
			@Override
			public void putBitmap(String url, Bitmap bitmap) {

			}
			
			@Override
			public Bitmap getBitmap(String url) {
				return null;
			}
		};
		
		DisplayMetrics dm = UiUtils.getDisplayMetrics(context);
		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
		
		// limit the density to 2 and scale the screen size accordingly
		if (density > 2) {
			density = 2;
			width = (int) (density * dm.widthPixels / dm.density);
			height = (int) (density * dm.heightPixels / dm.density);
		}
		imageLoader = new ImageLoader(queue, imageCache);
		
		this.appSettings = appSettings;
		// The whole view is clickable, but onClick does nothing until a reply has supplied a link.
		setOnClickListener(this);
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#prefetch()
	 */
	@Override
	public void prefetch() {
		loadJson();
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#track()
	 */
	@Override
	public void track() {
		track(track);
	}
	
	/**
	 * Fire-and-forget GET: only the response status is logged, nothing is delivered, and an empty
	 * or null URL sends no request.
	 */
	private void track(final String url) {
		if (!TextUtils.isEmpty(url)) {
			Request<Void> request = new Request<Void>(Request.Method.GET, url, null) {
				@Override
				protected Response<Void> parseNetworkResponse(NetworkResponse response) {
					Log.d(LOG_TAG, "track() status=" + response.statusCode + " url=" + url);
					return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
				}
				
				@Override
				protected void deliverResponse(Void response) {
				}
			};
			request.setShouldCache(false);
			
			queue.add(request);
		}
	}
	
	/**
	 * If the autotrack is enabled a track request will be automatically sent 
	 * once the ad image is completely loaded.
	 *  
	 * @return boolean
	 */
	public boolean isAutotrack() {
		return autotrack;
	}
	
	/**
	 * If the autotrack is enabled a track request will be automatically sent 
	 * once the ad image is completely loaded.
	 *  
	 * @param autotrack true to enable, otherwise false
	 */
	public void setAutotrack(boolean autotrack) {
		this.autotrack = autotrack;
	}
	
	/**
	 * Reports a successful prefetch first and then the load, in that order.
	 */
	private void invokeListenerOnLoad() {
		if (listener != null) {
			listener.onPrefetchResponse(this, false, "");
			listener.onLoad(this);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (!TextUtils.isEmpty(link)) {
			// AD Link
			Analytics.getInstance().adClick(adservertype);
			
			// The click-tracking URL fires before the browser opens; it is skipped when the reply
			// had none.
			track(trackclick);
			
			Context context = getContext();
			Intent intent = new Intent(context, BrowserActivity.class);
			intent.putExtra("link", link);
			intent.putExtra("header", "");
			context.startActivity(intent);
			// The slide-up transition can only be set on an activity.
			if (context instanceof Activity) {
				((Activity) context).overridePendingTransition(R.anim.up_enter, R.anim.wait);
			}
		}
	}
	
	private void invokeListenerOnError(String message) {
		Log.d(LOG_TAG, "listener.onError(): " + message);
		if (listener != null) {
			listener.onPrefetchResponse(this, true, message);
		}
	}
	
	private void loadJson() {
		// Example: adType "adsummary", category "Sport" and a 720x1280 screen at density 2.0
		// produce "...&adtype=adsummary&zone=Sport&screen=720x1280x2.0&adservertype=..."; only the
		// category is URL-encoded.
		String url = appSettings.getAdServer() + "/rest/action/ad?accesstoken=" + appSettings.getAccessToken() + "&adtype=" + adType + "&zone=" + StringUtils.urlEncode(category) + "&screen=" + width + "x" + height + "x" + density + "&adservertype=" + adservertype;
		Log.d(LOG_TAG, "loadJson() adtype=" + adType + " zone=" + category + " adservertype=" + adservertype);
		
		// This local listener handles the JSON reply; it shadows the content listener field, which
		// is reached only through the invoke methods.
		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.d(LOG_TAG, response.toString());
					if (response.has("track")) {
						track = response.getString("track");
					}
					if (response.has("link")) {
						link = response.getString("link");
					}
					if (response.has("trackclick")) {
						trackclick = response.getString("trackclick");
					}
					// A reply without an "image" key throws JSONException and takes the error
					// path; an "xl" key with any value selects the sensor view.
					loadImage(response.getString("image"), response.has("xl"));
					
				} catch (JSONException e) {
					invokeListenerOnError(e.getMessage());
				}
			}
		};
		
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A Volley error may carry no message, so a fixed text is passed instead.
				if (error == null || error.getMessage() == null) {
					invokeListenerOnError("Unkown error");
				} else {
					invokeListenerOnError(error.getMessage());
				}
			}
		};
		
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, listener, errorListener);
		jsonRequest.setShouldCache(false);
		queue.add(jsonRequest);
	}
	
	private void loadImage(String image, final boolean xl) {
		// An empty image URL ends the load with neither a success nor an error callback.
		if (!TextUtils.isEmpty(image)) {
			// The image of an earlier prefetch is replaced, not stacked.
			removeView(sensorImageView);
			removeView(imageView);
			if (xl) {
				sensorImageView = new SensorImageView(getContext());
				// Inserted at index 0 so the image lies beneath the advertisement label views that
				// addAdLabel adds.
				addView(sensorImageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			} else {
				imageView = new ImageView(getContext());
				addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				imageView.setScaleType(ScaleType.FIT_CENTER);
			}
			
			ImageListener listener = new ImageListener() {
				@Override
				public void onResponse(ImageContainer response, boolean isImmediate) {
					Bitmap bitmap = response.getBitmap();
					// Volley first calls this with a null bitmap when the image is not cached and
					// then again with the bitmap, so only the second call reports the load.
					if (bitmap != null) {
						if (xl) {
							sensorImageView.setImageBitmap(bitmap);	
						} else {
							imageView.setImageBitmap(bitmap);
						}
						invokeListenerOnLoad();
						
						Log.d(LOG_TAG, "Image Loaded " + bitmap.getWidth() + "x" + bitmap.getHeight());
						// With autotrack on, the impression URL is sent once for each loaded
						// bitmap.
						if (autotrack) {
							track();
						}
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					invokeListenerOnError(error.getMessage());
				}
			};
			// Special characters are replaced before the request, and width and height cap the
			// size of the decoded bitmap.
			image = StringUtils.urlReplaceSpecialChar(image);
			imageLoader.get(image, listener, width, height);
		}
	}
	
	protected void setAdservertype(String adservertype) {
		this.adservertype = adservertype;
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#getAdservertype()
	 */
	@Override
	public String getAdservertype() {
		return adservertype;
	}
	
	/**
	 * @return String The Json ad type. With default "" .
	 */
	public String getAdType() {
		return adType;
	}
	
	/**
	 * @param adType A new Json ad type. If the parameter is null the type will be set to "adsummary".
	 */
	public void setAdType(String adType) {
		this.adType = adType == null ? "adsummary" : adType;
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#onResume()
	 */
	@Override
	public void onResume() {
		// Only the sensor view gets lifecycle calls, and it exists only after an xl image has been
		// loaded.
		if (sensorImageView != null) {
			sensorImageView.onResume();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#onPause()
	 */
	@Override
	public void onPause() {
		if (sensorImageView != null) {
			sensorImageView.onPause();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#onDestroy()
	 */
	@Override
	public void onDestroy() {

	}
}
