package com.weltadex.news.view.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that show an article.
 */
public abstract class AbstractArticleFragment extends Fragment {
}
