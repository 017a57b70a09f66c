/*
 * Hosts a ReaderFragment that fills the screen and hands it the article's id, publication date,
 * feed title, feed image and link from the intent extras.
 */
package com.weltadex.news.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.weltadex.news.view.fragment.ReaderFragment;

/**
 * Shows the article of the extras "articleId", "publicationDate", "feedTitle", "feedImage" and
 * "link" in the reader.
 */
public class ReaderActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on first creation. After a configuration change the fragment
		// manager restores the existing one, and adding another would stack a second reader.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			ReaderFragment fragment = new ReaderFragment();
			fragment.setArticleId(intent.getStringExtra("articleId"));
			fragment.setPublicationDate(intent.getStringExtra("publicationDate"));
			fragment.setFeedTitle(intent.getStringExtra("feedTitle"));
			fragment.setFeedImage(intent.getStringExtra("feedImage"));
			fragment.setLink(intent.getStringExtra("link"));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "content").commit();
		}
	}
}
