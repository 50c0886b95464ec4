/*
 * Displays a list of photos full screen in a swipeable pager and lets the user share the photo on
 * screen. The activity takes the photo list, a title and a starting image url from its intent. It
 * hands the list to an adapter that builds one fragment per photo, then opens the pager at the
 * photo whose url matches. Each photo fragment loads its image through Picasso into a Target,
 * which swaps the loading view for the image and keeps the bitmap. The share item appears once
 * that bitmap exists; sharing writes it to a PNG file in the background, opens a chooser, and
 * deletes the file when the chooser returns.
 */
package com.dorvofen.lbs.library.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dorvofen.core.PwLog;
import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.model.cme.module.PwPhoto;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity to show photos module content in fullscreen mode.
 */
public class FullscreenGalleryActivity extends PwBaseActivity {

    /**
     * Intent extra holding the image url of the photo to show first; the photo list and title come
     * in under the plain keys "photo_list" and "title".
     */
    public static final String ARG_STARTING_URL = "starting_url";
    
    private static final String TAG = FullscreenGalleryActivity.class.getSimpleName();

    private ViewPager mPhotoGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress feature must be requested before setContentView; the spinner starts hidden
        // and a photo fragment shows it only while it prepares a share.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.lbs_activity_full_screen_gallery);
        setSupportProgressBarIndeterminateVisibility(false);

        setupActionBar();

        setTitle(getIntent().getStringExtra("title"));

        mPhotoGallery = (ViewPager) findViewById(R.id.photo_gallery);

        // The same list instance backs the adapter, so pager positions are indices into this list.
        final ArrayList<PwPhoto> photos = getIntent().getParcelableArrayListExtra("photo_list");
        FullscreenGalleryAdapter adapter = new FullscreenGalleryAdapter(
                getSupportFragmentManager(),
                photos
        );
        mPhotoGallery.setAdapter(adapter);

        // Every index whose url equals the starting url is assigned, so the last match wins; with
        // no match or no starting url the pager opens at 0. Example: urls [a, b, b] with starting
        // url b give item 2.
        int startingItem = 0;
        String startingUrl = getIntent().getStringExtra(ARG_STARTING_URL);

        for (int i = 0, len = photos.size(); i < len; i++) {
            String imageUrl = photos.get(i).getImageUrl();
            if (imageUrl.equals(startingUrl)) {
                startingItem = i;
            }
        }

