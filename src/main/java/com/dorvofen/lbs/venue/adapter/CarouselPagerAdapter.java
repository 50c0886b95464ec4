/*
 * Feeds a ViewPager with carousel images loaded by Picasso, one ImageView per page. A tap opens
 * either the item's web URL or the matching venue from the activity's current building list. With
 * two or more items, the constructor pads the array at both ends and installs a page-change
 * listener. When scrolling settles on a padding page, the listener jumps without animation to the
 * real page, so swiping seems to loop. The same listener keeps mCurrentPosition up to date, and
 * getItem reads it.
 */
package com.dorvofen.lbs.venue.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.core.PwCoreModule;
import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.venue.R;
import com.dorvofen.lbs.venue.model.cme.PwCarouselItem;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;
import com.dorvofen.lbs.venue.ui.VenueListFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Image Pager Adapter.
 */
public class CarouselPagerAdapter extends PagerAdapter  {

	/** The called activity. */
	private ShowcaseActivity showcaseActivity;

	/** The Constant TAG. */
	private static final String TAG = CarouselPagerAdapter.class.getSimpleName();

	/**
	 * Indexed directly by pager position. With two or more items it holds two more entries than
	 * were passed in.
	 */
	private PwCarouselItem[] cmsCarouselItems;

	private String screenDensity;

	/**
	 * Only the listener installed for two or more items updates this, so with fewer items it stays
	 * 0.
	 */
	private int mCurrentPosition = 0;

	private int count;

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * Returns the item on the last selected page, which may be a padding copy. Returns null when
	 * there are no items.
	 */
	public PwCarouselItem getItem() {
		if(cmsCarouselItems != null) {
			if(mCurrentPosition < cmsCarouselItems.length) {
				return cmsCarouselItems[mCurrentPosition];
			}
		}
		return null;
	}

	public CarouselPagerAdapter(ShowcaseActivity showcaseActivity, final ViewPager pager, PwCarouselItem[] carouselItems) {
		this.showcaseActivity = showcaseActivity;
		// Build a request for each of the carousel images.
		screenDensity = PwCoreModule.getInstance().getCoreSession().getSessionData().getScreenDensity();
		if(carouselItems != null && carouselItems.length > 0) {
			for(PwCarouselItem item : carouselItems) {
				Picasso.with(showcaseActivity).load(item.getCarouselImageUrl(screenDensity));
			}
		}
		// In case, carouselItems has less than 2 items
		final int itemCount = carouselItems != null ? carouselItems.length : 0;
		if (itemCount < 2) {
			cmsCarouselItems = carouselItems;
			count = itemCount;
		} else {
			// Pad both ends with the opposite item so the pager can wrap around
			count = itemCount + 2;
			// For example, items A, B, C give count 5 and the array [C, A, B, C, A].
			cmsCarouselItems = new PwCarouselItem[count];

			for (int i = 0; i < itemCount; i++) {
				cmsCarouselItems[i + 1] = carouselItems[i];
			}
			cmsCarouselItems[0] = carouselItems[itemCount - 1];
			cmsCarouselItems[count - 1] = carouselItems[0];

			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageSelected(int position) {
					mCurrentPosition = position;
				}

				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) { }

				public void onPageScrollStateChanged(int state) {
					if(state == ViewPager.SCROLL_STATE_IDLE) {
						int pageCount = getCount();
						int page = pager.getCurrentItem();
						// With count 5, settling on page 0 (the copy of C) jumps to page 3, and
						// settling on page 4 (the copy of A) jumps to page 1.
						if (page == 0) {
							pager.setCurrentItem(pageCount-2, false);
						} else if (page == pageCount-1) {
							pager.setCurrentItem(1, false);
						}
					}
				}

			});
		}
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		final PwCarouselItem item = cmsCarouselItems[position];
		ImageView view = new ImageView(showcaseActivity);
		// A placeholder item shows the default image and starts no Picasso load.
		if(PwCarouselItem.PLACEHOLDER_ITEM.equals(item)) {
			view.setImageResource(R.drawable.lbs_featured_carousel_default);
		} else {
			Drawable placeholder = showcaseActivity.getResources().getDrawable(R.drawable.lbs_featured_carousel_default);
			// Until Picasso loads the image, the view shows the default image, with the pressed
			// overlay when touched.
			StateListDrawable selector = createSelector(showcaseActivity, placeholder);
			view.setImageDrawable(selector);
			Picasso.with(showcaseActivity)
					.load(item.getCarouselImageUrl(screenDensity))
					.into(view, new Callback() {
						@Override
						public void onSuccess() {}
						@Override
						public void onError() {}
					});
		}

		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "carousel onclick in adapter");
				// A web URL takes priority over a venue guid. The venue is looked up by guid in
				// the current list, and only the first match is opened; if nothing matches, the
				// tap does nothing.
				if (item.getAdWebUrl() != null) {
					Log.v(TAG,"carousel web" + item.getAdWebUrl());
					showcaseActivity.goToWeb(item.getAdWebUrl());
				} else {
					if (item.getVenueGuid() != null) {
						String clickedGuid = item.getVenueGuid();

						ArrayList<PwBuilding> buildingList = showcaseActivity
								.getCurrentList();
						if (buildingList != null) {
							for (PwBuilding building : buildingList) {
								if (clickedGuid.equals(building
										.getVenueGuid())) {
									VenueListFragment.onItemClick(showcaseActivity, showcaseActivity.getSupportFragmentManager(), null, building);
									break;
								}
							}
						}
					}
				}
			}
		});

		((ViewPager)collection).addView(view,0);
		// The view itself is the page key, which isViewFromObject compares by identity and
		// destroyItem removes.
		return view;
	}

	/**
	 * Builds a selector that draws the carousel_pressed color over bg while pressed and plain bg
	 * otherwise. The pressed state is added first because the empty state set matches every state.
	 */
	public static StateListDrawable createSelector (
			Context context, Drawable bg) {

		ColorDrawable pressedColor = new ColorDrawable(
				context.getResources().getColor(R.color.carousel_pressed));
		LayerDrawable pressedLayers = new LayerDrawable(new Drawable[] {
				bg, pressedColor });
		pressedLayers.setDither(true);

		final StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed },
				pressedLayers);
		selector.addState(new int[] {}, bg);
		return selector;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * isViewFromObject interface, returns a boolean flag that indicates
	 * whether the object associated with the page is a child of the view
	 * 
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
