/*
 * Shows one article's pages in a flip view. Before adding the fragment, the host sets the article
 * id, date, feed title, feed image and link; these survive recreation through saved state. After
 * activity creation, a loader queries the "pages" URI for rows with that article id and passes the
 * cursor to ArticlePageAdapter, which FlipViewController renders; an empty result finishes the
 * activity. Page flips, swipes and the close button drive the tracking calls, the close button's
 * visibility and finishing. onResume and onPause are forwarded to the flip view and the adapter's
 * ad view.
 */
package com.weltadex.news.view.fragment;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aphidmobile.flip.FlipViewController;
import com.weltadex.news.R;
import com.weltadex.news.ad.AdView;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.IOLFacade;
import com.weltadex.news.view.SwipeDetector;
import com.weltadex.news.view.SwipeGestureListener;
import com.weltadex.news.view.adapter.ArticlePageAdapter;

public class ReaderFragment extends AbstractArticleFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
		SwipeGestureListener, FlipViewController.ViewFlipListener {

	private static final String STATE_ARTICLE_ID = "articleId";
	private static final String STATE_PUBLICATION_DATE = "publicationDate";
	private static final String STATE_FEED_TITLE = "feedTitle";
	private static final String STATE_FEED_IMAGE = "feedImage";
	private static final String STATE_LINK = "link";

	/**
	 * A one-row cursor with the adapter's projection. It replaces the loader's cursor on reset, so
	 * the adapter no longer holds the released one.
	 */
	private static final MatrixCursor EMPTY_CURSOR;
	static {
		EMPTY_CURSOR = new MatrixCursor(ArticlePageAdapter.PROJECTION, 1);
		EMPTY_CURSOR.addRow(new Object[] {0, "content", 1});
	}

	private String articleId;
	private String publicationDate;
	private String feedTitle;
	private String feedImage;
	private View closeButton;
	
	private FlipViewController flipView;
	private ArticlePageAdapter flipAdapter;
	private String link;
	
    /**
     * The setters must run before onCreate, because the adapter built there reads the title,
     * image, date and link, and the loader reads the article id.
     */
    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setPublicationDate(String publicationDate) {
        this.publicationDate = publicationDate;
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    public void setFeedImage(String feedImage) {
        this.feedImage = feedImage;
    }

    public void setLink(String link) {
        this.link = link;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    Analytics.getInstance().trackView(Analytics.VIEWTYPE.READER, getActivity());

		// After recreation, the saved values replace whatever the setters left.
		if (savedInstanceState != null) {
			articleId = savedInstanceState.getString(STATE_ARTICLE_ID);
			publicationDate = savedInstanceState.getString(STATE_PUBLICATION_DATE);
			feedTitle = savedInstanceState.getString(STATE_FEED_TITLE);
			feedImage = savedInstanceState.getString(STATE_FEED_IMAGE);
			link = savedInstanceState.getString(STATE_LINK);
		}

		// This fragment is passed to the adapter as click listener only when a link is set;
		// otherwise null is passed.
		flipAdapter = new ArticlePageAdapter(getActivity(), link != null ? this : null, feedTitle, feedImage, publicationDate);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.reader_fragment, container, false);
		
		closeButton = rootView.findViewById(R.id.close);
		closeButton.setOnClickListener(this);

		// The flip view is created in code and inserted at index 0, so it is drawn beneath the
		// close button from the layout.
		flipView = new FlipViewController(getActivity(), 1);
		
		// RGB_565 animation bitmaps have no alpha and use half the memory of ARGB_8888.
		flipView.setAnimationBitmapFormat(Bitmap.Config.RGB_565);
		flipView.setAdapter(flipAdapter);
		flipView.setOverFlipEnabled(true);
		flipView.setOnViewFlipListener(this);
		// Swipes go to onSwipeUp and onSwipeDown; onTouch below consumes nothing.
		flipView.setOnTouchListener(new SwipeDetector(getActivity(), this));
		rootView.addView(flipView, 0);
		
		return rootView;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader 0 starts once the activity exists; onCreateLoader needs articleId set by then.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_ARTICLE_ID, articleId);
		outState.putString(STATE_PUBLICATION_DATE, publicationDate);
		outState.putString(STATE_FEED_TITLE, feedTitle);
		outState.putString(STATE_FEED_IMAGE, feedImage);
		outState.putString(STATE_LINK, link);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		if (articleId != null) {
			Uri uri = NewsContentProvider.getUri(getActivity(), "pages");
			loader = new CursorLoader(getActivity(), uri, ArticlePageAdapter.PROJECTION, "p_article_id = ?", new String[] { articleId }, null);
		}
		return loader;
	}

	@Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An article with no pages closes the host activity. Otherwise tracking is set up with the
		// page count and page 0 is recorded before the cursor is swapped in and the ad is
		// prepared.
		if (data.getCount() == 0) {
			getActivity().finish();
		} else {
		    Analytics.getInstance().initReader("Swipe", data.getCount());
            Analytics.getInstance().readPage(0);
		    IOLFacade.logIOLEvent(getActivity(), APIConstants.IOLViewType.Reader);
		    GAFacade.trackScreenForCurrentArticle(getActivity(), GAFacade.Screen.Reader);
			flipAdapter.swapCursor(data);
			flipAdapter.initAd();
		}
	}
	
	@Override public void onLoaderReset(Loader<Cursor> loader) {
		// Swapping in EMPTY_CURSOR gives the adapter one row to show instead of none.
		flipAdapter.swapCursor(EMPTY_CURSOR);
	}

	@Override public void onClick(View v) {
		if (v.getId() == R.id.close) {
			getActivity().finish();
		}

		// This check is separate from the close check. A link tap replaces the content area with a
		// browser fragment that shows the link under the feed title.
		if (v.getId() == R.id.link) {
			BrowserFragment fragment = new BrowserFragment();
			fragment.setHeaderVisible(true);
			fragment.setLink(link);
			fragment.setTitle(feedTitle);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, fragment, "content")
                    .commit();
		}
	}
	
	/**
	 * Returning false leaves every touch unconsumed.
	 */
	@Override public boolean onTouch(View view, MotionEvent motionEvent) {
		return false;
	}

	@Override public void onSwipeUp() {
		// close reader
		getActivity().finish();
	}

	/**
	 * A swipe down is ignored.
	 */
	@Override public void onSwipeDown() {
	}
	
	@Override public void onResume() {
		super.onResume();
		flipView.onResume();
		// The adapter may have no ad view, so it is checked before each lifecycle call.
		if (flipAdapter.getAdView() != null) {
			flipAdapter.getAdView().onResume();
		}
	}

	@Override public void onPause() {
		super.onPause();
		flipView.onPause();
		if (flipAdapter.getAdView() != null) {
			flipAdapter.getAdView().onPause();
		}
	}

	@Override public void onViewFlipped(View view, int position) {
		// An over-flip at any position other than 0 closes the reader. An ad page hides the close
		// button and tracks the ad. Any other page shows the button and tracks that page.
		if (flipView.isOverFlipped() && position != 0) {
			// last article - close reader
			getActivity().finish();
		} else if(flipAdapter.isAdView(position)) {
			// getting to ad view
			closeButton.setVisibility(View.GONE);
			AdView adView = flipAdapter.getAdView();
			if(adView != null) {
			    Analytics.getInstance().adTrack(adView.getAdservertype());
                GAFacade.trackScreenForCurrentCategory(flipView.getContext(), GAFacade.Screen.Ad);
				adView.track();
			}
		} else {
			closeButton.setVisibility(View.VISIBLE);
            Analytics.getInstance().readPage(position);
		    IOLFacade.logIOLEvent(getActivity(), APIConstants.IOLViewType.Reader);
		    GAFacade.trackScreenForCurrentArticle(getActivity(), GAFacade.Screen.Reader);
		}
	}
}
