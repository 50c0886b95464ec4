/*
 * Shows navigation inside a venue, as either a directions entry form or, once a starting blue dot
 * is known, a map with a directions detail footer. On a fresh start it reads the blue dot,
 * destination and venue from the launching intent and picks the screen by whether the blue dot is
 * null. On recreation it restores those three values from the saved bundle and leaves the
 * fragments to the fragment manager. Between onResume and onPause it listens on the shared bus for
 * navigation start, menu enablement and progress visibility events. It posts segment change events
 * when the next or previous menu item is tapped. The loading and enabled flags reach the menu
 * through supportInvalidateOptionsMenu and onPrepareOptionsMenu.
 */
package com.dorvofen.lbs.library.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.dorvofen.bluedot.BlueDot;
import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.event.NavigationMenuEnabledEvent;
import com.dorvofen.lbs.library.event.NavigationStartEvent;
import com.dorvofen.lbs.library.event.SegmentChangeEvent;
import com.dorvofen.lbs.library.event.SetSupportProgressBarIndeterminateVisibilityEvent;
import com.dorvofen.lbs.library.model.Venue;
import com.dorvofen.lbs.library.provider.BusProvider;
import com.dorvofen.lbs.library.ui.fragment.MapFragment;
import com.dorvofen.lbs.library.ui.fragment.NavigationDirectionsDetailFragment;
import com.dorvofen.lbs.library.ui.fragment.NavigationDirectionsEntryFragment;
import com.dorvofen.mapping.model.PwPoint;
import com.squareup.otto.Subscribe;

/**
 * Activity that shows navigation from a {@link BlueDot} to a destination point of interest
 */
public class NavigationActivity extends PwBaseActivity {
    /**
     * Intent extra and saved-state key for the starting blue dot; a null value on a fresh start
     * opens the directions entry form instead of the map.
     */
    public static final String KEY_BLUE_DOT = "KEY_BLUE_DOT";
    public static final String KEY_DESTINATION_POINT_OF_INTEREST = "KEY_DESTINATION_POINT_OF_INTEREST";

    private BlueDot mBlueDot;
    private PwPoint mDestinationPointOfInterest;
    private Venue mVenue;
    /**
     * True while the progress indicator is shown, and while true both segment menu items are
     * hidden; onCreate starts it as true.
     */
    private boolean mLoadingVisible;
    private boolean mPreviousEnabled;
    private boolean mNextEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call cannot move below
        // the layout inflation.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.lbs_activity_navigation);

        mLoadingVisible = true;
        mPreviousEnabled = true;
        mNextEnabled = true;

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, so they are not added again here.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            mBlueDot = intent.getParcelableExtra(KEY_BLUE_DOT);
            mDestinationPointOfInterest = intent.getParcelableExtra(KEY_DESTINATION_POINT_OF_INTEREST);
            mVenue = intent.getParcelableExtra(SplashScreenActivity.ARG_KEY_VENUE);

            if (mBlueDot == null) {
                onStartNavigationEntry();
            } else {
                // The start event is built locally with a null first argument and handled by a
                // direct call, because the activity is not registered on the bus until onResume.
                onNavigationStarted(new NavigationStartEvent(null, mDestinationPointOfInterest, mBlueDot));
            }
        } else {
            mBlueDot = savedInstanceState.getParcelable(KEY_BLUE_DOT);
            mDestinationPointOfInterest = savedInstanceState.getParcelable(KEY_DESTINATION_POINT_OF_INTEREST);
            mVenue = savedInstanceState.getParcelable(SplashScreenActivity.ARG_KEY_VENUE);
        }

        setupActionBar();

        // The freshly inflated layout does not keep the footer visibility that onNavigationStarted
        // set, so the footer is shown again whenever a restored map fragment is attached.
        Fragment mapFragment = getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);

        if (mapFragment != null && mapFragment.isAdded()) {
            findViewById(R.id.footer_content_frame).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.lbs_navigation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are addressed by position, index 0 taking the previous flag and index 1 the next
        // flag, so reordering lbs_navigation would swap them.
        menu.getItem(0).setVisible(!mLoadingVisible);
        menu.getItem(1).setVisible(!mLoadingVisible);

        menu.getItem(0).setEnabled(mPreviousEnabled);
        menu.getItem(1).setEnabled(mNextEnabled);

        return super.onPrepareOptionsMenu(menu);
    }

    @Subscribe
    public void onNavigationMenuEnabledEvent(NavigationMenuEnabledEvent event) {
        mNextEnabled = event.isNextEnabled();
        mPreviousEnabled = event.isPreviousEnabled();

        // Rebuilds the menu so onPrepareOptionsMenu applies the new flags.
        supportInvalidateOptionsMenu();
    }

    @Subscribe
    public void onSetSupportProgressBarIndeterminateVisibilityEvent(SetSupportProgressBarIndeterminateVisibilityEvent event) {
        // The menu is rebuilt only when visibility actually changes; two "visible" events in a row
        // update the progress bar twice but rebuild the menu zero times.
        boolean last = mLoadingVisible;
        mLoadingVisible = event.isVisible();
        setSupportProgressBarIndeterminateVisibility(mLoadingVisible);

        if (last != mLoadingVisible) {
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so bus events reach this activity only while it
        // is resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mBlueDot = null;
        mDestinationPointOfInterest = null;
        mVenue = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(NavigationActivity.this);
                break;
            default:
                // Library resource ids are not constant, so they cannot be switch cases
                if (id == R.id.menu_next_segment) {
                    BusProvider.getInstance().post(new SegmentChangeEvent(SegmentChangeEvent.Direction.next));
                    break;
                }
                if (id == R.id.menu_previous_segment) {
                    BusProvider.getInstance().post(new SegmentChangeEvent(SegmentChangeEvent.Direction.previous));
                    break;
                }
                // Ids not handled here return the superclass result instead of true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_BLUE_DOT, mBlueDot);
        outState.putParcelable(KEY_DESTINATION_POINT_OF_INTEREST, mDestinationPointOfInterest);
        outState.putParcelable(SplashScreenActivity.ARG_KEY_VENUE, mVenue);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Subscribe
    public void onNavigationStarted(NavigationStartEvent navigationStartEvent) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // The TAG passed here is the one onCreate looks up to decide whether the footer should be
        // visible after recreation.
        fragmentTransaction.replace(R.id.main_content_frame, MapFragment.newInstance(99,
                mVenue, navigationStartEvent), MapFragment.TAG);
        // The detail fragment is added to the footer frame, not replaced, alongside the map that
        // replaces the main content.
        fragmentTransaction.add(R.id.footer_content_frame, NavigationDirectionsDetailFragment.newInstance(
                0, navigationStartEvent),
                NavigationDirectionsDetailFragment.TAG);
        fragmentTransaction.commit();

        // The footer is made visible at once, while the committed transaction runs later on the
        // main thread.
        findViewById(R.id.footer_content_frame).setVisibility(View.VISIBLE);
    }

    private void onStartNavigationEntry() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // Replaces the main content with the entry form for this venue and destination; no footer
        // fragment is added, so the footer keeps its layout visibility.
        fragmentTransaction.replace(R.id.main_content_frame, NavigationDirectionsEntryFragment.newInstance(
                0, mVenue, mDestinationPointOfInterest),
                NavigationDirectionsEntryFragment.TAG);
        fragmentTransaction.commit();
    }
}
