/*
 * Turns a cursor of pre-paginated HTML article pages into full-screen reader pages, and can splice
 * one ad view into the page sequence. The constructor derives margins and text size from the
 * display metrics. newView inflates the reader layout and fills a PageHolder. bindView strips the
 * HTML wrapper, pulls out author, background colour and footer, chooses the first-page or normal
 * header, and tunes line spacing so the text fits the screen. initAd starts an ad prefetch. On
 * success the callback sets adViewPosition one past the furthest page shown so far, and getCount,
 * getItem, getItemId and getView then shift every later position by one; swapCursor discards the
 * ad.
 */
package com.weltadex.news.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.weltadex.news.R;
import com.weltadex.news.ad.AdAdapter;
import com.weltadex.news.ad.AdView;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.BaseNewsClientTask;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.BrowserActivity;

public class ArticlePageAdapter extends ImageLoaderCursorAdapter {
	private static final String LOG_TAG = ArticlePageAdapter.class.getSimpleName();
	
	/**
	 * The column order must match COL_CONTENT (1) and COL_PAGE_NUMBER (2), which bindView reads by
	 * index.
	 */
	public static final String[] PROJECTION = new String[] {"_id", // _id is mandatory when cursor adapter used
		"p_content", "p_number" };
	
    private final static int COL_CONTENT = 1;
    private final static int COL_PAGE_NUMBER = 2;

    private Context context;
    
    /**
     * Attached to the link view in newView; a null listener also keeps the link hidden in
     * bindView.
     */
    private View.OnClickListener onClickListener;
    
    private String publisherName;
    private String publisherIcon;
    private String publicationDate;

    private final int defaultMarginTop;
    private final int defaultMarginBottom;
    private final int beginMarginTop;
    
    private final int defaultMarginX;
    
    /**
     * Text size in pixels, applied with COMPLEX_UNIT_PX in newView.
     */
    private final float textSize;
    
    private final DisplayMetrics metrics;
    
    private float lineSpacingMult;
    
    /**
     * adViewPosition 0 means no ad slot; a placed ad is at maxPosition + 1, so it is at least 1.
     * maxPosition is the highest position getView has been asked for.
     */
    private AdView adView;
    private int adViewPosition;
    private int maxPosition;
    
    /**
     * A page view that arrived as convertView while the ad slot was being drawn, kept so it can be
     * handed back for a page position later.
     */
    private View bufferedView;
    
    public ArticlePageAdapter(Context context, View.OnClickListener onClickListener, String publisherName, String publisherIcon, 
    		String publicationDate) {
    	super(context);
    	
    	adViewPosition = 0;
    	maxPosition = 0;
    	
    	this.onClickListener = onClickListener;
    	
 		this.publisherName = publisherName;
 		this.publisherIcon = publisherIcon;
 		this.publicationDate = publicationDate;
 		
 		metrics = UiUtils.getDisplayMetrics(context);

 		Resources r = context.getResources();
 		// Space above the text: small icon, two small margins and 3dp converted to pixels with the
 		// density.
 		defaultMarginTop = r.getDimensionPixelSize(R.dimen.iconSizeS) + r.getDimensionPixelSize(R.dimen.marginXS)*2 + (int)(3 * metrics.density);
 		defaultMarginBottom = r.getDimensionPixelSize(R.dimen.marginXS)*2 + r.getDimensionPixelSize(R.dimen.textSizeS);
 		
 		// Extra top space on the first page, 94/320 of the screen width; a 1080px-wide screen
 		// gives 101520/320 = 317px.
 		beginMarginTop = metrics.widthPixels*94/320; 
 		
 		defaultMarginX = r.getDimensionPixelSize(R.dimen.margin);

 		// Wider screens get slightly smaller text. For 1080x1920 the ratio is 0.5625, which is
 		// below 0.61, so textSize = 1080/20 + 1 = 55px. A ratio above 0.9 gives width/20 - 2.
 		float normalAspectRatio = (float)metrics.widthPixels / metrics.heightPixels;
        if (normalAspectRatio > 0.9) {
        	textSize = metrics.widthPixels / 20f - 2f;
        } else if (normalAspectRatio > 0.7) {
        	textSize = metrics.widthPixels / 20f - 1f;
        } else if (normalAspectRatio < 0.61) {
        	textSize = metrics.widthPixels / 20f + 1f;
        } else {
        	textSize = metrics.widthPixels / 20f;
        }
    	
        this.context = context;
        
        Log.d(LOG_TAG, "textSize=" + textSize);
    }
    
