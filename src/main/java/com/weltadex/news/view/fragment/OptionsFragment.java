/*
 * Shows general options: Wi-Fi only, preloading images on Wi-Fi, IVW measurement and Google
 * Analytics, each backed by AppSettings. onCreateView seeds each box from settings before
 * attaching its listener. Tapping a label flips its box in onClick, and every flip reaches
 * onCheckedChanged, which saves the value and starts or stops the IVW or analytics library. The
 * IVW and analytics rows appear only when their string resources are non-empty.
 */
package com.weltadex.news.view.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.UiUtils;

import de.infonline.lib.IOLSession;

public class OptionsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private CheckBox wlanOnlyCheckBox;
	private CheckBox wlanPreloadImagesCheckBox;
	private CheckBox ivwCheckBox;
	private CheckBox gaCheckBox;
	
	private AppSettings appSettings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appSettings = AppSettings.getIntance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.options, container, false);

		rootView.setBackgroundColor(AppSettings.backgroundColor);

		// A click listener makes the root clickable, so it consumes taps on empty space.
		rootView.setOnClickListener(this);
		
		Drawable dividerDrawable = UiUtils.getDivider(AppSettings.backgroundColor);
		

		// close button
		UiUtils.setBackgroundDrawable(rootView.findViewById(R.id.divider), dividerDrawable);
		rootView.findViewById(R.id.close).setOnClickListener(this);
		FontUtils.findBoldTextView(rootView, R.id.title).setText(R.string.setting_options); 

		// wlan only
		FontUtils.findNormalTextView(rootView, R.id.wlanOnly).setOnClickListener(this);
		wlanOnlyCheckBox = (CheckBox) rootView.findViewById(R.id.wlanOnlyCheckBox);
		// Seeded before the listener is attached, so the initial value is not written back.
		wlanOnlyCheckBox.setChecked(appSettings.isWlanOnly());
		wlanOnlyCheckBox.setOnCheckedChangeListener(this);

		// wlan preload images
		UiUtils.setBackgroundDrawable(rootView.findViewById(R.id.divider2), dividerDrawable);
		FontUtils.findNormalTextView(rootView, R.id.wlanPreloadImages).setOnClickListener(this);
		wlanPreloadImagesCheckBox = (CheckBox) rootView.findViewById(R.id.wlanPreloadImagesCheckBox);
		wlanPreloadImagesCheckBox.setChecked(appSettings.isWlanPreloadImages());
		wlanPreloadImagesCheckBox.setOnCheckedChangeListener(this);
		
		// IVW
		View divider3 = rootView.findViewById(R.id.divider3);
		TextView ivw = FontUtils.findNormalTextView(rootView, R.id.ivw);
		ivw.setOnClickListener(this);
		ivwCheckBox = (CheckBox) rootView.findViewById(R.id.ivwCheckBox);

		// are the values for circulation measurement available
		if (getString(R.string.ivwKennung).length() > 0) {
			divider3.setVisibility(View.VISIBLE);
			UiUtils.setBackgroundDrawable(divider3, dividerDrawable);
			
			ivw.setVisibility(View.VISIBLE);
			ivwCheckBox.setVisibility(View.VISIBLE);
			ivwCheckBox.setChecked(appSettings.isIvwActive());
			ivwCheckBox.setOnCheckedChangeListener(this);
		} else {
			divider3.setVisibility(View.GONE);
			ivw.setVisibility(View.GONE);
			ivwCheckBox.setVisibility(View.GONE);
		}
		
		// Analytics
		View divider4 = rootView.findViewById(R.id.divider4);
		TextView googleAnalytics = FontUtils.findNormalTextView(rootView, R.id.googleAnalytics);
		googleAnalytics.setOnClickListener(this);
		gaCheckBox = (CheckBox) rootView.findViewById(R.id.googleAnalyticsCheckBox);

		// are the credentials for ga available
		if(getString(R.string.googleAnalyticsId).length() > 0) {
			divider4.setVisibility(View.VISIBLE);
			UiUtils.setBackgroundDrawable(divider4, dividerDrawable);
			
			googleAnalytics.setVisibility(View.VISIBLE);
			gaCheckBox.setVisibility(View.VISIBLE);
			gaCheckBox.setChecked(appSettings.isGoogleAnalyticsActive());
			gaCheckBox.setOnCheckedChangeListener(this);
		} else {
			divider4.setVisibility(View.GONE);
			googleAnalytics.setVisibility(View.GONE);
			gaCheckBox.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close) {
			getFragmentManager().popBackStack();
		} else if (id == R.id.wlanOnly) {
			wlanOnlyCheckBox.setChecked(!wlanOnlyCheckBox.isChecked());
		} else if (id == R.id.wlanPreloadImages) {
			wlanPreloadImagesCheckBox.setChecked(!wlanPreloadImagesCheckBox.isChecked());
		} else if (id == R.id.ivw) {
			ivwCheckBox.setChecked(!ivwCheckBox.isChecked());
		} else if (id == R.id.googleAnalytics) {
			gaCheckBox.setChecked(!gaCheckBox.isChecked());
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		int id = v.getId();
		if (id == R.id.wlanOnlyCheckBox) {
			appSettings.setWlanOnly(isChecked);
		} else if (id == R.id.wlanPreloadImagesCheckBox) {
			appSettings.setWlanPreloadImages(isChecked);
		} else if (id == R.id.ivwCheckBox) {
			// The IOL session is started or ended to match the box before the choice is stored.
			if (isChecked) {
				IOLSession.startSession();
			} else {
				IOLSession.terminateSession();
			}

			appSettings.setIvwActive(isChecked);
		} else if (id == R.id.googleAnalyticsCheckBox) {
			appSettings.setGoogleAnalyticsActive(isChecked);

			if (isChecked) {
	        	// The opt-out is lifted before "AnalyticsOn" is tracked, so the event is not
	        	// blocked.
	        	GoogleAnalytics.getInstance(getActivity()).setAppOptOut(false);
				GAFacade.trackEvent(getActivity(), GAFacade.Event.Conversion, "AnalyticsOn");
			} else {
				// "AnalyticsOff" is tracked while still opted in, and the opt-out is posted 100 ms
				// later on the current thread's looper. The activity is captured now for use
				// inside the runnable.
				GAFacade.trackEvent(getActivity(), GAFacade.Event.Conversion, "AnalyticsOff");

				// opt out shortly after tracking the event above
				final Context context = getActivity();
				Handler handler = new Handler();
		        handler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	GoogleAnalytics.getInstance(context).setAppOptOut(true);
		            }
		        }, 100L);
			}
		}
	}
}