        mPhotoGallery.setCurrentItem(startingItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Pager adapter over the photo list; the fragment manager keeps pages it has created, so
     * getItem builds a page only for positions it does not already hold.
     */
    public static class FullscreenGalleryAdapter extends FragmentPagerAdapter {

        private List<PwPhoto> photos;

        public FullscreenGalleryAdapter(FragmentManager fm, List<PwPhoto> photos) {
            super(fm);
            this.photos = photos;
        }

        @Override
        public Fragment getItem(int position) {
            return FullscreenPhotoFragment.newInstance(photos.get(position));
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles come from the photo titles, which each page also shows inside its own
            // layout.
            return photos.get(position).getTitle();
        }
    }

    /**
     * One gallery page: shows a photo with its title and description, loads the image through
     * Picasso and offers a share action for the loaded bitmap.
     */
    public static class FullscreenPhotoFragment extends Fragment {

        public static final String ARG_PHOTO = "ARG_PHOTO";

        /**
         * Request code that lets onActivityResult recognise the return from the share chooser.
         */
        private static final int REQUEST_SHARE = 39714;

        /**
         * Bitmap handed over by the Target; it stays null until loading succeeds, and the share
         * item is hidden while it is null.
         */
        private Bitmap mBitmap;
        private PwPhoto mPhoto;
        private ImageView mImageView;
        private ViewAnimator mViewAnimator;

        /**
         * True while a share is being prepared, from share() until onPostExecute; it hides the
         * share item so a second share cannot start meanwhile.
         */
        private boolean mLoading;
        /**
         * File written for the current share, deleted once the chooser returns.
         */
        private File mImageFile;

        /**
         * The photo travels in the arguments bundle so it survives re-creation of the fragment;
         * onCreate reads it back.
         */
        public static FullscreenPhotoFragment newInstance(PwPhoto pwPhoto) {
            FullscreenPhotoFragment fragment = new FullscreenPhotoFragment();

            Bundle args = new Bundle();
            args.putParcelable(ARG_PHOTO, pwPhoto);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mPhoto = getArguments().getParcelable(ARG_PHOTO);
            // Lets this fragment add its share item to the activity's menu.
            setHasOptionsMenu(true);
            mLoading = false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.lbs_photo_gallery_full_screen_item, container, false);

            mViewAnimator = (ViewAnimator) view.findViewById(R.id.animator);
            mImageView = (ImageView) view.findViewById(R.id.image);

            TextView title = (TextView) view.findViewById(R.id.text1);
            title.setText(mPhoto.getTitle());

            TextView desc = (TextView) view.findViewById(R.id.text2);
            desc.setText(mPhoto.getDescription());

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loading starts once the activity exists, because Picasso is created from it and the
            // Target's callbacks use it.
            Picasso.with(getActivity()).load(mPhoto.getImageUrl()).into(target);
        }

        @Override
        public void onPause() {
            super.onPause();

            // Only a finishing activity cancels here; a page that is merely paused keeps loading
            // so its image is ready on return.
            if (getActivity().isFinishing()) {
                Picasso.with(getActivity()).cancelRequest(target);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // A load still running would otherwise reach the target after the views are cleared.
            Picasso.with(getActivity()).cancelRequest(target);

            mBitmap = null;
            mImageView = null;
            mImageFile = null;

            mPhoto = null;
            mViewAnimator = null;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.lbs_share_holo_dark, menu);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            super.onPrepareOptionsMenu(menu);
            // Runs again on each menu invalidation, which the Target and the share task trigger
            // after changing state; the item shows only with a bitmap and no share running.
            menu.findItem(R.id.menu_share).setVisible(mBitmap != null && !mLoading);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean handled;
            if (R.id.menu_share == item.getItemId()) {
                share(mPhoto.getTitle());
                handled = true;
            } else {
                handled = super.onOptionsItemSelected(item);
            }
            return handled;
        }

        private void share(final String title) {
            // Marks a share as running, shows the spinner and rebuilds the menu so the share item
            // hides until onPostExecute clears the flag.
            mLoading = true;
            final ActionBarActivity activity = (ActionBarActivity) getActivity();
            activity.setSupportProgressBarIndeterminateVisibility(mLoading);
            activity.supportInvalidateOptionsMenu();

            // The bitmap is written to a file in the background, and the chooser is started from
            // doInBackground once the file exists.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    FileOutputStream fos = null;
                    String fileUri = null;
                    try {
                        // Construct a file path and spit the bitmap for share.
                        mImageFile = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS), "share_image.png");

                        // The file name is fixed, so each share overwrites the previous image in
                        // the Downloads directory.
                        fos = new FileOutputStream(mImageFile);
                        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        // fileUri stays null if any step above throws, and that skips the chooser
                        // below.
                        fileUri = Uri.fromFile(mImageFile).toString();
                    } catch (IOException e) {
                        PwLog.e(TAG, "Unable to save bitmap for sharing. " + e.getMessage());
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                PwLog.e(TAG, "Unable to close FileOutputStream. " + e.getMessage());
                            }
                        }
                    }

                    // Show the share screen.
                    if (!TextUtils.isEmpty(fileUri) && !activity.isFinishing()) {
                        // No chooser opens when no file was written or the activity is finishing.
                        // The share text is built from the photo title and the app's package name,
                        // and the file goes out as an image stream.
                        Intent intent = ShareCompat.IntentBuilder.from(activity)
                                .setChooserTitle(R.string.lbs_title_share)
                                .setText(getString(R.string.lbs_share_photo, title,
                                                activity.getApplicationContext().getPackageName()))
                                .setSubject(title)
                                .setType("image/*")
                                .setStream(Uri.parse(fileUri))
                                .createChooserIntent();
                        // Started through the fragment so the result comes back to this fragment's
                        // onActivityResult, where the file is removed.
                        startActivityForResult(intent, REQUEST_SHARE);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Runs on the main thread after the background work; the activity may be gone
                    // by then, hence the null check before touching the spinner and menu.
                    mLoading = false;
                    ActionBarActivity activity = (ActionBarActivity) getActivity();
                    if (activity != null) {
                        activity.setSupportProgressBarIndeterminateVisibility(mLoading);
                        activity.supportInvalidateOptionsMenu();
                    }
                }
            }.execute();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The file is deleted whatever result the chooser returned; mImageFile is null if no
            // share ran or the fragment was destroyed.
            if (requestCode == REQUEST_SHARE && mImageFile != null) {
                mImageFile.delete();
            }
        }

        /**
         * Kept in a field so the same instance is passed both to load and to cancelRequest.
         * onPrepareLoad shows the animator's loading child (1), and success shows the image child
         * (0).
         */
        private Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mImageView.setImageBitmap(bitmap);
                mViewAnimator.setDisplayedChild(0);
                ActionBarActivity activity = (ActionBarActivity) getActivity();
                // The bitmap is kept only while the fragment is attached to an activity;
                // invalidating the menu then makes the share item appear.
                if (activity != null) {
                    mBitmap = bitmap;
                    activity.supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                ActionBarActivity activity = (ActionBarActivity) getActivity();
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
                mViewAnimator.setDisplayedChild(1);
            }
        };
    }
}
