/*
 * Robolectric tests of ReaderActivity and ArticlePageAdapter. Article pages are inserted through
 * NewsContentProvider, the reader is started with intent extras, and swipes on the flip view check
 * the page counter, the begin and end sections, closing, link handling and an ad page placed
 * between pages. Each test runs an AdServer whose URL is stored in AppSettings; stopServer leaves
 * ad loading without a working server. The adapter tests build ArticlePageAdapter straight from a
 * MatrixCursor to check where the ad sits and how item ids shift around it.
 */
package com.weltadex.news;

import static com.weltadex.news.TestSupport.drag;
import static com.weltadex.news.TestSupport.logged;
import static com.weltadex.news.TestSupport.text;
import static com.weltadex.news.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltadex.news.ad.JsonAdView;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.view.BrowserActivity;
import com.weltadex.news.view.ReaderActivity;
import com.weltadex.news.view.adapter.ArticlePageAdapter;
import com.weltadex.news.view.fragment.BrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	
	/**
	 * The reader is expected to take this header apart: the background colour becomes the page
	 * background (0xFFFFEEDD) and the text before the first break becomes the author.
	 */
	private static final String HEAD = "<div style=\"background-color:#FFEEDD;\">By Jane Doe<br/>Berlin</div>";
	private static final String LINK = "https://example.com/article";
	
	private Application app;
	private AdServer server;
	
	@Before
	public void setUp() throws Exception {
		// logged() searches every entry for a tag, so entries left from an earlier test could
		// satisfy a wait too early.
		ShadowLog.clear();
		app = RuntimeEnvironment.getApplication();
		server = new AdServer(0);
		// Points the app's ad requests at this test server.
		AppSettings.getIntance(app).setAdServer(server.getUrl());
	}
	
	@After
	public void tearDown() {
		server.stop();
	}
	
	/**
	 * Stops the server and stores its URL again, so later ad requests go to a server that no
	 * longer answers and the ad fails to load.
	 */
	private void stopServer() {
		server.stop();
		AppSettings.getIntance(app).setAdServer(server.getUrl());
	}
	
	/**
	 * Builds the HTML of page number (counted from 0) out of count pages. Only the first page gets
	 * the begin image, which the tests expect to show the begin section; only the last gets the
	 * footer whose last line is expected as "powered by Publisher". For example page(0, 1) carries
	 * both.
	 */
	private static String page(int number, int count) {
		return HEAD + (number == 0 ? "<img src=\"reader_begin.png\"/>" : "") + "<p>lead</p><h1>Title</h1><p>Page " + (number + 1)
				+ " with <a href=\"https://example.com/more\">a link</a>.</p>"
				+ (number == count - 1 ? "<div style=\"position:relative;top:0\">Footer<br/><br/>Publisher</div>" : "");
	}
	
	/**
	 * One provider row per page, with p_number set to the page's index in the array.
	 */
	private void insert(String articleId, String... pages) {
		for (int i = 0; i < pages.length; i++) {
			ContentValues values = new ContentValues();
			values.put("p_article_id", articleId);
			values.put("p_content", pages[i]);
			values.put("p_number", i);
			app.getContentResolver().insert(NewsContentProvider.getUri(app, "pages"), values);
		}
	}
	
	/**
	 * setup() drives the activity through its lifecycle; the wait ends once pages are in the flip
	 * view or the activity has finished itself, as it does for an article with no pages.
	 */
	private ReaderActivity start(String articleId, String link) throws Exception {
		Intent intent = new Intent(app, ReaderActivity.class).putExtra("articleId", articleId).putExtra("publicationDate", "12.12.2026 10:00")
				.putExtra("feedTitle", "Weltadex").putExtra("link", link);
		ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		waitFor(() -> activity.isFinishing() || flipView(activity).getChildCount() > 0);
		return activity;
	}
	
	private ReaderActivity startArticle(String articleId, int pages, String link) throws Exception {
		String[] contents = new String[pages];
		for (int i = 0; i < pages; i++) {
			contents[i] = page(i, pages);
		}
		insert(articleId, contents);
		return start(articleId, link);
	}
	
	/**
	 * Finds the flip view as the first child of the close button's parent, so this depends on the
	 * reader layout keeping that order.
	 */
	private static ViewGroup flipView(ReaderActivity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.close).getParent()).getChildAt(0);
	}
	
	/**
	 * Child 0 of the flip view is the page being shown, as the counter checks after each swipe
	 * rely on.
	 */
	private static View shown(ReaderActivity activity) {
		return flipView(activity).getChildAt(0);
	}
	
	/**
	 * A 200 pixel right-to-left drag, which turns to the next page.
	 */
	private static void next(ReaderActivity activity) {
		drag(flipView(activity), 250, 200, 50, 200);
	}
	
	@Test
	public void readsAnArticlePageByPage() throws Exception {
		// With the server stopped no ad page is placed, so each swipe below lands on the next
		// article page.
		stopServer();
		ReaderActivity activity = startArticle("a1", 4, LINK);
		View page = shown(activity);
		assertEquals("1/4", text(page, R.id.page));
		assertEquals(View.VISIBLE, page.findViewById(R.id.begin).getVisibility());
		assertEquals("Weltadex", text(page, R.id.beginPublisherName));
		assertEquals("By Jane Doe", text(page, R.id.beginAuthor));
		assertEquals("12.12.2026 10:00", text(page, R.id.beginTime));
		assertEquals(0xFFFFEEDD, ((ColorDrawable) page.findViewById(R.id.background).getBackground()).getColor());
		assertTrue(text(page, R.id.text).startsWith("Title"));
		assertEquals(View.GONE, page.findViewById(R.id.endText).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.link).getVisibility());
		for (int i = 2; i <= 4; i++) {
			next(activity);
			assertEquals(i + "/4", text(shown(activity), R.id.page));
		}
		page = shown(activity);
		assertEquals(View.GONE, page.findViewById(R.id.begin).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.hr).getVisibility());
		assertEquals("Weltadex", text(page, R.id.publisherName));
		assertEquals("powered by Publisher", text(page, R.id.endText));
		assertEquals(View.VISIBLE, page.findViewById(R.id.endText).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.link).getVisibility());
		assertFalse(activity.isFinishing());
		// A swipe past the last page closes the reader.
		next(activity);
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void closeButtonSwipeUpAndAnEmptyArticleCloseTheReader() throws Exception {
		ReaderActivity activity = startArticle("c1", 2, null);
		activity.findViewById(R.id.close).performClick();
		assertTrue(activity.isFinishing());
		
		activity = startArticle("c2", 2, null);
		// A 300 pixel upward drag is expected to close the reader.
		drag(flipView(activity), 160, 400, 160, 100);
		assertTrue(activity.isFinishing());
		
		// Article "none" has no rows, so the reader finishes itself.
		assertTrue(start("none", null).isFinishing());
	}
	
	@Test
	public void flippingBackToTheFirstPageKeepsTheReaderOpen() throws Exception {
		ReaderActivity activity = startArticle("b1", 2, null);
		View close = activity.findViewById(R.id.close);
		next(activity);
		// A left-to-right drag goes back; a second one on page 1 must neither close the reader nor
		// hide the close button.
		drag(flipView(activity), 50, 200, 250, 200);
		assertEquals("1/2", text(shown(activity), R.id.page));
		assertEquals(View.VISIBLE, close.getVisibility());
		drag(flipView(activity), 50, 200, 250, 200);
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, close.getVisibility());
	}
	
	@Test
	public void pageWithoutAuthorColourOrBeginImage() throws Exception {
		// The colour "nonsense" cannot be used, so a white background is expected; there is no
		// begin image, no footer and no link, so the begin, author, end and link views stay
		// hidden.
		insert("p1", "<div style=\"background-color:nonsense;\">No author</div><h1>Plain</h1><p>text</p>");
		View page = shown(start("p1", null));
		assertEquals(View.GONE, page.findViewById(R.id.beginAuthor).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.begin).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.publisherName).getVisibility());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) page.findViewById(R.id.background).getBackground()).getColor());
		assertEquals(View.GONE, page.findViewById(R.id.end).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.link).getVisibility());
		assertEquals("1/1", text(page, R.id.page));
	}
	
	@Test
	public void linksOpenTheBrowser() throws Exception {
		ReaderActivity activity = startArticle("l1", 1, LINK);
		TextView text = shown(activity).findViewById(R.id.text);
		Spanned spanned = (Spanned) text.getText();
		// The first clickable span is the inline "a link" anchor; clicking it is expected to start
		// BrowserActivity loading that href with the feed title as its title.
		spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		assertEquals("Weltadex", text(browser.getWindow().getDecorView(), R.id.title));
		assertEquals("https://example.com/more", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
		
		// The link button instead opens a BrowserFragment tagged "content" inside the reader;
		// idling the looper lets the fragment transaction run before the lookup.
		shown(activity).findViewById(R.id.link).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("content");
		assertTrue(fragment instanceof BrowserFragment);
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.header).getVisibility());
		assertEquals("Weltadex", text(fragment.getView(), R.id.title));
		assertEquals(LINK, shadowOf((WebView) fragment.getView().findViewById(R.id.webView)).getLastLoadedUrl());
	}
	
	@Test
	public void readerAdComesAfterThePageSeenAndIsTracked() throws Exception {
		ReaderActivity activity = startArticle("ad1", 4, null);
		// The adapter logs onLoad once its ad has loaded; without this wait the swipe could pass
		// before the ad exists.
		waitFor(() -> logged("ArticlePageAdapter", "onLoad"));
		View close = activity.findViewById(R.id.close);
		// The ad follows page 1, which has been seen, and the close button is hidden while it is
		// shown.
		next(activity);
		assertTrue(shown(activity) instanceof JsonAdView);
		assertEquals(View.GONE, close.getVisibility());
		waitFor(() -> server.getRequests().contains("/track?ad=adreader"));
		// Swiping past the ad brings back the article at page 2 and the close button.
		next(activity);
		assertEquals("2/4", text(shown(activity), R.id.page));
		assertEquals(View.VISIBLE, close.getVisibility());
	}
	
	/**
	 * Builds an adapter over a cursor with ids 10 + i and renders pages 0 to seen before initAd,
	 * so those pages count as seen when the ad is placed.
	 */
	private ArticlePageAdapter adapter(int pages, int seen) {
		MatrixCursor cursor = new MatrixCursor(ArticlePageAdapter.PROJECTION);
		for (int i = 0; i < pages; i++) {
			cursor.addRow(new Object[] { 10 + i, page(i, pages), i });
		}
		ArticlePageAdapter adapter = new ArticlePageAdapter(Robolectric.setupActivity(ReaderActivity.class), null, "P", null, "");
		adapter.swapCursor(cursor);
		for (int i = 0; i <= seen; i++) {
			adapter.getView(i, null, new FrameLayout(app));
		}
		adapter.initAd();
		return adapter;
	}
	
	@Test
	public void adPositions() throws Exception {
		// Pages 0 to 2 are seen, so the ad takes position 3 and the count grows to 5; item ids
		// shift past it: position 2 gives 12, the ad 0, position 4 the fourth page's 13.
		ArticlePageAdapter adapter = adapter(4, 2);
		waitFor(() -> logged("ArticlePageAdapter", "onLoad"));
		assertEquals(5, adapter.getCount());
		assertFalse(adapter.isAdView(2));
		assertTrue(adapter.isAdView(3));
		assertNull(adapter.getItem(3));
		assertEquals(0, adapter.getItemId(3));
		assertEquals(12, adapter.getItemId(2));
		assertEquals(13, adapter.getItemId(4));
		
		// With two pages and only the first seen, no ad view is created and the count stays at 2.
		adapter = adapter(2, 0);
		assertNull(adapter.getAdView());
		assertEquals(2, adapter.getCount());
		assertFalse(adapter.isAdView(0));
	}
	
	@Test
	public void failedAdIsDropped() throws Exception {
		stopServer();
		ArticlePageAdapter adapter = adapter(4, 0);
		// A failed load clears the ad view; the count drops back to 4 and ids are no longer
		// shifted, so position 1 gives 11.
		waitFor(() -> adapter.getAdView() == null);
		assertEquals(4, adapter.getCount());
		assertEquals(11, adapter.getItemId(1));
	}
}
