/*
 * Lets the user pick a route's start and end points from two autocomplete fields backed by the
 * venue's map data, and posts a NavigationStartEvent on the bus once both fields hold text and
 * both points are chosen. onCreateView binds the views, restores the venue and any chosen points,
 * and wires the swap button. onActivityCreated then calls setupViews, which needs mVenue already
 * set, to attach adapters and item listeners and to preload the destination given to newInstance.
 * Bus registration lasts from onResume to onPause.
 */
package com.dorvofen.lbs.library.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.adapter.PointOfInterestFilterAdapter;
import com.dorvofen.lbs.library.event.NavigationStartEvent;
import com.dorvofen.lbs.library.model.Venue;
import com.dorvofen.lbs.library.provider.BusProvider;
import com.dorvofen.lbs.library.util.Utils;
import com.dorvofen.lbs.library.view.InstantAutoCompleteTextView;
import com.dorvofen.mapping.model.PwPoint;

public class NavigationDirectionsEntryFragment extends PwFragment {
    /**
     * Defined Tag for fragment
     */
    public final static String TAG = NavigationDirectionsEntryFragment.class.getSimpleName();

    /**
     * Fragment Keys
     */
    private static final String ARG_KEY_DESTINATION_POINT_OF_INTEREST = "ARG_KEY_DESTINATION_POINT_OF_INTEREST";

    /**
     * Data Members
     */
    private Venue mVenue;
    /**
     * The chosen start point; it stays null until an item is picked in the start field, a swap
     * moves a point into it, or saved state restores it.
     */
    private PwPoint mStartPointOfInterest;
    private PwPoint mEndPointOfInterest;

    /**
     * One adapter per field, both built from the same venue map data; each item listener reads the
     * picked point back from its own field's adapter by position.
     */
    private PointOfInterestFilterAdapter mStartPointOfInterestFilterAdapter;
    private PointOfInterestFilterAdapter mEndPointOfInterestFilterAdapter;

    /**
     * Views
     */
    private InstantAutoCompleteTextView mStartAutoCompleteTextView;
    private InstantAutoCompleteTextView mEndAutoCompleteTextView;
    private ImageButton mSwapRouteImageButton;

    /**
     * Builds the fragment with the page index (stored through PwFragment.newInstance), the venue
     * and an optional destination; a null destination leaves the end field empty.
     */
    public static NavigationDirectionsEntryFragment newInstance(int index, Venue venue,
                                                                PwPoint destinationPointOfInterest) {
        NavigationDirectionsEntryFragment navigationDirectionsEntryFragment = new NavigationDirectionsEntryFragment();

        Bundle args = new Bundle();
        newInstance(args, index);
        args.putParcelable("ARG_KEY_VENUE", venue);
        args.putParcelable(ARG_KEY_DESTINATION_POINT_OF_INTEREST, destinationPointOfInterest);

        navigationDirectionsEntryFragment.setArguments(args);

        return navigationDirectionsEntryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lbs_fragment_navigation_directions_entry, container, false);
        mStartAutoCompleteTextView = (InstantAutoCompleteTextView) rootView.findViewById(R.id.start_navigation_autocompletetextview);
        mEndAutoCompleteTextView = (InstantAutoCompleteTextView) rootView.findViewById(R.id.end_navigation_autocompletetextview);
        mSwapRouteImageButton = (ImageButton) rootView.findViewById(R.id.swap_route_imageButton);

        // On a fresh start the venue comes from the arguments; after recreation it comes, with
        // both chosen points, from the keys written in onSaveInstanceState, so the two sets of
        // keys must stay in step.
        if (savedInstanceState == null) {
            mVenue = getArguments().getParcelable("ARG_KEY_VENUE");
        } else {
            mVenue = savedInstanceState.getParcelable("ARG_KEY_VENUE");
            mStartPointOfInterest = savedInstanceState.getParcelable("ARG_KEY_NAVIGATION_START_POINT_OF_INTEREST");
            mEndPointOfInterest = savedInstanceState.getParcelable("ARG_KEY_NAVIGATION_END_POINT_OF_INTEREST");
        }

        mSwapRouteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Texts and points are all captured before any assignment, so the swap exchanges
                // the two sides rather than copying one onto the other; for example start A and
                // end B become start B and end A. A swap posts no route event.
                final CharSequence startPointOfInterestText = mStartAutoCompleteTextView.getText();
                final CharSequence endPointOfInterestText = mEndAutoCompleteTextView.getText();

                final PwPoint startPointOfInterest = mStartPointOfInterest;
                final PwPoint endPointOfInterest = mEndPointOfInterest;

                mStartPointOfInterest = endPointOfInterest;
                mEndPointOfInterest = startPointOfInterest;

                mStartAutoCompleteTextView.swapText(endPointOfInterestText);
                mEndAutoCompleteTextView.swapText(startPointOfInterestText);

