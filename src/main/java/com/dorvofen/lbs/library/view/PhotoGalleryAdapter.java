/*
 * Feeds a pager with one image view per URL, loaded with Picasso and sized to a set image width
 * and height. Each change to the size or the list recalculates the page width as a fraction of the
 * pager. It then resets the gallery's offscreen limit and paging and notifies the pager.
 */
package com.dorvofen.lbs.library.view;

import android.app.Activity;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryAdapter extends PagerAdapter {
		
	private List<String> mImageUrls = new ArrayList<String>();
	private Activity mActivity;
	protected float mPageWidth;
	private int mImageWidth;
	private int mImageHeight;
	PhotoGallery mPhotoGallery;
	
	public PhotoGalleryAdapter(Activity activity, PhotoGallery photoGallery) {
		mActivity = activity;
		mPhotoGallery = photoGallery;
		mImageHeight = 0;
		mImageWidth = 0;
		// Both sizes are still zero here, so the page width starts at 1.
		mPageWidth = calculatePageWidth(mActivity);
		configurePhotoGallery(mPhotoGallery);
	}
	
	public PhotoGalleryAdapter(Activity activity, PhotoGallery photoGallery, List<String> imageUrls) {
		this(activity, photoGallery);
		if(imageUrls != null) {
			// Holds the caller's own list, so addImageUrl also adds to that list.
			mImageUrls = imageUrls;
			configurePhotoGallery(mPhotoGallery);
		}
	}
	
	private float calculatePageWidth(Activity activity) {
		float rv = 1f;
		if(mImageHeight != 0 && mImageWidth != 0) {
			Display display = activity.getWindowManager().getDefaultDisplay(); 
			Point size = new Point();
			display.getSize(size);
			int viewWidth = size.x; 
			// For example, a 1080 px screen and 540 px images give 2 pages and a page width of
			// 0.5. An image wider than the screen gives 0 pages; 1f / 0 is infinity, and min then
			// returns 1.
			int pagesPerView = viewWidth / mImageWidth;
			float pageWidth = 1f / pagesPerView;
			rv =  Math.min(pageWidth, 1f);
		} 
		return rv;
	}
	
	private void configurePhotoGallery (PhotoGallery photoGallery) {
		int pagesPerView = (int) (1f / mPageWidth);
		// With a page width of 0.5 there are 2 pages per view and an offscreen limit of 6, and
		// paging is enabled only once at least 2 images are present.
		photoGallery.setOffscreenPageLimit(pagesPerView * 3);
		photoGallery.setPagingEnabled(getCount() >= pagesPerView);
		notifyDataSetChanged();
	}
	
	public void setImageWidth(int imageWidth) {
		mImageWidth = imageWidth;
		mPageWidth = calculatePageWidth(mActivity);
		configurePhotoGallery(mPhotoGallery);
	}
	
	public void setImageHeight(int imageHeight) {	
		// Height matters too, because the page width stays 1 until both sizes are nonzero.
		mImageHeight = imageHeight;
		mPageWidth = calculatePageWidth(mActivity);
		configurePhotoGallery(mPhotoGallery);
	}
	
	public void addImageUrl(String url) {
		mImageUrls.add(url);
		configurePhotoGallery(mPhotoGallery);
	}
	
	public String getImageUrl(int position) {
		return mImageUrls.get(position);
	}

	@Override
	public int getCount() {
		return mImageUrls.size();
	}
	
	@Override
	public float getPageWidth(int position) {
		return mPageWidth;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(mActivity);
		view.setLayoutParams(new FrameLayout.LayoutParams(mImageWidth, mImageHeight));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Picasso.with(mActivity).load(mImageUrls.get(position)).into(view);
        // Picasso fills the view asynchronously. The view itself is returned as the page's key,
        // which isViewFromObject compares by identity.
        container.addView(view, 0);
        return view;
	}
	
	@Override
	  public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((ImageView) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ImageView) object);
	}
}