    /**
     * The ad belongs to the old set of pages, so it is destroyed and adViewPosition reset, letting
     * positions map straight onto the new cursor.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
		if (adView != null) {
			adView.onDestroy();
			adView = null;
			adViewPosition = 0;
		}
    	return super.swapCursor(cursor);
    }
    
    /**
     * Runs only when no ad exists, there are at least three pages and the network is active. The
     * ad is not shown yet; adViewPosition stays 0 until the prefetch callback places it.
     */
    public void initAd() {
		Log.d(LOG_TAG, "initAd()");
    	if (adView == null && super.getCount() >= 3) {
    		if (BaseNewsClientTask.isNetworkActive(context)) {
        		AppSettings appSettings = AppSettings.getIntance(context);
        		AdAdapter adAdapter = AdAdapter.create(appSettings.getAdSettings(), "", "");
        		
				Log.d(LOG_TAG, adAdapter.toString());
    			adView = adAdapter.createReaderAdView(context);
    			
    			if (adView != null) {
    				adView.setContentListener(new AdView.ContentListener() {
    					
    					// On error the ad is dropped. On success it goes right after the furthest
    					// page the reader has reached, so it appears ahead of them. Example: 5
    					// pages and maxPosition 1 give adViewPosition 2 and a count of 6. If the
    					// reader is already on the last page, no slot is made.
    					@Override
    					public void onPrefetchResponse(AdView adView, boolean isError, String errorMessage) {
    						Log.d(LOG_TAG, "AdView.ContentListener.onPrefetchResponse()");
    						if (isError) {
    							ArticlePageAdapter.this.adView.onDestroy();
    							ArticlePageAdapter.this.adView = null;
    						} else if (maxPosition < ArticlePageAdapter.super.getCount() - 1) {
    							adViewPosition = maxPosition + 1;
    							ArticlePageAdapter.this.notifyDataSetChanged();
    						}
    					}
    					
    					@Override
							public void onLoad(AdView adView) {
								Log.d(LOG_TAG, "AdView.ContentListener.onLoad()");
								// The ad is resumed once its content has loaded.
								adView.onResume();
    					}
    				});
    				
					Log.d(LOG_TAG, "prefetch()");
			
    				if (adView != null) {
    					adView.prefetch();

    					// Fetch tracking is sent only when the tenant settings ask for it.
    					if (appSettings.getTenant().isTrackAdFetch()) {
    						Analytics.getInstance().adFetch(adView.getAdservertype());
    						GAFacade.trackScreenForCurrentCategory(mContext, GAFacade.Screen.AdFetch);
    					}
    				}
    			}
    		}
    	}
    }
    
    public AdView getAdView() {
		return adView;
    }

    /**
     * The extra slot counts only when an ad has been placed and the cursor has rows.
     */
    @Override
    public int getCount() {
    	int count = super.getCount();
    	if (count > 0 && adViewPosition > 0) {
    		count += 1; // for ad view
    	}
    	return count;
    }
    
    /**
     * Positions before the ad map to the same cursor row, the ad slot has no item, and later
     * positions move back by one. With the ad at 2, position 3 reads row 2.
     */
    @Override
    public Object getItem(int position) {
		if (adViewPosition == 0 || position < adViewPosition) {
			return super.getItem(position);
		} else {
			return adViewPosition == position ? null : super.getItem(position - 1);
		}
    }
    
    /**
     * Uses the same mapping as getItem; the ad slot reports id 0.
     */
    @Override
    public long getItemId(int position) {
		if (adViewPosition == 0 || position < adViewPosition) {
			return super.getItemId(position);
		} else {
			return adViewPosition == position ? 0 : super.getItemId(position - 1);
		}
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(LOG_TAG, "getView(" + position + ")");
		
		// Records how far the reader has paged; the prefetch callback uses this to place the ad.
		if (maxPosition < position) {
			maxPosition = position;
		}
		
		// If the recycled view is a page view, it is kept in bufferedView so it is not lost while
		// the ad view is returned in its place.
		if (adViewPosition > 0 && adViewPosition == position) {
			if (convertView != null && convertView.getTag() instanceof PageHolder) {
				bufferedView = convertView;
			}
			
			return adView.getView();
		} else {
			// A recycled view without a PageHolder tag is the ad view, and bindView would fail
			// casting its tag. It is swapped for bufferedView, which may be null.
			if (convertView != null && !(convertView.getTag() instanceof PageHolder)) {
				Log.d(LOG_TAG, "convertView set to null");
				convertView = bufferedView;
			}
			
			if (adViewPosition == 0 || position < adViewPosition) {
				return super.getView(position, convertView, parent);
			} else {
				return position > adViewPosition ? super.getView(position - 1, convertView, parent) : null;
			}
		}
    }
    
