package com.dorvofen.lbs.library.ui.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvofen.core.PwCoreModule;
import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.event.FeaturedItemClickEvent;
import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.model.cme.PwFeaturedItem;
import com.dorvofen.lbs.library.provider.BusProvider;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

/**
 *  A Fragment to show and scroll through the featured items of a building.
 *
 */
public class FeaturedItemsFragment extends PwFragment {
    /**
     * Tag for logging and fragment transactions, from the class's simple name.
     */
    public static final String TAG = FeaturedItemsFragment.class.getSimpleName();

    public static final String ARG_PW_LBS_CMS_BUILDING = "ARG_PW_LBS_CMS_BUILDING";

    private FeaturedItemFragmentAdapter mFeaturedItemFragmentAdapter;
    private ViewPager mViewPager;
    private PageIndicator mPageIndicator;
    private TextView mActionBarTitle;

    /**
     * Creates a new instance of this Fragment
     * @param position position of the Fragment in the parent layout
     * @param pwBuilding building to represent in the adapter
     * @return A FeaturedItemsFragment
     */
    public static FeaturedItemsFragment newInstance(int position, PwBuilding pwBuilding) {
        FeaturedItemsFragment featuredHomeFragment = new FeaturedItemsFragment();

        Bundle args = new Bundle();
        // The building travels as a Parcelable argument and is read back in onCreateView.
        newInstance(args, position);
        args.putParcelable(ARG_PW_LBS_CMS_BUILDING, pwBuilding);
        featuredHomeFragment.setArguments(args);

        return featuredHomeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lbs_fragment_featured_items, container, false);

        PwBuilding pwBuilding = getArguments().getParcelable(ARG_PW_LBS_CMS_BUILDING);