                // Keep keyboard focused on the last view that was edited
                if(mStartAutoCompleteTextView.isFocused()) {
                    mEndAutoCompleteTextView.requestFocus();
                } else {
                    mStartAutoCompleteTextView.requestFocus();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupViews();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; onPause undoes it, so the two calls stay paired.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the view, adapter, point and venue references the fragment holds once it is
        // destroyed.
        mStartAutoCompleteTextView = null;
        mEndAutoCompleteTextView = null;
        mSwapRouteImageButton = null;
        mStartPointOfInterestFilterAdapter = null;
        mEndPointOfInterestFilterAdapter = null;
        mStartPointOfInterest = null;
        mEndPointOfInterest = null;
        mVenue = null;


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the venue and both chosen points under the keys onCreateView reads back; a point
        // that is still null is saved and restored as null.
        outState.putParcelable("ARG_KEY_VENUE", mVenue);
        outState.putParcelable("ARG_KEY_NAVIGATION_START_POINT_OF_INTEREST", mStartPointOfInterest);
        outState.putParcelable("ARG_KEY_NAVIGATION_END_POINT_OF_INTEREST", mEndPointOfInterest);
    }

    /**
     * Each field gets its adapter and listener once per view, so fields made again when the view
     * returns from the back stack get new ones. The destination is preloaded only while no point
     * is held, so a point picked, swapped or restored is kept. mVenue must already be set by
     * onCreateView.
     */
    private void setupViews() {
        if (mStartAutoCompleteTextView.getAdapter() == null) {
            mStartPointOfInterestFilterAdapter = new PointOfInterestFilterAdapter(getActivity(), mVenue.getMapData());
            mStartAutoCompleteTextView.setAdapter(mStartPointOfInterestFilterAdapter);
            mStartAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The field's text is read before setText replaces it with the picked point's
                    // name.
                    final String startText = mStartAutoCompleteTextView.getText().toString();
                    mStartPointOfInterest = mStartPointOfInterestFilterAdapter.getItem(position);
                    mStartAutoCompleteTextView.setText(mStartPointOfInterest.getName());

                    // A route goes out only when the end field has text and an end point is held,
                    // as after a preloaded destination; the event then carries both points and a
                    // null third argument, and the keyboard is hidden for this field's window.
                    if(!TextUtils.isEmpty(mEndAutoCompleteTextView.getText()) && mEndPointOfInterest != null) {
                        sendSearchRouteAnalytic(startText, mStartPointOfInterest, mEndPointOfInterest);
                        BusProvider.getInstance().post(new NavigationStartEvent(mStartPointOfInterest, mEndPointOfInterest, null));
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mStartAutoCompleteTextView.getWindowToken(), 0);
                    }
                }
            });
        }

        if (mEndAutoCompleteTextView.getAdapter() == null) {
            mEndPointOfInterestFilterAdapter = new PointOfInterestFilterAdapter(getActivity(), mVenue.getMapData());
            mEndAutoCompleteTextView.setAdapter(mEndPointOfInterestFilterAdapter);
            mEndAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The start field's text is read here as well, so the analytic call gets the
                    // start field's text from either listener.
                    final String startText = mStartAutoCompleteTextView.getText().toString();
                    mEndPointOfInterest = mEndPointOfInterestFilterAdapter.getItem(position);
                    mEndAutoCompleteTextView.setText(mEndPointOfInterest.getName());

                    // Mirrors the start listener with the sides exchanged: picking an end after a
                    // start was chosen starts navigation at once.
                    if(!TextUtils.isEmpty(mStartAutoCompleteTextView.getText()) && mStartPointOfInterest != null) {
                        sendSearchRouteAnalytic(startText, mStartPointOfInterest, mEndPointOfInterest);
                        BusProvider.getInstance().post(new NavigationStartEvent(mStartPointOfInterest, mEndPointOfInterest, null));
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEndAutoCompleteTextView.getWindowToken(), 0);
                    }
                }
            });

            //Pre Load End Point of interest
            PwPoint destinationPointOfInterest = getArguments().getParcelable(ARG_KEY_DESTINATION_POINT_OF_INTEREST);
            if(destinationPointOfInterest != null && mStartPointOfInterest == null && mEndPointOfInterest == null) {
                mEndAutoCompleteTextView.setText(destinationPointOfInterest.getName());
                mEndPointOfInterest = destinationPointOfInterest;
            }
        }
    }


    /**
     * Sends one analytic event with the building name first, "Requested Routes" second and a label
     * of the two point names, for example "Lobby to Cafe"; both points and mVenue must be
     * non-null.
     */
    private void sendSearchRouteAnalytic(String searchText, PwPoint fromPoint, PwPoint toPoint) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(fromPoint.getName()).append(" to ").append(toPoint.getName());
        Utils.sendSimpleAnalyticEvent(getActivity(), mVenue.getPwCmsBuilding().getBuildingName(), "Requested Routes", stringBuilder.toString());
    }
}