    public boolean isAdView(int position) {
		return adViewPosition > 0 && position == adViewPosition;
    }
    
    /**
     * Cached views of one reader page. Its presence as the tag is also how getView tells page
     * views from the ad view.
     */
    private static final class PageHolder {
    	View background;
        ImageView begin;
        NetworkImageView beginPublisherIcon;
        TextView beginPublisherName;
        TextView beginAuthor;
        TextView beginTime;
        TextView publisherName;
        NetworkImageView publisherIcon;
        View hr;
        TextView text;
        TextView page;
        ImageView end;
        NetworkImageView endPublisherIcon;
        TextView endText;
        TextView link;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	Log.d(LOG_TAG, "newView()");
        final View view = LayoutInflater.from(context).inflate(R.layout.reader, parent, false);
        
        // Height of the begin and end images, 47/160 of the screen width. This equals
        // beginMarginTop's 94/320, so the first page's extra top margin matches the image height
        // (317px on a 1080px-wide screen).
        int beginHeight = UiUtils.getDisplayMetrics(context).widthPixels*47/160;
        
        PageHolder holder = new PageHolder();
        holder.background = view.findViewById(R.id.background);
        holder.begin = (ImageView)view.findViewById(R.id.begin);
        ViewGroup.LayoutParams params = holder.begin.getLayoutParams();
        params.height = beginHeight;
        holder.begin.setLayoutParams(params);
        
        holder.beginPublisherIcon = (NetworkImageView)view.findViewById(R.id.beginPublisherIcon);
        // Publisher icon, name and date are the same for the whole adapter, so they are set once
        // per inflated view rather than in bindView.
        holder.beginPublisherIcon.setImageUrl(publisherIcon, getImageLoader());
        holder.beginPublisherName = FontUtils.findBoldTextView(view, R.id.beginPublisherName);
        holder.beginPublisherName.setText(publisherName);
        holder.beginAuthor = FontUtils.findNormalTextView(view, R.id.beginAuthor);
        holder.beginTime = FontUtils.findNormalTextView(view, R.id.beginTime);
        holder.beginTime.setText(publicationDate);
        
        holder.publisherName = FontUtils.findNormalTextView(view, R.id.publisherName);
	    holder.publisherName.setText(publisherName);
	    holder.publisherIcon = (NetworkImageView)view.findViewById(R.id.publisherIcon);
	    holder.publisherIcon.setImageUrl(publisherIcon, getImageLoader());
        holder.hr = view.findViewById(R.id.hr);
        
        holder.text = FontUtils.findNormalTextView(view, R.id.text);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Recomputes the shared lineSpacingMult from the line height at the chosen text size;
        // bindView starts from this value.
        setLineSpacingMult(metrics.heightPixels - defaultMarginBottom - defaultMarginTop, holder.text.getLineHeight());
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());
        
        holder.page = FontUtils.findNormalTextView(view, R.id.page);

        holder.end = (ImageView)view.findViewById(R.id.end);
        params = holder.end.getLayoutParams();
        params.height = beginHeight;
        holder.end.setLayoutParams(params);
        holder.endPublisherIcon = (NetworkImageView)view.findViewById(R.id.endPublisherIcon);
        holder.endPublisherIcon.setImageUrl(publisherIcon, getImageLoader());
        holder.endText = FontUtils.findNormalTextView(view, R.id.endText);
        holder.endText.setText(String.format(context.getResources().getString(R.string.poweredBy), publisherName));
        
        holder.link = FontUtils.findNormalTextView(view, R.id.link);
        holder.link.setOnClickListener(onClickListener);
        