        // Uses the child fragment manager because the page fragments are nested inside this
        // fragment.
        mFeaturedItemFragmentAdapter = new FeaturedItemFragmentAdapter(getChildFragmentManager(),
                pwBuilding.getPwFeaturedItems());
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mFeaturedItemFragmentAdapter);
        mPageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);

        // Get a reference to this fragments parent splash page activation background color.
        int splashBackgroundColor = Color.parseColor(pwBuilding.getSplashBackgroundColor());

        // Set the indicator colors to the buildings splash activation background color.
        ((CirclePageIndicator) mPageIndicator).setStrokeColor(splashBackgroundColor);
        ((CirclePageIndicator) mPageIndicator).setFillColor(splashBackgroundColor);

        // The indicator must be bound to the pager after the pager has its adapter.
        mPageIndicator.setViewPager(mViewPager);
        ((CirclePageIndicator) mPageIndicator).setSnap(true);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set the action bar background to a transparent black so that the featured images can be seen.
        Drawable actionBarBackground = new ColorDrawable(getResources().getColor(R.color.lbs_black_overlay));
        // onStart and onStop are paired, so the overlay style applies only while this fragment is
        // started.
        setActionBarStyle(actionBarBackground, Color.WHITE);

    }

    @Override
    public void onStop() {
        super.onStop();
        //Reset this ActionBar style now that we're finished.
        Drawable actionBarBackground = getResources().getDrawable(R.drawable.abc_ab_solid_light_holo);
        setActionBarStyle(actionBarBackground, Color.BLACK);
    }

    /**
     * Sets the ActionBar background and title color.
     * @param actionBarBackground Drawable to be used as the background for the action bar
     * @param actionBarTextColor Integer representing the text color to set the ActionBar title.
     */
    private void setActionBarStyle(Drawable actionBarBackground, int actionBarTextColor) {
        // The host must be an ActionBarActivity, otherwise this cast throws ClassCastException. A
        // detached fragment has no activity, and then nothing is styled.
        ActionBarActivity activity = ((ActionBarActivity) getActivity());
        if(activity != null) {
            activity.getSupportActionBar().setBackgroundDrawable(actionBarBackground);

            // The title view is looked up once and cached. If the lookup fails it is retried on
            // the next call.
            if(mActionBarTitle == null) {
                int titleId = Resources.getSystem().getIdentifier(
                        "action_bar_title", "id", "android");
                // getIdentifier returns 0 when the platform has no such id. The title colour is
                // then left unchanged and only the background is set.
                if (titleId > 0) {
                    mActionBarTitle = ((TextView) activity.findViewById(titleId));
                }
            }
            if (mActionBarTitle != null) {
                mActionBarTitle.setTextColor(actionBarTextColor);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFeaturedItemFragmentAdapter = null;
        mViewPager = null;
        mPageIndicator = null;
        mActionBarTitle = null;
    }

    /**
     * Fragment  class that implements the behavior of an item in the FeaturedItemsFragment.FeaturedItemFragmentAdapter
     */
    public static class FeaturedHomeItemFragment extends Fragment {
        /**
         * The argument key under which the item is stored as a Parcelable.
         */
        public static final String ARG_FEATURED_HOME_ITEM = "ARG_FEATURED_HOME_ITEM";

        private ImageView mFeatureHomeImageView;
        private TextView mFeatureHomeTitleTextView;
        private PwFeaturedItem mPwFeaturedItem;

        /**
         * Creates a new instance of this Fragment
         * @param position position of the Fragment in the parent Adapter
         * @param pwFeaturedHomePageItem {@link PwFeaturedItem} to represent in the Fragment
         * @return A FeaturedHomeItemFragment
         */
        public static FeaturedHomeItemFragment newInstance(int position, PwFeaturedItem pwFeaturedHomePageItem) {
            FeaturedHomeItemFragment featuredHomeItemFragment = new FeaturedHomeItemFragment();
            Bundle args = new Bundle();
            args.putInt("index", position);
            args.putParcelable(ARG_FEATURED_HOME_ITEM, pwFeaturedHomePageItem);
            featuredHomeItemFragment.setArguments(args);
            return  featuredHomeItemFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.lbs_fragment_featured_item, container, false);

            mFeatureHomeImageView = (ImageView) rootView.findViewById(R.id.featured_home_imageView);

            //When the featured item is clicked, send out a FeaturedItemClickEvent on the event bus
            mFeatureHomeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getInstance()
                            .post(new FeaturedItemClickEvent(mPwFeaturedItem.getPointOfInterestId()));
                }
            });

            mFeatureHomeTitleTextView = (TextView) rootView.findViewById(R.id.featured_home_title);
            mPwFeaturedItem = getArguments().getParcelable(ARG_FEATURED_HOME_ITEM);
            mFeatureHomeTitleTextView.setText(mPwFeaturedItem.getTitle());

            // Based on the devices screen density retrieve the proper image
            String screenDensity = PwCoreModule.getInstance().getCoreSession().getSessionData().getScreenDensity();

            // Load imageUrl with Picasso library
            Picasso.with(getActivity())
                    .load(mPwFeaturedItem.getCellImageUrl(screenDensity))
                    .into(mFeatureHomeImageView);


            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            //Register for events on the bus
            BusProvider.getInstance().register(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            //Unregister for events on the bus
            BusProvider.getInstance().unregister(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mFeatureHomeImageView = null;
            mFeatureHomeTitleTextView = null;
            mPwFeaturedItem = null;
        }
    }

    /**
     * Adapter class for using a FeaturedItemsFragment with a ViewPager
     */
    public static class FeaturedItemFragmentAdapter extends FragmentPagerAdapter
            implements IconPagerAdapter {

        private List<PwFeaturedItem> pwFeaturedItems;

        /**
         * Constructor that takes a FragmentManager and a list of {@link PwFeaturedItem} objects to represent.
         * @param fragmentManager fragment manager to use for FragmentPagerAdapter
         * @param pwFeaturedItems List of {@link PwFeaturedItem} to represent in adapter
         */
        public FeaturedItemFragmentAdapter(FragmentManager fragmentManager, List<PwFeaturedItem> pwFeaturedItems) {
            super(fragmentManager);
            this.pwFeaturedItems    = pwFeaturedItems;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
            // Existing page fragments are reused.
            return FeaturedHomeItemFragment.newInstance(position, pwFeaturedItems.get(position));
        }

        @Override
        public int getIconResId(int position) {
            //Don't use ViewPagerIndicator Icons
            return 0;
        }

        @Override
        public int getCount() {
            return this.pwFeaturedItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.pwFeaturedItems.get(position).getTitle();
        }
    }
}
