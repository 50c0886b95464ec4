package com.dorvofen.lbs.library.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.adapter.PointOfInterestListAdapter;
import com.dorvofen.lbs.library.event.PointOfInterestEvent;
import com.dorvofen.lbs.library.model.Venue;
import com.dorvofen.lbs.library.provider.BusProvider;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;
import com.dorvofen.lbs.library.util.AdvertisingUtils;
import com.dorvofen.mapping.PwMappingModule;
import com.dorvofen.mapping.PwOnPOIDataListener;
import com.dorvofen.mapping.model.PwPoint;
import com.squareup.picasso.Picasso;
import com.tapit.advertising.TapItBannerAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of a venue's points of interest; clicking one posts a PointOfInterestEvent, and in dual
 * pane mode the clicked row stays highlighted.
 */
public class PointOfInterestListFragment extends PwListFragment {

    private final static String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * Id given to the empty view so it can be found again after inflation
     */
    private static final int INTERNAL_EMPTY_ID = 0x00ff0001;

    /**
     * Defined Tag for fragment
     */
    public final static String TAG = PointOfInterestListFragment.class.getSimpleName();

    /**
     * Data members
     */
    private PointOfInterestListAdapter mPointOfInterestListAdapter;
    private Venue mVenue;
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private View mProgressBar;
    private View mListContainer;
    private boolean mListShown;
    private ListView mList;

    /**
     * Views
     */
    private ImageView mPointOfBannerImageView;

    public static PointOfInterestListFragment newInstance(int index, Venue venue) {
        PointOfInterestListFragment pointsOfInterestListFragment = new PointOfInterestListFragment();

        Bundle args = new Bundle();
        newInstance(args, index);
        args.putParcelable("ARG_KEY_VENUE", venue);
        pointsOfInterestListFragment.setArguments(args);

        return pointsOfInterestListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lbs_fragment_point_of_interest_listview, container, false);
        // The empty view is given INTERNAL_EMPTY_ID, so all later lookups must use that id rather
        // than R.id.internalEmpty.
        rootView.findViewById(R.id.internalEmpty).setId(INTERNAL_EMPTY_ID);
        ((TextView)rootView.findViewById(INTERNAL_EMPTY_ID)).setText(getText(R.string.lbs_txt_no_points_of_interest));
        mList = (ListView) rootView.findViewById(android.R.id.list);
        mList.setEmptyView(rootView.findViewById(INTERNAL_EMPTY_ID));
        mListContainer = rootView.findViewById(R.id.list_container);
        mProgressBar = rootView.findViewById(R.id.progress);

        mVenue = getArguments().getParcelable("ARG_KEY_VENUE");

        mPointOfBannerImageView = (ImageView) rootView.findViewById(R.id.banner_imageView);
        Picasso.with(getActivity())
                .load(mVenue.getPwCmsBuilding().getLogoUrl())
                .placeholder(R.drawable.lbs_poi_banner_default)
                .into(mPointOfBannerImageView);

        // Starts true so that setListShown(false) in onActivityCreated is not skipped by the
        // unchanged-state early return.
        mListShown = true;

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must be a VenueActivity; any other host fails this cast.
        setActivateOnItemClick(((VenueActivity) getActivity()).isDualPane());

        mPointOfInterestListAdapter = new PointOfInterestListAdapter(getActivity(), new ArrayList<PwPoint>());
        setListAdapter(mPointOfInterestListAdapter);
        setListShown(false);
        // A fetch runs only when map data and its point list exist but the list is empty. A
        // non-empty list is shown directly.
        if (mVenue.getMapData() != null && mVenue.getMapData().getPointOfInterests() != null && mVenue.getMapData().getPointOfInterests().isEmpty()) {
            // The pwmapdata's pointOfInterests have not been retrieved yet.
            // Retrieve them now.
            PwMappingModule.getInstance().getPOIDataInBackground(getActivity(), mVenue.getMapId(), new PwOnPOIDataListener() {

                @Override
                public void onSuccess(List<PwPoint> points) {
                    // A reply that arrives after the view is gone (the screen was left) is dropped.
                    if (getView() == null) {
                        return;
                    }
                    // On a null result a toast is shown and the progress indicator stays visible.
                    if (points != null) {
                        setPointOfInterestData(points);
                    } else if (points == null) {
                        Toast.makeText(getActivity(), R.string.lbs_poi_data_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            setPointOfInterestData(mVenue.getMapData().getPointOfInterests());
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
            }
        }
    }

    /**
     * Uses the animated path only when resumed. The activated position is reapplied here because a
     * position restored earlier had no row to check yet.
     */
    private void setPointOfInterestData(List<PwPoint> points) {
        mPointOfInterestListAdapter.setData(points);
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        setActivatedPosition(mActivatedPosition);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        setActivatedPosition(position);
        BusProvider.getInstance().post(new PointOfInterestEvent((PwPoint) l.getItemAtPosition(position)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // INVALID_POSITION is never saved, so a missing key on restore leaves the default
        // unselected state.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The banner ad is requested on every start, and it needs the view from onCreateView to
        // exist.
        TapItBannerAdView bannerAdView = (TapItBannerAdView) getView().findViewById(R.id.banner_ad);
        AdvertisingUtils.showBannerAd(getActivity(), "poiListBanner", bannerAdView);
    }

    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mList = null;
        mProgressBar = null;
        mListContainer = null;
        mPointOfInterestListAdapter = null;
        mPointOfBannerImageView = null;
        mVenue = null;

    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick
                ? AbsListView.CHOICE_MODE_SINGLE
                : AbsListView.CHOICE_MODE_NONE);
    }

    /**
     * For INVALID_POSITION the previous row is unchecked before mActivatedPosition is overwritten
     * at the end. Rows are scrolled into view only in dual pane mode.
     */
    private void setActivatedPosition(int position) {
        ListView listView = getListView();
        if (position == ListView.INVALID_POSITION) {
            listView.setItemChecked(mActivatedPosition, false);
            listView.clearChoices();
        } else {
            if (((VenueActivity) getActivity()).isDualPane()) {
                // Make sure the selected item will actually be visible on
                // the screen.
                listView.requestFocusFromTouch();
                listView.setSelection(position);
            }

            listView.setItemChecked(position, true);
        }
        mActivatedPosition = position;
    }

    /**
     * Control whether the list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time an indeterminant progress indicator will be shown instead.
     *
     * @param shown      If true, the list view is shown; if false, the progress
     *                   indicator.  The initial value is true.
     * @param animate    Not used; the change is never animated.
     */
    public void setListShown(boolean shown, boolean animate) {
        // Unchanged state returns early. The list container is made INVISIBLE rather than GONE, so
        // it keeps its layout space while the progress indicator shows.
        if (mListShown == shown) {
            return;
        }
        mListShown = shown;
        if (shown) {
            mProgressBar.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Control whether the list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time an indeterminant progress indicator will be shown instead.
     *
     * @param shown If true, the list view is shown; if false, the progress
     *              indicator.  The initial value is true.
     */
    @Override
    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    /**
     * Like {@link #setListShown(boolean)}, but no animation is used when
     * transitioning from the previous state.
     */
    @Override
    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }
}