        view.setTag(holder);
        return view;
    }
    
    /**
     * Picks the multiplier that fits 19 lines into the text area. Example: a 1700px area and 80px
     * lines give 1700 / 1520 ≈ 1.118. The result is clamped to 1.0–1.2.
     */
    private void setLineSpacingMult(float textViewHeight, float lineHeight) {
    	// spacing needed to fit 19 lines into the text area
    	lineSpacingMult = textViewHeight / (19f * lineHeight);
        if (lineSpacingMult < 1f) {
        	lineSpacingMult = 1f; // min spacing
        } else if (lineSpacingMult > 1.2f) {
        	lineSpacingMult = 1.2f; // max spacing
        }
        
        Log.d(LOG_TAG, "lineSpacingMult=" + lineSpacingMult);
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	Log.d(LOG_TAG, "bindView(...)");

    	// getView never passes the ad view here, so the tag is always a PageHolder.
    	PageHolder holder = (PageHolder)view.getTag();

    	String content = cursor.getString(COL_CONTENT);
    	
        // The begin image marker shows that this content is the start of the article.
        int beginIndex = content.indexOf("reader_begin.png");
        boolean isBegin = beginIndex >= 0;
        
        int endIndex;
        String author = null;
        int backgroundColor;
        
        final String closeDivTag = "</div>";
        // Everything up to the first closing div is the wrapper tag carrying the author and
        // background style. It is parsed, then removed from the content.
        endIndex = content.indexOf(closeDivTag);
        if (endIndex >= 0) {
            String tag = content.substring(0, endIndex);
            content = content.substring(endIndex + closeDivTag.length());
            
            author = getAuthor(tag);
            backgroundColor = getBackgroundColor(tag);
            holder.background.setBackgroundColor(backgroundColor);
        }
        
    	final String closeDivOpenDiv = "</div><div";
        // Drops the trailing part from the last "</div><div" onward.
        endIndex = content.lastIndexOf(closeDivOpenDiv);
        if (endIndex >= 0) {
            content = content.substring(0, endIndex);
        }
       
        final String h1Tag = "<h1";
        // Discards anything before the first h1 heading.
        int startIndex = content.indexOf(h1Tag);
        if (startIndex >= 0) {
            content = content.substring(startIndex);
        }
        
        // The last relative-positioned div is the end-of-article footer. The publisher name is
        // taken from between the "<br/><br/>" after it and the next "</div>", and shown in
        // endText. The footer is then cut from the content and the end views are shown; without it
        // they are hidden.
        final String lineDivOpenTag = "<div style=\"position:relative;";
        endIndex = content.lastIndexOf(lineDivOpenTag);
        int visibility;
        // This local variable shadows the field of the same name; the link browser in
        // makeLinkClickable still uses the field.
        String publisherName = null;
        if (endIndex >= 0) {
        	final String twoBRTag = "<br/><br/>";
            startIndex = content.indexOf(twoBRTag, endIndex);
            if (startIndex > 0) {
            	startIndex += twoBRTag.length();
            	
            	final String divCloseTag = "</div>";
            	int closeIndex = content.indexOf(divCloseTag, startIndex);
            	if (closeIndex > 0) {
            		publisherName = content.substring(startIndex, closeIndex);
            		publisherName = String.format(context.getResources().getString(R.string.poweredBy), publisherName);
            		holder.endText.setText(publisherName);
            	}
            }
        	
            content = content.substring(0, endIndex);
            
            visibility = View.VISIBLE;

           endIndex = content.lastIndexOf(twoBRTag);
        } else {
        	visibility = View.GONE;
        }
        
        CharSequence text = UiUtils.fromHtml(content);
        int length = text.length();
        // Trailing whitespace left by the HTML conversion is trimmed so it does not add empty
        // lines to the height measured below.
        while(length > 0 && Character.isWhitespace(text.charAt(length - 1))) {
            length--;
        }
        text = text.subSequence(0, length);
       
        // Top space starts at defaultMarginBottom. The first page adds beginMarginTop; other pages
        // add defaultMarginBottom again, giving twice that value.
        int marginTop = defaultMarginBottom;
        // Stored page numbers start at 0; the display starts at 1.
        int pageNumber = cursor.getInt(COL_PAGE_NUMBER) + 1;
        if (pageNumber == 1 && isBegin) {
        	holder.begin.setVisibility(View.VISIBLE);
        	marginTop += beginMarginTop;
        	
        	holder.beginPublisherIcon.setVisibility(View.VISIBLE);
        	holder.beginPublisherName.setVisibility(View.VISIBLE);
        	if (author != null) {
        		holder.beginAuthor.setText(UiUtils.fromHtml(author));
        		holder.beginAuthor.setVisibility(View.VISIBLE);
        	} else {
        		holder.beginAuthor.setVisibility(View.GONE);
        	}
        	holder.beginTime.setVisibility(View.VISIBLE);
        	
        	holder.publisherName.setVisibility(View.GONE);
        	holder.publisherIcon.setVisibility(View.GONE);
        	holder.hr.setVisibility(View.GONE);
        } else {
        	holder.begin.setVisibility(View.GONE);
        	holder.beginPublisherIcon.setVisibility(View.GONE);
        	holder.beginPublisherName.setVisibility(View.GONE);
        	holder.beginAuthor.setVisibility(View.GONE);
        	holder.beginTime.setVisibility(View.GONE);
        	
        	holder.publisherName.setVisibility(View.VISIBLE);
    	    holder.publisherIcon.setVisibility(View.VISIBLE);
            holder.hr.setVisibility(View.VISIBLE);
            
            marginTop += defaultMarginBottom;
        }
        
        holder.end.setVisibility(visibility);
        holder.endText.setVisibility(visibility);
        holder.endPublisherIcon.setVisibility(visibility);
        
        // The link is shown only on the last page and only when a listener was given.
        if (onClickListener != null && cursor.isLast()) {
	        holder.link.setVisibility(View.VISIBLE);
        } else {
	        holder.link.setVisibility(View.GONE);
        }
        
        final boolean includePadding= false;
        // Lays the text out at the usable width with the current multiplier, to find how much
        // vertical space is left on the screen.
        StaticLayout staticLayout = new StaticLayout(text, holder.text.getPaint(), metrics.widthPixels - defaultMarginX*2, Layout.Alignment.ALIGN_NORMAL,
        		lineSpacingMult, 0f, includePadding);
        int remainder = metrics.heightPixels - marginTop - staticLayout.getHeight();
        
        // If the text overflows by more than two lines the multiplier drops by 0.2, by less it
        // drops by 0.1, otherwise it is kept. Example: 80px lines and remainder -200 is below
        // -160, so 0.2 is removed. Because the multiplier is at least 1, the result is at least
        // 0.8.
        if (remainder < holder.text.getLineHeight() * (-2)) {
        	holder.text.setLineSpacing(0f, lineSpacingMult - 0.2f);
        } else if (remainder < 0) {
        	holder.text.setLineSpacing(0f, lineSpacingMult - 0.1f);
        } else {
        	holder.text.setLineSpacing(0f, lineSpacingMult);
        }

        // Each URLSpan is replaced with a ClickableSpan; the LinkMovementMethod set in newView
        // makes those taps work.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(text); 
        URLSpan[] urls = strBuilder.getSpans(0, text.length(), URLSpan.class);
           
        for(URLSpan span : urls) {
           makeLinkClickable(strBuilder, span);
        }
        
        holder.text.setText(strBuilder);

        String pageNumberText = context.getResources().getString(R.string.page_num);
        holder.page.setText(String.format(pageNumberText, pageNumber, cursor.getCount()));
    }
    
    protected void setTextViewHTML(TextView text, CharSequence html)
    {}
    
    /**
     * The new span reuses the original range and flags. The URLSpan is then removed so the new
     * span is the only clickable span on that text.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {

            @Override
            public void onClick(View view) {

                // Opens the link in the in-app browser, with the adapter's publisher name as
                // header and the animations it should use.
                Intent browserIntent=new Intent(context,BrowserActivity.class);
                browserIntent.putExtra("link", span.getURL());
                browserIntent.putExtra("header", publisherName);
                browserIntent.putExtra("enterAnim", R.anim.up_enter);
                browserIntent.putExtra("exitAnim", R.anim.up_exit);
                context.startActivity(browserIntent);

                // Only an Activity can override its transition animation.
                if (context instanceof Activity) {
                    ((Activity)context).overridePendingTransition(R.anim.down_enter, R.anim.down_exit);
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }
    
    /**
     * Returns the text after the last `">` and before the first `<br` that follows. Example: `<div
     * class="a">By Staff<br/>` gives "By Staff". It returns null when `">` is missing or before
     * index 2, or when `<br` is missing or comes right away, which would leave an empty author.
     */
    private String getAuthor(String openDivTag) {
    	String author = null;
    	
    	final String quoteClose = "\">";
    	final String mark = "<br";
    	
    	int index = openDivTag.lastIndexOf(quoteClose);
        if (index >= 2) {
            author = openDivTag.substring(index + quoteClose.length());
            index = author.indexOf(mark);
            if (index >= 1) {
                author = author.substring(0, index);
            } else {
            	author = null;
            }
        }
        
        return author;
    }
    
    /**
     * Parses the text between "background-color:" and the next ";". Example:
     * "background-color:#f0f0f0;" passes "#f0f0f0" to parseColor. If the key is missing or the
     * value cannot be parsed, for example because of a leading space, the result is white.
     */
    private int getBackgroundColor(String openDivTag) {
    	int color = Color.WHITE;
    	
    	final String background = "background-color:";
    	int startIndex = openDivTag.indexOf(background);
       	int endIndex = openDivTag.indexOf(";", startIndex);
       	if (startIndex >= 0 && endIndex >= startIndex + background.length()) {
       		try {
       			color = Color.parseColor(openDivTag.substring(startIndex + background.length(), endIndex));
       		} catch(IllegalArgumentException iae) {
       			Log.d(LOG_TAG, "Cannot extract background color:" + openDivTag);
       		}
       	}
       	
    	return color;
    }
}
