/*
 * Shows a web page in a WebView, under a header with a title and a close button that can be
 * hidden. The setters must run before the view is created, and closing finishes the whole hosting
 * activity.
 */
package com.weltadex.news.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltadex.news.R;
import com.weltadex.news.tools.FontUtils;

/**
 * Shows a web page under a header with its title and a close button.
 */
public class BrowserFragment extends Fragment implements View.OnClickListener {
	
	private boolean headerVisible;
	private String link;
	private String title;
	
	public void setHeaderVisible(boolean headerVisible) {
		this.headerVisible = headerVisible;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.browser, container, false);
		// GONE, unlike INVISIBLE, also takes the header out of the layout.
		rootView.findViewById(R.id.header).setVisibility(headerVisible ? View.VISIBLE : View.GONE);
		FontUtils.findBoldTextView(rootView, R.id.title).setText(title);
		rootView.findViewById(R.id.close).setOnClickListener(this);
		
		WebView webView = (WebView) rootView.findViewById(R.id.webView);
		// links open in this view, not in another browser
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(link);
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		// This finishes the activity rather than popping the fragment. In BrowserActivity the
		// close button therefore runs its finish, with the exit transition taken from the extras.
		getActivity().finish();
	}
}
