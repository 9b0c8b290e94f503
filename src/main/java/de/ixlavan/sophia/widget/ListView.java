/*
 * Wraps a platform list in a relative layout, optionally with a bitmap banner above it and title
 * and details text laid over the banner's bottom edge. Without a banner the list fills the whole
 * view inside a plain FrameLayout. setImageBanner swaps in a DecoratedFrame and pins the list
 * container to the bottom. updateListHeight then splits the view's height between banner and list,
 * and a global layout listener reruns it after each layout pass while a banner is shown. Row
 * clicks are turned into the adapter's model item for an OnItemClickListener.
 */
package de.ixlavan.sophia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ixlavan.sophia.drawable.RoundedCornerDrawable;
import de.ixlavan.sophia.model.ModelProxy;
import de.ixlavan.sophia.util.LayoutUtil;
import de.ixlavan.sophia.widget.adapter.ModelAdapter;

public class ListView<T extends ModelProxy> extends RelativeLayout {
	/**
	 * Corner radius handed to RoundedCornerDrawable for the banner image.
	 */
	private static final float CORNER_RADIUS = 15f;
	private static final float BANNER_TITLE_SIZE = 28;
	private static final float BANNER_DETAILS_SIZE = 18;
	private static final int BANNER_TITLE_SPACING = 8;
	private static final int BANNER_TITLE_MARGIN_BOTTOM = 35;
	private static final int BANNER_TITLE_MARGIN_LEFT = 18;
	/**
	 * Added to both the minimum and the actual list height before LayoutUtil.toPixel converts
	 * them.
	 */
	private static final int EXTRA_OFFSET = 20;

	public static final int DEFAULT_MIN_VISIBLE_ROWS = 2;
	
	/**
	 * Padding around the banner, and on the top and sides of the list container while a banner is
	 * shown; the container gets no bottom padding.
	 */
	private static final int PADDING = 3;
	
	/**
	 * These ids give RelativeLayout rules a target: title and details align to the banner's
	 * bottom, and the details can sit above the title.
	 */
	private static final int ID_BANNER = 1;
	private static final int ID_BANNER_TITLE = 2;

	/**
	 * Rows the list keeps visible even when the banner would otherwise take the height; read by
	 * updateListHeight.
	 */
	private int minimumVisibleRows = DEFAULT_MIN_VISIBLE_ROWS;
	
	private ModelAdapter<T> listAdapter;

	private android.widget.ListView list;
	private FrameLayout listContainer;
	private ImageView banner;
	private Bitmap bannerBitmap;
	
	private TextView bannerTitle;
	private TextView bannerDetails;

	/**
	 * Applied only when the title or details view is created, so set these before setBannerTitle
	 * or setBannerDetails.
	 */
	private int titleColor;
	private int detailsColor;

	private DoubleTapListener bannerDoubleTapListener;
	
	public interface OnItemClickListener<T extends ModelProxy> {
		public void onItemClick(T item);
	}

	private OnItemClickListener<T> listener;

	/**
	 * Registered only while a banner is shown, so heights are recomputed once the view has been
	 * measured.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener listHeightUpdater;

	/**
	 * Last height given to the list container; stays 0 until updateListHeight runs with a banner.
	 */
	private int listHeight = 0;

