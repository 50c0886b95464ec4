/*
 * Shows the photos of one content module in a paged gallery and opens a fullscreen viewer when a
 * page is tapped. The view starts in the loading state; onViewCreated either starts a
 * PwPhotoLoader for the content id in the arguments or, when saved state holds photos, replays
 * them through onLoadFinished. onLoadFinished copies the result into mPhotos and builds a
 * CustomPhotoGalleryAdapter from it, and that adapter's pages index back into mPhotos, so the list
 * and the adapter's URLs must keep the same order. A null or empty result shows the empty text
 * instead.
 */
package com.dorvofen.lbs.library.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.loader.PwPhotoLoader;
import com.dorvofen.lbs.library.model.cme.module.PwPhoto;
import com.dorvofen.lbs.library.ui.activity.FullscreenGalleryActivity;
import com.dorvofen.lbs.library.view.PhotoGallery;
import com.dorvofen.lbs.library.view.PhotoGalleryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for viewing a PhotoGallery module
 *
 */
public class PhotoGalleryModuleFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<PwPhoto>> {

    /**
     * Argument keys; ARG_PHOTO_LIST is also the saved-state key for the photo list.
     */
    public static final String ARG_CONTENT_ID = "content_id";
    public static final String ARG_TITLE = "title";
    public static final String ARG_PHOTO_LIST = "photo_list";

    private TextView mEmptyTextView;
    private PhotoGallery mPhotoGallery;
    /**
     * Shared by the gallery adapter, the fullscreen intent and saved state; onLoadFinished refills
     * it in place rather than replacing it.
     */
    private ArrayList<PwPhoto> mPhotos = new ArrayList<PwPhoto>();
    private String mTitle;
    private TextView mTitleTextView;
    private View mProgress;

    /**
     * The content id selects what the loader fetches; the title is shown above the gallery and
     * passed on to the fullscreen viewer.
     */
    public static PhotoGalleryModuleFragment newInstance(String title, String contentId) {
        PhotoGalleryModuleFragment f = new PhotoGalleryModuleFragment();
        Bundle b = new Bundle();

        b.putString(ARG_TITLE, title);
        b.putString(ARG_CONTENT_ID, contentId);

        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lbs_fragment_photo_module, container, false);
        mTitle = getArguments().getString(ARG_TITLE);
        mTitleTextView = (TextView) view.findViewById(R.id.title);
        mTitleTextView.setText(mTitle);
        mEmptyTextView = (TextView) view.findViewById(android.R.id.empty);
        mPhotoGallery = (PhotoGallery) view.findViewById(R.id.photo_gallery);
        mProgress = view.findViewById(R.id.progress);
        showLoading();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(savedInstanceState != null) {
            mPhotos = savedInstanceState.getParcelableArrayList(ARG_PHOTO_LIST);
        }

        // An empty list counts as not loaded, so a restored empty result starts the loader again
        // instead of showing an empty gallery. Photos already held are shown again through
        // onLoadFinished (with a copy, as it refills mPhotos), which gives the new gallery its adapter.
        if(mPhotos == null || mPhotos.isEmpty()) {
            // Loader id 0; the saved state is handed over as loader arguments, which
            // onCreateLoader does not read, taking the content id from the fragment arguments
            // instead.
            getLoaderManager().initLoader(0, savedInstanceState, this);
        } else {
            onLoadFinished(null, new ArrayList<PwPhoto>(mPhotos));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(ARG_PHOTO_LIST, mPhotos);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mPhotos = null;
    }

    @Override
    public Loader<List<PwPhoto>> onCreateLoader(int id, Bundle args) {
        return new PwPhotoLoader(getActivity(), getArguments().getString(ARG_CONTENT_ID));
    }

    @Override
    public void onLoadFinished(Loader<List<PwPhoto>> listLoader, List<PwPhoto> photos) {
        // Only a non-empty result replaces the held photos, so a null or empty result leaves
        // mPhotos as it was and just shows the empty text.
        if(photos != null && !photos.isEmpty()) {
            mPhotos.clear();
            mPhotos.addAll(photos);

            // Thumbnails are added in list order, so page n shows the thumbnail of the nth photo;
            // for example with photos P0 and P1, a tap on page 1 opens P1's full image URL.
            CustomPhotoGalleryAdapter galleryAdapter = new CustomPhotoGalleryAdapter(getActivity(), mPhotoGallery);
            for (PwPhoto photo : mPhotos) {
                galleryAdapter.addImageUrl(photo.getThumbnailUrl());
            }
            mPhotoGallery.setAdapter(galleryAdapter);
            mPhotoGallery.setPageMargin(15);
            // The dimensions are read in pixels and truncated by the int cast.
            galleryAdapter.setImageWidth((int) getResources().getDimension(R.dimen.lbs_thumbnail_gallery_width));
            galleryAdapter.setImageHeight((int) getResources().getDimension(R.dimen.lbs_thumbnail_gallery_height));
            hideLoading(false);
        } else {
            hideLoading(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<PwPhoto>> listLoader) {

    }

    class CustomPhotoGalleryAdapter extends PhotoGalleryAdapter {

        CustomPhotoGalleryAdapter(Activity activity, PhotoGallery galleryView) {
            super(activity, galleryView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = (View) super.instantiateItem(container, position);
            // The full image URL is read when the page is created, not when it is tapped.
            final String url = mPhotos.get(position).getImageUrl();

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    // A tap that arrives while the fragment is detached or its activity is
                    // finishing does nothing.
                    if(activity != null && !activity.isFinishing()) {
                        Intent fullscreenViewerIntent = new Intent(getActivity(), FullscreenGalleryActivity.class);
                        fullscreenViewerIntent.putExtra("starting_url", url);
                        fullscreenViewerIntent.putExtra("photo_list", mPhotos);
                        fullscreenViewerIntent.putExtra("title", mTitle);
                        startActivity(fullscreenViewerIntent);
                    }
                }
            });

            return view;
        }
    }

    /**
     * Shows only the progress view; onCreateView calls it so the gallery stays hidden until a
     * result arrives.
     */
    public void showLoading(){
        mEmptyTextView.setVisibility(View.GONE);
        mPhotoGallery.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress view and shows either the empty text (error true) or the gallery, never
     * both.
     */
    public void hideLoading(boolean error) {
        mProgress.setVisibility(View.GONE);
        if(error){
            mEmptyTextView.setVisibility(View.VISIBLE);
            mPhotoGallery.setVisibility(View.GONE);
        } else {
            mPhotoGallery.setVisibility(View.VISIBLE);
            mEmptyTextView.setVisibility(View.GONE);
        }
    }
}
