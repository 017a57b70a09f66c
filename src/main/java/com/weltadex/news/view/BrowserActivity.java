package com.weltadex.news.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.weltadex.news.view.fragment.BrowserFragment;

/**
 * Shows the page of the extra "link" under a header with the extra "header" as its title; on
 * closing, the extras "enterAnim" and "exitAnim" give the transition.
 */
public class BrowserActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation. After recreation the fragment manager restores the "content"
		// fragment, and adding again would stack a second one.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			BrowserFragment fragment = new BrowserFragment();
			fragment.setHeaderVisible(true);
			fragment.setLink(intent.getStringExtra("link"));
			fragment.setTitle(intent.getStringExtra("header"));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "content").commit();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Must come after super.finish(). A missing extra gives 0, which means no animation for
		// that side.
		overridePendingTransition(getIntent().getIntExtra("enterAnim", 0), getIntent().getIntExtra("exitAnim", 0));
	}
}
