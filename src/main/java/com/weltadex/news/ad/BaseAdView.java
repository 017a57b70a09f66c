/*
 * Provides the shared base for ad views: a relative layout that takes its background and label
 * colours from the tenant in the app settings, keeps the category, list position and content
 * listener that callers set, and can overlay an advertisement label at its bottom-left corner.
 * Subclasses supply loading, tracking and lifecycle handling, while the defaults here report no
 * popup and make show() do nothing. getView() returns the layout itself, so callers attach this
 * object directly to their own view hierarchy.
 */
package com.weltadex.news.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltadex.news.R;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;

public abstract class BaseAdView extends RelativeLayout implements AdView {
	
	protected int position;
	/**
	 * Never null, because setCategory maps null to the empty string, so subclasses can put it into
	 * requests without a check.
	 */
	protected String category = "";
	protected ContentListener listener;
	
	protected int backgroundColor;
	protected int textColor;
	
	public BaseAdView(Context context) {
		// Reads the app settings singleton so that a subclass built from a plain context still
		// gets the tenant colours.
		this(context, AppSettings.getIntance(context));
	}
	
	public BaseAdView(Context context, AppSettings appSettings) {
		super(context);
		
		Tenant tenant = appSettings.getTenant();
		backgroundColor = tenant.getAdBackgroundColor();
		textColor = tenant.getAdTextColor();
		
		// Applied at once so the tenant's ad background shows before any content loads; a subclass
		// may replace it, as the DFP view does with black.
		setBackgroundColor(backgroundColor);
	}
	
	/**
	 * Puts the Label "Advertisement" on the bottom of the view. 
	 */
	protected void addAdLabel() {
		final Context context = getContext();
		final DisplayMetrics dm = UiUtils.getDisplayMetrics(context);
		
		// shadow
		TextView shadow = new TextView(context);
		// First black shadow copy sits 1 dp right of and 1 dp above the coloured label (margins 6
		// dp left and 2 dp bottom, against the label's 5 dp and 1 dp); at density 2 that is 12 px
		// and 4 px.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.setMargins((int) (6 * dm.density), 0, 0, (int) (2 * dm.density));
		shadow.setTextColor(Color.BLACK);
		shadow.setTypeface(FontUtils.getNormal(context));
		// getDimension already scales the resource for the screen, so the size is applied in raw
		// pixels to avoid scaling it twice.
		shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize));
		shadow.setText(R.string.advertisement);
		addView(shadow, layoutParams);
		
		// Second shadow copy sits 1 dp below the label (bottom margin 0), so the two copies
		// outline the text on opposite sides.
		shadow = new TextView(context);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.setMargins((int) (5 * dm.density), 0, 0, 0);
		shadow.setTextColor(Color.BLACK);
		shadow.setTypeface(FontUtils.getNormal(context));
		shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize));
		shadow.setText(R.string.advertisement);
		addView(shadow, layoutParams);
		
		// color
		TextView label = new TextView(context);
		// The coloured label is added last so it draws above both shadows, because RelativeLayout
		// draws its children in the order they were added.
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.setMargins((int) (5 * dm.density), 0, 0, (int) (1 * dm.density));
		label.setTextColor(textColor);
		label.setTypeface(FontUtils.getNormal(context));
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize));
		label.setText(R.string.advertisement);
		addView(label, layoutParams);
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#getCategory()
	 */
	@Override
	public String getCategory() {
		return category;
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#setCategory(java.lang.String)
	 */
	@Override
	public void setCategory(String category) {
		this.category = category == null ? "" : category;
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#isPopup()
	 */
	@Override
	public boolean isPopup() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#show()
	 */
	@Override
	public void show() {
		
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#getContentListener()
	 */
	@Override
	public ContentListener getContentListener() {
		return listener;
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#setContentListener(com.weltadex.news.ad.AdView.ContentListener)
	 */
	@Override
	public void setContentListener(ContentListener listener) {
		this.listener = listener;
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#getView()
	 */
	@Override
	public View getView() {
		return this;
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#getPosition()
	 */
	@Override
	public int getPosition() {
		return position;
	}
	
	/* (non-Javadoc)
	 * @see com.weltadex.news.ad.AdView#setPosition(int)
	 */
	@Override
	public void setPosition(int position) {
		this.position = position;
	}
	
}