	public ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The inner platform list is created once and moved between containers, never recreated.
		list = new android.widget.ListView(context);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// Positions map straight into the adapter, whose items are cast to T.
					listener.onItemClick(listAdapter.getItem(position));
				}
			}
		});
		// No dividers and a transparent selector, so rows draw without the platform's highlight.
		list.setDivider(null);
		list.setSelector(new ColorDrawable(0x0));
		initDefaultListLayout();
	}

	@SuppressWarnings("rawtypes")
	private void initDefaultListLayout() {
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// -1 is RelativeLayout.TRUE for these boolean rules.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

        // The list must leave its old container before it joins the new one, because addView
        // rejects a child that already has a parent.
        if (listContainer != null) {
			removeView(listContainer);
			listContainer.removeView(list);
		}
		listContainer = new FrameLayout(getContext());
		listContainer.setLayoutParams(layoutParams);
		listContainer.setPadding(0, 0, 0, 0);
		listContainer.addView(list);
        addView(listContainer);
	}
	
	@SuppressWarnings("rawtypes")
	private void initDecoratedFrameLayout() {
		// Rebuilds only when the current container is not already decorated, so repeated
		// setImageBanner calls keep the same frame; the caller sets its layout params afterwards.
		if (!(listContainer instanceof DecoratedFrame)) {
			if (listContainer != null) {
				removeView(listContainer);
				listContainer.removeView(list);
			}
			listContainer = new DecoratedFrame(getContext());
			listContainer.addView(list);
			addView(listContainer);
		}
	}
	
	public void setAdapter(ModelAdapter<T> adapter) {
		this.listAdapter = adapter;
		list.setAdapter(adapter);
		// List height depends on the adapter's count and cell height.
		updateListHeight();
	}
	
	public void setBannerDoubleTapListener(DoubleTapListener l) {
		// The listener is kept for every banner that setImageBanner creates.
		bannerDoubleTapListener = l;
		if (banner != null) {
			banner.setOnTouchListener(l);
		}
	}
	
	public ImageView getImageBanner() {
		return banner;
	}
	
	@SuppressWarnings("rawtypes")
	public void setImageBanner(final Bitmap image) {
		// Kept for updateListHeight, which scales the bitmap's size to the view width.
		bannerBitmap = image;

		// A null image removes the banner, the height listener and the decorated frame, returning
		// to the full-size list layout; with no banner present nothing changes.
		if (image == null) {
			if (banner != null) {
				removeView(banner);
				banner = null;
				if (listHeightUpdater != null) {
					getViewTreeObserver().removeGlobalOnLayoutListener(listHeightUpdater);
					listHeightUpdater = null;
				}
				initDefaultListLayout();
				requestLayout();
			}
			return;
		}
		
		initDecoratedFrameLayout();
		
		LayoutParams layoutParams;
		
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

		if (banner == null) {
			banner = new ImageView(getContext());
			banner.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			banner.setPadding(PADDING, PADDING, PADDING, PADDING);
			// Applies the stored listener, also to a banner created again after a removal.
			banner.setOnTouchListener(bannerDoubleTapListener);
			banner.setId(ID_BANNER);
			
			addView(banner, layoutParams);
		} else {
			banner.setLayoutParams(layoutParams);
		}
		
		// The drawable is rebuilt on every call, whether the banner is new or only its image
		// changes.
		banner.setImageDrawable(new RoundedCornerDrawable(bannerBitmap, new RoundedCornerDrawable.Config(RoundedCornerDrawable.FitMode.FIT_WIDTH, CORNER_RADIUS), getResources()));
		
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

        // With a banner the list container is anchored to the bottom, and updateListHeight sets
        // its height.
        listContainer.setLayoutParams(layoutParams);
        listContainer.setPadding(PADDING, PADDING, PADDING, 0);
        
	    updateListHeight();
	    
	    // Added once per banner and removed again when the banner is cleared.
	    if (listHeightUpdater == null) {
			listHeightUpdater = new ViewTreeObserver.OnGlobalLayoutListener() {
			
				@Override
				public void onGlobalLayout() {
					updateListHeight();
				}
			};
		    getViewTreeObserver().addOnGlobalLayoutListener(listHeightUpdater);
	    }
	}

	public void setMinimumVisibleRows(int minimumVisibleRows) {
		this.minimumVisibleRows = minimumVisibleRows;
		updateListHeight();
	}
	
	private void updateListHeight() {
		// Only a banner layout needs splitting; the plain layout fills the parent.
		if (listAdapter == null || banner == null) {
			return;
		}
		
		int containerHeight = getHeight();
		
		// Before the first layout the height is 0; the global layout listener calls again once the
		// view is measured.
		if (containerHeight == 0) {
			return;
		}
		
		int itemHeight = listAdapter.getItemSize().cellHeight;
		
		int minimumHeight = LayoutUtil.toPixel(minimumVisibleRows * itemHeight + EXTRA_OFFSET, this);
		int actualHeight = LayoutUtil.toPixel(listAdapter.getCount() * itemHeight + EXTRA_OFFSET, this);
		// The banner's height is the bitmap's height scaled by view width over bitmap width: an
		// 800×400 bitmap in a 1080 px wide view gives 540.
		int bannerHeight = Math.round(bannerBitmap.getHeight() * ((float) getWidth() / (float)bannerBitmap.getWidth()));
		
		// Example with containerHeight 1000 and minimumHeight 300: a banner of 800 gives 1100 >
		// 1000, so listHeight = max(300, 200) = 300 and the banner shrinks to 700. A banner of 400
		// takes the else branch, where an actualHeight of 900 gives listHeight = min(900, 600) =
		// 600.
		if (bannerHeight + minimumHeight > containerHeight) { // banner too high for layout
			listHeight = Math.max(minimumHeight, containerHeight - bannerHeight); // leave space for min amount of rows of list
			bannerHeight = containerHeight - listHeight;
		} else {
			listHeight = Math.min(actualHeight, containerHeight - bannerHeight); // list only needs actual visible rows, taking up space
		}
		
		// Changing params only when they differ also ends the cycle of requestLayout causing
		// another global layout pass and another call here.
		if (banner.getLayoutParams().height != bannerHeight) { // create a slight optimization, call requestLayout only if there are new layout params
			banner.getLayoutParams().height = bannerHeight;
			banner.requestLayout();
		}
		
		if (listContainer.getLayoutParams().height != listHeight) { // create a slight optimization, call requestLayout only if there are new layout params
			listContainer.getLayoutParams().height = listHeight;
			listContainer.requestLayout();
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener<T> l) {
		listener = l;
	}
	
	public void setBannerTitleColors(int titleColor, int detailsColor) {
		this.titleColor = titleColor;
		this.detailsColor = detailsColor;
	}

	public void setBannerTitle(CharSequence title) {
		// The title aligns to the banner's bottom edge with a bottom margin; any existing details
		// move from that spot to sit just above the title.
		if (title != null) {
			if (bannerTitle == null) {
				bannerTitle = new TextView(getContext());
				bannerTitle.setTextColor(titleColor);
				bannerTitle.setSingleLine();
				bannerTitle.setTypeface(Typeface.DEFAULT_BOLD);
				bannerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, BANNER_TITLE_SIZE);
				bannerTitle.setId(ID_BANNER_TITLE);
				
				LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_BANNER);
				layoutParams.bottomMargin = LayoutUtil.toPixel(BANNER_TITLE_MARGIN_BOTTOM, this);
				layoutParams.leftMargin = LayoutUtil.toPixel(BANNER_TITLE_MARGIN_LEFT, this);
		
				addView(bannerTitle, layoutParams);
			}
			
			bannerTitle.setText(title);
			
			if (bannerDetails != null) {
		
				LayoutParams layoutParams = (LayoutParams) bannerDetails.getLayoutParams();
				layoutParams.bottomMargin = LayoutUtil.toPixel(BANNER_TITLE_SPACING, this);
				// addRule with 0 clears the rule, so the details stop aligning to the banner's
				// bottom before being placed above the title.
				layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
				layoutParams.addRule(RelativeLayout.ABOVE, ID_BANNER_TITLE);
		
				bannerDetails.invalidate();
			}
		} else {
			// Without a title, the details take the title's place at the banner's bottom edge.
			if (bannerTitle != null) {
				removeView(bannerTitle);
				bannerTitle = null;
			}
			
			if (bannerDetails != null) {
		
				LayoutParams layoutParams = (LayoutParams) bannerDetails.getLayoutParams();
				layoutParams.bottomMargin = LayoutUtil.toPixel(BANNER_TITLE_MARGIN_BOTTOM, this);
				layoutParams.addRule(RelativeLayout.ABOVE, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_BANNER);
		
				bannerDetails.invalidate();
			}
		}
	}

	public void setBannerDetails(CharSequence details) {
		if (details != null) {
			if (bannerDetails == null) {
				bannerDetails = new TextView(getContext());
				bannerDetails.setTextColor(detailsColor);
				bannerDetails.setSingleLine();
				bannerDetails.setTypeface(Typeface.DEFAULT_BOLD);
				bannerDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, BANNER_DETAILS_SIZE);

				LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = LayoutUtil.toPixel(BANNER_TITLE_MARGIN_LEFT, this);
				
				// Placement depends on whether a title exists now; setBannerTitle moves the
				// details if the title changes later.
				if (bannerTitle != null) {
					layoutParams.addRule(RelativeLayout.ABOVE, ID_BANNER_TITLE);
					layoutParams.bottomMargin = LayoutUtil.toPixel(BANNER_TITLE_SPACING, this);
				} else {
					layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_BANNER);
					layoutParams.bottomMargin = LayoutUtil.toPixel(BANNER_TITLE_MARGIN_BOTTOM, this);
				}
				
				addView(bannerDetails, layoutParams);
			}
			
			bannerDetails.setText(details);
		} else {
			// Null details removes the view; the title keeps its own position.
			if (bannerDetails != null) {
				removeView(bannerDetails);
				bannerDetails = null;
			}
  		}
	}
	
}
