/*
 * Shows one building in a full-screen dialog with three parts: its list row, a map centred on the
 * building, and a bar with a favorite toggle and a load button. newInstance stores the tapped
 * row's screen position and size, plus the building, in the arguments. The lifecycle methods then
 * build the map, style the row and, on phones opened from a list, grow the three parts out of the
 * row while the dark background fades in. A touch on the root runs exit(), which reverses that
 * animation or pops at once. Favorite changes and venue loads reach the host activity through
 * Callbacks.
 */
package com.dorvofen.lbs.venue.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.dorvofen.core.PwCoreModule;
import com.dorvofen.lbs.library.event.InvalidateFragmentEvent;
import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.model.cme.module.PwExternalMap;
import com.dorvofen.lbs.library.ui.activity.SplashScreenActivity;
import com.dorvofen.lbs.library.util.Utils;
import com.dorvofen.lbs.venue.R;
import com.dorvofen.lbs.venue.adapter.VenueListAdapter;

public class VenueSelectionFragment extends DialogFragment {

    /** Used as tag/id for selected dialog fragment */
    public static final String TAG = VenueSelectionFragment.class.getSimpleName();
    public static final int REQUEST_CODE = 1;

    /**
     * Every enter, exit and background fade animation uses this duration of 250 milliseconds.
     */
    private final long mAnimDuration = 250;

    private Callbacks mCallbacks;
    private PwBuilding mBuilding;

    private View mItemView;
    private MapView mMapView;
    private View mLoadVenueView;
    private CheckBox mFavoriteButton;
    private View mFavoriteView;
    private View mOptionsView;

    private View mTopLevelLayout;
    private long mActualAnimDuration = mAnimDuration;
    private ColorDrawable mBackground;
    /**
     * Integer.MIN_VALUE marks that updateY was never called, so doExitAnimation falls back to
     * mStartingTop as the row's top.
     */
    private int mUpdatedY = Integer.MIN_VALUE;

    public interface Callbacks {
        /**
         * Callback for when a favorite is selected.
         * 
         * @param isFavorite <code>true</code> if the building was selected as favorite, <code>false</code> if the building
         *            was deselected as favorite.
         * @param building the building selected as favorite.
         */
        void onFavorite(boolean isFavorite, PwBuilding building);

        /**
         * Called when a venue has been selected to be loaded.
         *
         * @param building The selected venue
         * @return An InvalidateFragmentEvent for the selection.
         */
       InvalidateFragmentEvent onSelected(PwBuilding building);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs to be initialized in order to display maps.
        try {
            // If Play services are unavailable the exception is only printed, and creation goes
            // on.
            MapsInitializer.initialize(getActivity());
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_venue_selection, container, false);
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        if (activity != null) {
            // The action bar stays hidden while the dialog is shown; exit() shows it again.
            activity.getSupportActionBar().hide();
        }

        // The building comes only from the "item" argument, so the fragment has to be built
        // through newInstance or given that key.
        mBuilding = getArguments().getParcelable("item");

        mItemView = view.findViewById(R.id.venue_selection);
        mMapView = (MapView) view.findViewById(R.id.map);
        // MapView needs its host's lifecycle calls forwarded to it; this call and the ones in
        // onResume, onPause, onDestroy, onSaveInstanceState and onLowMemory do that.
        mMapView.onCreate(savedInstanceState);
        mOptionsView = view.findViewById(R.id.options_bar);
        mTopLevelLayout = view.findViewById(R.id.top_level_layout);
        mLoadVenueView = view.findViewById(R.id.load_venue);
        mLoadVenueView.setOnClickListener(onClick);
        mFavoriteButton = (CheckBox) view.findViewById(R.id.favorite_button);
        mFavoriteButton.setOnCheckedChangeListener(onCheckedChange);
        // The click listener only acts on the favorite view and load ids, so a tap on the checkbox
        // itself reaches onFavorite only through its checked-change listener.
        mFavoriteButton.setOnClickListener(onClick);
        mFavoriteView = view.findViewById(R.id.favorite_view);
        mFavoriteView.setOnClickListener(onClick);

        // The listener sits on the root layout, and id is the root's own id, which the condition
        // compares with each child's id before calling exit().
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int id = view.getId();
                // Only the first event of a touch exits, so one tap pops the back stack once.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && id != mItemView.getId() && id != mMapView.getId()
                        && id != mOptionsView.getId() && id != mLoadVenueView.getId()
                        && id != mFavoriteButton.getId() && id != mFavoriteView.getId()) {
                    exit();
                }

