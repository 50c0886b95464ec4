/*
 * Shows the start and destination names of a navigation request in two text views. Both points are
 * read from the arguments stored by newInstance, and the views are filled once when they are
 * created.
 */
package com.dorvofen.lbs.library.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.event.NavigationStartEvent;
import com.dorvofen.mapping.model.PwPoint;

/**
 * Displays the starting and destination point of interests involved in a navigation request.
 */
public class NavigationDirectionsDetailFragment extends PwFragment {
    public static final String TAG = NavigationDirectionsDetailFragment.class.getSimpleName();

    private TextView mEndTextView;

    private TextView mStartTextView;

    /**
     * When the event is null, neither point key is stored. setupViews then shows the
     * nearest-location text for the start and leaves the destination view as inflated.
     */
    public static NavigationDirectionsDetailFragment newInstance(int index, NavigationStartEvent navigationStartEvent) {
        NavigationDirectionsDetailFragment fragment = new NavigationDirectionsDetailFragment();
        Bundle args = new Bundle();
        PwFragment.newInstance(args, index);

        if (navigationStartEvent != null) {
            args.putParcelable("ARG_KEY_NAVIGATION_START_POINT_OF_INTEREST", navigationStartEvent.getStartPoint());
            args.putParcelable("ARG_KEY_NAVIGATION_END_POINT_OF_INTEREST", navigationStartEvent.getEndPoint());
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lbs_fragment_navigation_directions_detail, container, false);

        mStartTextView = (TextView) view.findViewById(R.id.start_navigation_textview);
        mEndTextView = (TextView) view.findViewById(R.id.end_navigation_textview);


        // Runs only after both text views are found, since setupViews writes into them.
        setupViews();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStartTextView = null;
        mEndTextView = null;
    }

    private void setupViews() {
        PwPoint startPoint = getArguments().getParcelable("ARG_KEY_NAVIGATION_START_POINT_OF_INTEREST");
        // The start label defaults to the nearest-location string when no start point was given.
        // The end view is set only when an end point exists.
        CharSequence name = getText(R.string.lbs_nearest_location);
        if (startPoint != null) {
            name = startPoint.getName();
        }
        mStartTextView.setText(name);

        PwPoint endPoint = getArguments().getParcelable("ARG_KEY_NAVIGATION_END_POINT_OF_INTEREST");
        if (endPoint != null) {
            mEndTextView.setText(endPoint.getName());
        }
    }

}