                // Consume event so others don't take action.
                return true;
            }
        });

        // Only use a fadeable background on Jelly Bean+ devices
        mBackground = new ColorDrawable(Color.BLACK);
        // View.setBackground exists only from Jelly Bean, so older devices get a fixed opaque
        // colour and no drawable whose alpha can be faded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On restore, onViewCreated starts no fade-in, so the drawable is given the final
            // opaque colour straight away.
            if (savedInstanceState != null) {
                mBackground = new ColorDrawable(getResources().getColor(R.color.lbs_black_opaque));
            }
            mTopLevelLayout.setBackground(mBackground);
        } else {
            mTopLevelLayout.setBackgroundColor(getResources().getColor(R.color.lbs_black_opaque));
            mActualAnimDuration = 0;
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // A NameNotFoundException while building the map is rethrown unchecked rather than
            // leaving an empty map.
            PwExternalMap.buildGoogleMap(getActivity(), mMapView.getMap(), mBuilding.getBuildingName(),
                    mBuilding.getBuildingLatitude(), mBuilding.getBuildingLongitude());
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not find maps api key.", e);
        }

        int actionBarOffset = 0;
        Bundle bundle = getArguments();

        // Width is read on every creation because it alone decides isFromList; Integer.MIN_VALUE
        // means newInstance got no source view.
        mStartingWidth = bundle.getInt("width");

        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        boolean isTenInchTablet = getResources().getBoolean(R.bool.is_10_inch_tablet);
        boolean isLandscape = !getResources().getBoolean(R.bool.is_portrait);
        boolean isHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
        boolean isFromList = mStartingWidth != Integer.MIN_VALUE;

        // For example, a 7-inch tablet in portrait has isTablet true, isLandscape false and
        // isTenInchTablet false, so it counts as mobile; a 10-inch tablet in portrait does not.
        boolean isMobile = !isTablet || (!isLandscape && !isTenInchTablet);
        // ViewPropertyAnimator, used by view.animate(), needs HONEYCOMB_MR1, which is why that
        // check is part of the flag.
        mShouldAnimate = isHoneycomb && isMobile && isFromList;

        if (savedInstanceState == null) {
            actionBarOffset = ((ActionBarActivity) getActivity()).getSupportActionBar().getHeight();

            // The row's top is moved down by the action bar height read here, and left and height
            // are taken as given; on restore these fields keep their default of 0.
            mStartingTop = bundle.getInt("top") + actionBarOffset;
            mStartingLeft = bundle.getInt("left");
            mStartingHeight = bundle.getInt("height");

            final ViewTreeObserver observer = mMapView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes this run for one frame only, once layout
                    // is done and getHeight returns real sizes.
                    mMapView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (mShouldAnimate) {
                        int halfMapHeight = mMapView.getHeight() / 2;
                        // With content height 1000, map height 400 and row height 100,
                        // halfMapHeight is 200, so the row ends at y 200, the map at 300 (centred)
                        // and the options bar at 700, just below the map.
                        doEnterAnimation(mItemView, mStartingWidth, mStartingHeight, halfMapHeight, mAnimDuration, 0, 1);
                        doEnterAnimation(mMapView, mStartingWidth, mStartingHeight, halfMapHeight, mAnimDuration, 1, 0);
                        doEnterAnimation(mOptionsView, mStartingWidth, mStartingHeight, halfMapHeight - mMapView.getHeight() + mItemView.getHeight(), mAnimDuration, 2, 0);
                    }

                    // On fresh creation the background alpha goes from 0 to 210 of 255, whether or
                    // not the views animate.
                    ObjectAnimator fadeInBackground = ObjectAnimator.ofInt(mBackground, "alpha", 0, 210);
                    fadeInBackground.setDuration(mAnimDuration);
                    fadeInBackground.start();

                    return true;
                }
            });
            // Runs only on fresh creation. On restore the CheckBox keeps its own restored state.
            // The change listener is set aside meanwhile, so showing the stored state sends no
            // analytic event and no onFavorite.
            mFavoriteButton.setOnCheckedChangeListener(null);
            mFavoriteButton.setChecked(mBuilding.isFavorite());
            mFavoriteButton.setOnCheckedChangeListener(onCheckedChange);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String screenDensity = PwCoreModule.getInstance().getCoreSession().getSessionData().getScreenDensity();
        // The stored unit setting is a string defaulting to "0"; parseInt throws
        // NumberFormatException if a non-numeric value was saved.
        String units = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("lbs_pref_key_distance_units", "0");
        int distanceUnits = Integer.parseInt(units);
        // Fills the copied row's two text views the same way the venue list fills its rows, using
        // screen density and distance units.
        VenueListAdapter.styleListItem(getActivity(), mItemView,
                (TextView) mItemView.findViewById(android.R.id.text1),
                (TextView) mItemView.findViewById(android.R.id.text2),
                mBuilding, screenDensity, null, distanceUnits);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (activity != null) {
            // Makes the activity rebuild its options menu as the dialog starts and, in onStop, as
            // it stops.
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Checked before super.onAttach, so a host without Callbacks fails at once with
        // IllegalStateException and mCallbacks is otherwise set before any listener runs.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Parent activity must implement VenueSelectionFragment.Callbacks");
        }
        mCallbacks = (Callbacks) activity;
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
        // The flag is written to the saved state, while onViewCreated computes it again from
        // resources and arguments.
        outState.putBoolean("shouldAnimate", mShouldAnimate);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Screen rectangle of the tapped row, used as the start of the enter animation and the end of
     * the exit animation.
     */
    int mStartingTop;
    int mStartingLeft;
    int mStartingWidth;
    int mStartingHeight;
    private boolean mShouldAnimate = false;

    /**
     * Animates a child view from the position and size of the selected list item to its place in the dialog.
     * 
     * @param view View to animate.
     * @param startWidth width of the selected list item.
     * @param startHeight height of the selected list item.
     * @param offset vertical offset subtracted from the target position.
     * @param animDuration duration of the animation, in milliseconds.
     * @param whichCase position of the child view, used to compute its target position.
     * @param alpha starting alpha of the view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void doEnterAnimation(View view, int startWidth, int startHeight, int offset, long animDuration, int whichCase, int alpha) {
        final int[] loc = new int[2];
        // The view's laid-out screen position gives the offsets from the row's left and top.
        view.getLocationOnScreen(loc);

        final int leftDelta = mStartingLeft - loc[0];
        final int topDelta = mStartingTop - loc[1];

        // Scales start as row size over view size; a 100-pixel row over a 400-pixel map gives a
        // height scale of 0.25.
        final float widthScale = ((float) startWidth) / ((float) view.getWidth());
        final float heightScale = ((float) startHeight) / ((float) view.getHeight());

        // With the pivot at the top-left corner, scaling keeps that corner fixed while the view
        // grows to its own size.
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(widthScale);
        view.setScaleY(heightScale);
        view.setTranslationX(leftDelta);
        view.setTranslationY(topDelta);

        // The view starts with its top one row height above the row's top.
        view.setY(mStartingTop - startHeight);
        view.setAlpha(alpha);

        int heightCenter = getActivity().findViewById(android.R.id.content).getHeight() / 2;
        // The target y is (whichCase - 1) * startHeight + heightCenter - offset, so whichCase 0
        // lands one row height above heightCenter - offset, 1 lands at it, and 2 one row height
        // below it.
        view.animate().setDuration(animDuration).scaleX(1)
                .scaleY(1).translationX(0).translationY(0)
                .y((whichCase - 1) * startHeight + heightCenter - offset)
                .alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Exit the dialog fragment. If <code>Build.VERSION.SDK_INT</code> < Honeycomb, the dialog fragment
     * will not animate when removed, however, it will still remove the fragment.
     */
    public void exit() {
        // mShouldAnimate is false below HONEYCOMB_MR1, on large tablets and without a source row;
        // then the fragment is popped with no animation.
        if (mShouldAnimate) {
            animateExit();
        } else {
            forceExit();
        }
        // The action bar comes back right away, even while the exit animation is still running.
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        if (activity != null) {
            activity.getSupportActionBar().show();
        }
    }

    /**
     * Animates the dialog fragment out of the screen and removes the fragment of the fragment manager.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void animateExit() {
        // The row stays opaque (alpha 1) while the map and options bar fade to alpha 0 as all
        // three shrink to the row's size.
        doExitAnimation(mItemView, mStartingHeight, mStartingWidth, mAnimDuration, 1);
        doExitAnimation(mMapView, mStartingHeight, mStartingWidth, mAnimDuration, 0);
        doExitAnimation(mOptionsView, mStartingHeight, mStartingWidth, mAnimDuration, 0);

        ObjectAnimator fadeOutBackground = ObjectAnimator.ofInt(mBackground, "alpha", 0);
        fadeOutBackground.setDuration(mAnimDuration);
        fadeOutBackground.start();
        // Popping waits for the animation duration, so the views finish shrinking before the
        // fragment is removed.
        mTopLevelLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                forceExit();
            }
        }, mAnimDuration);
    }

    /** Removes the fragment of the fragment manager if the manager is not null. */
    public void forceExit() {
        // The null check covers calls that arrive after the fragment has been detached, such as
        // the delayed pop in animateExit.
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.popBackStack();
        }
    }

    /**
     * Animates a child view back to the position and size of the selected list item.
     * 
     * @param view View to animate.
     * @param endHeight target height.
     * @param endWidth target width.
     * @param animDuration Duration, in milliseconds, for animating.
     * @param alpha target alpha of the view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void doExitAnimation(View view, int endHeight, int endWidth, long animDuration, int alpha) {
        // Scales end as row size over view size; a 720-pixel row over a 720-pixel view keeps a
        // width scale of 1.
        final float heightScale = ((float) endHeight) / ((float) view.getHeight());
        final float widthScale = ((float) endWidth) / ((float) view.getWidth());

        view.setPivotX(0);
        view.setPivotY(0);

        // Every view ends with its left edge on the row's left.
        final float shiftLeft = mStartingLeft;
        float shiftUp;
        // The view's bottom lands on the row's top: with a row top of 600 and a view height of
        // 400, the view ends at y 200.
        if (mUpdatedY != Integer.MIN_VALUE) {
            shiftUp = mUpdatedY - view.getHeight();
        } else {
            shiftUp = mStartingTop - view.getHeight();
        }

        view.animate().setDuration(animDuration).scaleX(widthScale)
                .scaleY(heightScale).translationX(0).translationY(0).x(shiftLeft)
                .y(shiftUp).alpha(alpha).setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The analytics event carries the building name and "Yes" or "No" for the new state.
            String label = isChecked ? "Yes" : "No";
            Utils.sendSimpleAnalyticEvent(getActivity(), "Venues - Favorited", mBuilding.getBuildingName(), label);
            // This runs on every change of checked state, from the user or from setChecked, except
            // the initial setChecked in onViewCreated, where the listener is removed.
            if (mCallbacks != null) {
                mCallbacks.onFavorite(isChecked, mBuilding);
            }
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Tapping the favorite area toggles the checkbox, and the checkbox's change listener
            // then sends the analytics event and onFavorite.
            if (id == mFavoriteView.getId()) {
                // Propagate to checkbox.
                boolean isChecked = !mFavoriteButton.isChecked();
                mFavoriteButton.setChecked(isChecked);
            } else if (id == mLoadVenueView.getId()) {
                Intent i = new Intent(getActivity().getApplicationContext(), SplashScreenActivity.class);
                // The venue is loaded by the splash activity, which receives the building as an
                // extra.
                i.putExtra("ARG_KEY_CME_BUILDING", mBuilding);
                // With these flags the launched activity is not kept on the back stack once left
                // and does not appear in the recent apps list.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                getActivity().startActivity(i);
                // Pop this fragment shortly after launching the venue.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                }, 100);

                Utils.sendSimpleAnalyticEvent(getActivity(), mBuilding.getBuildingName(), "Launched", "Yes");

                mCallbacks.onSelected(mBuilding);
            }
        }
    };

    /**
     * Builds the fragment's arguments. location needs at least two entries, left then top in
     * screen pixels. A null view stores Integer.MIN_VALUE for width and height, which turns off
     * the enter and exit animations.
     */
    public static VenueSelectionFragment newInstance(int[] location, View view, PwBuilding building) {
        VenueSelectionFragment venueSelectionFragment = new VenueSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("left", location[0]);
        bundle.putInt("top", location[1]);
        bundle.putInt("width", view != null ? view.getWidth() : Integer.MIN_VALUE);
        bundle.putInt("height", view != null ? view.getHeight() : Integer.MIN_VALUE);
        bundle.putParcelable("item", building);
        venueSelectionFragment.setArguments(bundle);
        return venueSelectionFragment;
    }

    /**
     * Replaces the row top that the exit animation moves the views back to.
     */
    public void updateY(int y) {
        mUpdatedY = y;
    }
}
