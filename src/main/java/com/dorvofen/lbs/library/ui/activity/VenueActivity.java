/*
 * Hosts one venue: a navigation drawer lists the venue's menu items, and picking one swaps a
 * matching fragment into the content frame while the action bar title and floor spinner follow the
 * selection. The venue arrives as a parcelable intent extra or from saved state, and its map and
 * point of interest data may be fetched in the background and delivered back through the Otto bus
 * as a MapDataRetrievedEvent. Bus subscriptions are live only between onResume and onPause, and
 * other screens use them to ask for a point on the map, a web page or key value content.
 * mCurrentSelection, mCurrentFloorSelection and mVenue are shared by the drawer, the action bar
 * setup and the fragment helpers, and they survive recreation through onSaveInstanceState.
 */
package com.dorvofen.lbs.library.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvofen.core.internal.LocationConnector;
import com.dorvofen.core.internal.Utils;
import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.adapter.FloorSpinnerAdapter;
import com.dorvofen.lbs.library.adapter.NavigationDrawerListAdapter;
import com.dorvofen.lbs.library.event.ActionBarNavigationItemSelectedEvent;
import com.dorvofen.lbs.library.event.FeaturedItemClickEvent;
import com.dorvofen.lbs.library.event.KeyValueRequestEvent;
import com.dorvofen.lbs.library.event.MapDataRetrievedEvent;
import com.dorvofen.lbs.library.event.PointOfInterestEvent;
import com.dorvofen.lbs.library.event.WebRequestEvent;
import com.dorvofen.lbs.library.model.Venue;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;
import com.dorvofen.lbs.library.provider.BusProvider;
import com.dorvofen.lbs.library.ui.fragment.AboutFragment;
import com.dorvofen.lbs.library.ui.fragment.ContentDetailFragment;
import com.dorvofen.lbs.library.ui.fragment.ContentListFragment;
import com.dorvofen.lbs.library.ui.fragment.FeaturedItemsFragment;
import com.dorvofen.lbs.library.ui.fragment.MapContainerFragment;
import com.dorvofen.lbs.library.ui.fragment.PointOfInterestListFragment;
import com.dorvofen.lbs.library.ui.fragment.SocialListFragment;
import com.dorvofen.lbs.library.ui.fragment.WebViewFragment;
import com.dorvofen.lbs.library.util.AdvertisingUtils;
import com.dorvofen.lbs.library.util.IPwBaseFragment;
import com.dorvofen.mapping.PwMappingModule;
import com.dorvofen.mapping.PwOnBuildingDataListener;
import com.dorvofen.mapping.PwOnPOIDataListener;
import com.dorvofen.mapping.model.PwBuilding;
import com.dorvofen.mapping.model.PwFloor;
import com.dorvofen.mapping.model.PwPoint;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VenueActivity extends PwBaseActivity implements ActionBar.OnNavigationListener {

    public static final String TAG = VenueActivity.class.getSimpleName();
    
    /**
     * Distance limit checked in onConnected: location based services are prepared only when the
     * building's computed distance is at or below this value, in whatever unit getDistance
     * reports.
     */
    public static final float MIN_PROXIMITY = 4828.03F;
    
    private static final String CURRENT_SELECTION = "CURRENT_SELECTION";
    private static final String CURRENT_FLOOR_SELECTION = "CURRENT_FLOOR_SELECTION";
    private static final String NAVIGATION_DRAWER_OPENE_ON_INITIAL_LAUNCH_KEY = "NAVIGATION_DRAWER_OPENE_ON_INITIAL_LAUNCH_KEY";

    private DrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerRelative;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Title shown while the drawer is open; set to the venue's map name in onCreate and not
     * changed afterwards.
     */
    private CharSequence mDrawerTitle;
    /**
     * Title of the current content, restored to the action bar when the drawer closes; kept in
     * step by the setTitle override.
     */
    private CharSequence mTitle;
    private ImageView mBannerImageView;

    /**
     * Index into the venue's menu item list; isMapMenuItemSelected reads the item at this index,
     * so it must stay inside the list's bounds.
     */
    private int mCurrentSelection = 0;
    /**
     * Floor spinner position; setupActionBar selects it again each time the spinner is rebuilt.
     */
    private int mCurrentFloorSelection = 0;
    private Venue mVenue;
    /**
     * False until the drawer has been closed once; while false, setupNavigationDrawer opens the
     * drawer automatically so a new user sees the menu.
     */
    private boolean mNavigationDrawerOpenOnInitialLaunch;

    /**
     * Restores the venue and selection state, or reads the venue from the launching intent on a
     * fresh start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lbs_activity_venue);

        if (savedInstanceState == null) {
            initializeVenue();
            mNavigationDrawerOpenOnInitialLaunch = retrieveNavigationDrawerOpenOnInitialLaunchFromSharedPreferences();
        } else {
            // The venue must be restored before the title and drawer setup below, since both read
            // it.
            mVenue = savedInstanceState.getParcelable("ARG_KEY_VENUE");
            mCurrentSelection = savedInstanceState.getInt(CURRENT_SELECTION, 0);
            mCurrentFloorSelection = savedInstanceState.getInt(CURRENT_FLOOR_SELECTION, 0);
            mNavigationDrawerOpenOnInitialLaunch = savedInstanceState.getBoolean(NAVIGATION_DRAWER_OPENE_ON_INITIAL_LAUNCH_KEY, false);
        }

        // Both titles start as the venue name; later content changes replace only mTitle.
        mTitle = mDrawerTitle = mVenue.getMapName();
        setupNavigationDrawer();

        // After recreation the FragmentManager restores the shown fragment itself, so content is
        // built only on a fresh start, and only after the drawer list exists because updateContent
        // checks an item in it.
        if (savedInstanceState == null) {
            updateContent(mCurrentSelection);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                // Runs only once the back stack is fully popped, for example when back is pressed
                // after a point of interest was opened from a list, so the title, drawer check and
                // spinner match the fragment now in the frame.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(
                            R.id.content_frame);
                    if (fragment != null && fragment instanceof IPwBaseFragment) {
                        PwMenuItem menuItem = findPwMenuItem(((IPwBaseFragment) fragment)
                                .getIndex());
                        // Undoes the indicator being switched off in
                        // onReceivePointOfInterestListItemClick, giving the drawer icon back in
                        // place of the up arrow.
                        mDrawerToggle.setDrawerIndicatorEnabled(true);
                        updateActionBarOnMenuItemChange(menuItem);
                    }
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (intent.getBooleanExtra("ARG_KEY_CACHE_CLEARED", false)) {
            // Reload the venue from the new intent and show the first menu item again.
            initializeVenue();

            // Passing a null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry at
            // once, so no stale detail screen sits above the reset content.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Goes through DrawerItemClickListener, so besides showing item 0 this also sends the
            // analytics event and may show an interstitial ad.
            mDrawerList.performItemClick(mDrawerList, 0, mDrawerList.getItemIdAtPosition(0));
            setupActionBar();
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // Asks for the best known location once Google Play services reports a connection in the
        // base class.
        LocationConnector.getBestLocation(getApplicationContext(), new LocationConnector.OnLocationReceivedListener() {

            @Override
            public void onLocationReceived(Location location) {
                if (location == null) return; // no fix known yet
                // The building computes and stores its distance from the fix; the check below
                // reads that stored value back.
                mVenue.getPwCmsBuilding().setDistance(location);

                // Prepare location based services only when the user is close enough to the venue.
                if (mVenue.getPwCmsBuilding().getDistance() <= MIN_PROXIMITY) {
                    PwMappingModule.getInstance().prepareLocationBasedServices(VenueActivity.this, mVenue.getPwCmsBuilding().getVenueGuid());
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the drawer icon match whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // From here until onPause the @Subscribe methods below receive bus events; events posted
        // while the activity is paused do not reach it.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(NAVIGATION_DRAWER_OPENE_ON_INITIAL_LAUNCH_KEY,
                mNavigationDrawerOpenOnInitialLaunch);
        outState.putInt(CURRENT_SELECTION, mCurrentSelection);
        outState.putInt(CURRENT_FLOOR_SELECTION, mCurrentFloorSelection);
        // Saved whole, so onCreate can rebuild without the launching intent's extra.
        outState.putParcelable("ARG_KEY_VENUE", mVenue);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the venue lets the background map data callbacks see that the activity is gone
        // and skip their work.
        mDrawerToggle = null;
        mDrawerLayout = null;
        mDrawerRelative = null;
        mBannerImageView = null;
        mDrawerList = null;
        mDrawerTitle = null;
        mTitle = null;
        mVenue = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops the settings item from being added twice if the menu is created
        // again.
        menu.clear();
        getMenuInflater().inflate(R.menu.lbs_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_settings);
        // The settings item is hidden and disabled while the drawer is open; the drawer toggle
        // calls invalidateOptionsMenu on each open and close so this runs again.
        boolean drawerIsClosed = isDrawerClosed();
        if (menuItem != null) {
            menuItem.setVisible(drawerIsClosed);
            menuItem.setEnabled(drawerIsClosed);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when a floor is picked from the ActionBar spinner. The position is posted on the bus
     * in an ActionBarNavigationItemSelectedEvent and remembered as the current floor selection.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        BusProvider.getInstance().post(new ActionBarNavigationItemSelectedEvent(itemPosition));
        mCurrentFloorSelection = itemPosition;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        // The toggle consumes the home tap while the drawer indicator is shown; when it is
        // switched off, home falls through to onBackPressed below.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            int itemId = item.getItemId();
            switch (itemId) {

                case android.R.id.home:
                    onBackPressed();
                    break;

                default:
                    // The settings item starts SettingsActivity and is still passed on to the base
                    // class, whose return value becomes the result.
                    if (itemId == R.id.menu_settings) {
                        Intent intent = new Intent(this, SettingsActivity.class);
                        startActivity(intent);
                    }
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return result;
    }

    public void setCurrentSelection(int currentSelection) {
        this.mCurrentSelection = currentSelection;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Remembered so the drawer toggle can put this title back when the drawer closes.
        mTitle = title;
    }

    /**
     * Each create method below reuses a fragment already registered under its tag plus position,
     * and builds a new one only when none exists.
     */
    private IPwBaseFragment createAboutListFragment(int position, PwMenuItem menuItem) {
        IPwBaseFragment fragment = findFragmentByTag(AboutFragment.TAG, position);
        if (fragment == null) {
            fragment = AboutFragment.newInstance(position, menuItem);
        }
        return fragment;
    }

    private IPwBaseFragment createHomeFragment(int position) {
        IPwBaseFragment fragment = findFragmentByTag(
                MapContainerFragment.TAG, position);
        if (fragment == null) {
            fragment = createMapContainerFragment(position, null);
        }
        return fragment;
    }

    /**
     * Never looks up an existing fragment, so each call makes a new map fragment that carries the
     * given point of interest; null means no point is selected.
     */
    private IPwBaseFragment createMapContainerFragment(int position, PwPoint pointOfInterest) {
        return MapContainerFragment.newInstance(position, mVenue, pointOfInterest);
    }

    private IPwBaseFragment createPointOfInterestListFragment(int position) {
        IPwBaseFragment fragment = findFragmentByTag(
                PointOfInterestListFragment.TAG, position);
        if (fragment == null) {
            fragment = PointOfInterestListFragment.newInstance(position, mVenue);
        }
        return fragment;
    }

    private IPwBaseFragment createSocialListFragment(int position, PwMenuItem menuItem) {
        IPwBaseFragment fragment = findFragmentByTag(SocialListFragment.TAG,
                position);
        if (fragment == null) {
            fragment = SocialListFragment.newInstance(position, menuItem);
        }
        return fragment;
    }

    private IPwBaseFragment createWebViewFragment(int position, String url) {
        IPwBaseFragment fragment = findFragmentByTag(WebViewFragment.TAG,
                position);
        if (fragment == null) {
            fragment = WebViewFragment.newInstance(url, true, position);
        }
        return fragment;
    }

    private IPwBaseFragment createContentListFragment(int position, String id,
            String contentTypeId) {
        IPwBaseFragment fragment = findFragmentByTag(ContentListFragment.TAG,
                position);
        if (fragment == null) {
            fragment = (ContentListFragment.newInstance(getString(R.string.lbs_no_content_items),
                    getString(R.string.lbs_loading_content_items), id, contentTypeId,
                    mVenue.getMapName(), position));
        }
        return fragment;
    }

    private IPwBaseFragment createContentDetailFragment(int position, PwMenuItem menuItem) {
        IPwBaseFragment fragment = findFragmentByTag(
                ContentDetailFragment.TAG, position);
        if (fragment == null) {
            fragment = ContentDetailFragment.newInstance(position, mVenue.getMapName(), null,
                    menuItem);
        }
        return fragment;
    }

    private IPwBaseFragment createWhatsHotFragment(int position) {
        IPwBaseFragment fragment = findFragmentByTag(
                FeaturedItemsFragment.TAG, position);
        if (fragment == null) {
            fragment = (FeaturedItemsFragment.newInstance(position, mVenue.getPwCmsBuilding()));
        }
        return fragment;
    }

    /**
     * The key is the tag with the position appended, for example tag T at position 3 gives T3, the
     * same form replaceFragment registers under. The assert runs only when the JVM has assertions
     * enabled.
     */
    private IPwBaseFragment findFragmentByTag(String fragmentTag, int location) {
        assert (fragmentTag != null);
        StringBuilder builder = new StringBuilder();
        builder.append(fragmentTag).append(location);
        // The cast assumes every fragment stored under such a tag implements IPwBaseFragment.
        return (IPwBaseFragment) getSupportFragmentManager().findFragmentByTag(builder.toString());
    }

    private void initializeVenue() {
        // Initialize the venue from the launching intent.
        Venue venue = getIntent().getParcelableExtra("ARG_KEY_VENUE");
        if (venue != null) {
            mVenue = venue;
            if (mVenue.getMapData() != null) {
                // Fetches the building only when the parcel carries points of interest but no map;
                // with no map data at all nothing is loaded.
                if (mVenue.getMapData().getMap() == null && !mVenue.getMapData().getPointOfInterests().isEmpty()) {
                    setupMapData();
                }
            }
        }
    }

    private void replaceFragment(boolean addToBackStack, String fragmentTag,
            IPwBaseFragment fragment) {

        Fragment baseFragment = (Fragment) fragment;

        // A null fragment, as for switchVenue or an unknown content item type, and a fragment
        // already on screen both leave the frame unchanged.
        if (fragment != null && !baseFragment.isVisible()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            StringBuilder builder = new StringBuilder();
            // The tag is built from the fragment's own index so that findFragmentByTag with the
            // same position finds it later.
            builder.append(fragmentTag).append(fragment.getIndex());
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

            ft.replace(R.id.content_frame, baseFragment, builder.toString());

            // A list click keeps the previous screen on the back stack so back returns to it.
            // Otherwise the top back stack entry is popped instead, so a top-level drawer choice
            // does not stack up.
            if (addToBackStack) {
                ft.addToBackStack(null);
            } else {
                getSupportFragmentManager().popBackStack();
            }
            ft.commit();
        }
    }

    private boolean retrieveNavigationDrawerOpenOnInitialLaunchFromSharedPreferences() {
        SharedPreferences sharedPreferences = Utils.getSharedPreferences(
                getApplicationContext(), NAVIGATION_DRAWER_OPENE_ON_INITIAL_LAUNCH_KEY);
        // Defaults to false, so a first install reports that the drawer has not yet been closed.
        return sharedPreferences.getBoolean(NAVIGATION_DRAWER_OPENE_ON_INITIAL_LAUNCH_KEY, false);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Each call starts from standard navigation with a title, and the floor spinner is added
        // back only when every condition below holds.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        if (isDrawerClosed()) {
            if (isMapMenuItemSelected() && isMapNotEmpty()) {
                List<PwFloor> levels = mVenue.getMapData().getMap().getFloors();
                // A single floor leaves the plain title: with three floors the spinner lists all
                // three, with one it is not built.
                if (levels != null && levels.size() > 1) {
                    FloorSpinnerAdapter spinnerAdapter = new FloorSpinnerAdapter(
                            actionBar.getThemedContext(), levels, mVenue.getMapData().getMap()
                                    .getName());
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    actionBar.setListNavigationCallbacks(spinnerAdapter, this);
                    // The spinner shows the map name in place of the title, so the title is
                    // hidden.
                    actionBar.setDisplayShowTitleEnabled(false);
                    invalidateOptionsMenu();
                    // Restores the floor picked earlier; mCurrentFloorSelection must be a valid
                    // position in the floor list.
                    actionBar.setSelectedNavigationItem(mCurrentFloorSelection);
                }
            }
        }
    }
    
    /**
     * Loads the building and point of interest data in the background. Posts a
     * MapDataRetrievedEvent with the updated map data on success, shows an error toast otherwise.
     * A result that arrives after onDestroy has cleared the venue is dropped.
     */
    private void setupMapData() {
        // The building and the point of interest requests are independent, so each success posts
        // its own event and onMapDataRetrieved may run twice, once per result.
        PwMappingModule.getInstance().getBuildingDataByIdInBackground(
                this,
                mVenue.getMapId(),
                new PwOnBuildingDataListener() {

                    @Override
                    public void onSuccess(PwBuilding pwBuilding) {
                        if (pwBuilding != null && mVenue != null) {
                            // The venue's map data is changed in place, so the data is kept here
                            // even when the posted event reaches no subscriber.
                            mVenue.getMapData().setMap(pwBuilding);
                            BusProvider.getInstance().post(new MapDataRetrievedEvent(mVenue.getMapData()));
                        } else if (pwBuilding == null) {
                            Toast.makeText(VenueActivity.this, R.string.lbs_building_data_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        PwMappingModule.getInstance().getPOIDataInBackground(this, mVenue.getMapId(),
                new PwOnPOIDataListener() {

                    @Override
                    public void onSuccess(List<PwPoint> pwPoints) {
                        if (pwPoints != null && mVenue != null) {
                            mVenue.getMapData().setPointOfInterests(pwPoints);
                            BusProvider.getInstance().post(new MapDataRetrievedEvent(mVenue.getMapData()));
                        } else if (pwPoints == null) {
                            Toast.makeText(VenueActivity.this, R.string.lbs_poi_data_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    private void setupNavigationDrawer() {
        mBannerImageView = (ImageView) findViewById(R.id.banner_imageView);
        // The banner logo loads asynchronously into the drawer header.
        Picasso.with(getApplicationContext()).load(mVenue.getPwCmsBuilding().getLogoUrl())
                .into(mBannerImageView);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerRelative = (RelativeLayout) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.lbs_drawer_shadow, Gravity.START);

        // On the first launch the drawer is opened once the layout is ready; otherwise the
        // action bar is set up right away.
        if (!mNavigationDrawerOpenOnInitialLaunch) {

            // Enabled here because setupActionBar, which normally sets these display options, is
            // not called on this path.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            mDrawerLayout.post(new Runnable() {

                @Override
                public void run() {
                    mDrawerLayout.openDrawer(mDrawerRelative);
                }
            });
        } else {
            setupActionBar();
        }

        // The toggle must exist before onPostCreate calls syncState and before
        // onOptionsItemSelected or onConfigurationChanged use it.
        mDrawerToggle = new VenueActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.lbs_drawer_open, R.string.lbs_drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        setupNavigationDrawerListView();

        if (!mNavigationDrawerOpenOnInitialLaunch) {
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(mDrawerRelative);
                }
            });
        }
    }

    private void saveNavigationDrawerOpenOnInitialLaunchInSharedPreferences() {
        if (!mNavigationDrawerOpenOnInitialLaunch) {
            // Set in memory at once so later drawer closes skip the write; the preference itself
            // is written on a separate thread with apply.
            mNavigationDrawerOpenOnInitialLaunch = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    SharedPreferences sharedPreferences = Utils.getSharedPreferences(
                            getApplicationContext(), NAVIGATION_DRAWER_OPENE_ON_INITIAL_LAUNCH_KEY);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(NAVIGATION_DRAWER_OPENE_ON_INITIAL_LAUNCH_KEY, true);
                    editor.apply();
                }
            }).start();
        }
    }

    private void setupNavigationDrawerListView() {
        // The adapter uses the action bar's themed context so drawer rows match the action bar
        // style.
        NavigationDrawerListAdapter adapter = new NavigationDrawerListAdapter(getSupportActionBar()
                .getThemedContext(), mVenue.getPwMenuItems());
        mDrawerList = (ListView) findViewById(R.id.left_drawer_list);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    public boolean isDrawerClosed() {
        // Also reports false before the drawer layout exists or after onDestroy has cleared it.
        return mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(mDrawerRelative);
    }

    public boolean isDualPane() {
        return false;
    }

    public boolean isMapMenuItemSelected() {
        List<PwMenuItem> items = mVenue.getPwMenuItems();
        // The ternary returns false for a null or empty list; otherwise the item at
        // mCurrentSelection decides, by its type being the map type.
        return items != null && items.size() != 0 ? "map"
                .equals(items.get(mCurrentSelection).getType()) : false;
    }

    private boolean isMapNotEmpty() {
        return mVenue.getMapData() != null && mVenue.getMapData().getMap() != null;
    }

    private boolean isPointOfInterestListNotEmpty() {
        return mVenue.getMapData() != null && mVenue.getMapData().getPointOfInterests() != null
                && !mVenue.getMapData().getPointOfInterests().isEmpty();
    }

    /**
     * Shows the fragment that belongs to the type of the selected drawer item, updates the title
     * and the checked drawer item, and closes the drawer.
     * 
     * @param position - The position of the drawer item selected.
     */
    private void updateContent(int position) {
        // Throws if the position is outside the menu item list.
        PwMenuItem item = mVenue.getPwMenuItems().get(position);

        String fragmentTag = null;
        IPwBaseFragment fragment = null;

        // The item's menu title is the default title; the map branch may replace it.
        String title = item.getMenuTitle();

        String type = item.getType();
        if ("whatsHot".equals(type)) {
            fragment = createWhatsHotFragment(position);
            fragmentTag = FeaturedItemsFragment.TAG;
        } else if ("map".equals(type)) {
            fragment = createHomeFragment(position);
            fragmentTag = MapContainerFragment.TAG;
            if (mVenue != null && isMapNotEmpty()) {
                List<PwFloor> levels = mVenue.getMapData().getMap().getFloors();
                if (levels != null && !levels.isEmpty()) {
                    // For a map with floors the first floor's name becomes the title, for example
                    // floors Ground and First give Ground.
                    title = levels.get(0).getName();
                }
            }

        } else if ("categories".equals(type)) {
            fragment = (createPointOfInterestListFragment(position));
            fragmentTag = PointOfInterestListFragment.TAG;
        } else if ("webContent".equals(type)) {
            fragment = createWebViewFragment(position, item.getWebsiteUrl());
            fragmentTag = WebViewFragment.TAG;
        } else if ("social".equals(type)) {
            fragment = createSocialListFragment(position, item);
            fragmentTag = SocialListFragment.TAG;
        } else if ("about".equals(type)) {
            fragment = createAboutListFragment(position, item);
            fragmentTag = AboutFragment.TAG;
        } else if ("content".equals(type)) {
            // A content item whose item type is neither list nor singleItem gets no fragment, so
            // replaceFragment does nothing, but the title and checked item still change below.
            if ("list".equals(item.getItemType())) {
                fragment = createContentListFragment(position, item.getId(),
                        item.getContentType());
                fragmentTag = ContentListFragment.TAG;
            } else if ("singleItem".equals(item.getItemType())) {
                fragment = createContentDetailFragment(position, item);
                fragmentTag = ContentDetailFragment.TAG;
            }
        } else if ("switchVenue".equals(type)) {
            // Starts another activity, and no fragment is created for this item.
            switchVenue();
        }

        // Replace the original fragment
        replaceFragment(false, fragmentTag, fragment);
        // The selection is stored before the drawer closes, because the toggle's onDrawerClosed
        // runs setupActionBar, which checks the selected item.
        setCurrentSelection(position);
        setTitle(title);
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerRelative);
    }

    protected void switchVenue() {
        // Implicit intent by action string, so the target must be declared elsewhere with this
        // action.
        Intent intent = new Intent("com.dorvofen.lbs.venue.ui.ShowcaseActivity");
        startActivity(intent);
    }

    /**
     * Called when the MapDataRetrievedEvent event is posted on the bus. Stores the retrieved map
     * data and sets up the action bar, including the floor spinner.
     * 
     * @param mapDataRetrievedEvent
     */
    @Subscribe
    public void onMapDataRetrieved(MapDataRetrievedEvent mapDataRetrievedEvent) {
        // Replaces the venue's whole map data with the event's copy, then rebuilds the action bar
        // so the floor spinner can appear once a map with several floors is known.
        mVenue.setMapData(mapDataRetrievedEvent.getMapData());
        setupActionBar();
        invalidateOptionsMenu();
    }

    /**
     * Called when a point of interest list item is clicked. Shows the point of interest on the
     * map and adds the map to the back stack.
     */
    @Subscribe
    public void onReceivePointOfInterestListItemClick(PointOfInterestEvent pointOfInterestEvent) {
        // Shows the up arrow in place of the drawer icon while the map sits above the list on the
        // back stack; the back stack listener in onCreate switches it back.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        updateContentForMapType(true, pointOfInterestEvent.getPointOfInterest());
    }

    /**
     * Called when a featured item is clicked. Shows the matching point of interest on the map.
     */
    @Subscribe
    public void onReceiveFeaturedItemClick(FeaturedItemClickEvent featuredItemClickEvent) {
        // The id is looked up among the venue's loaded points of interest; with no match the
        // lookup gives null and nothing changes.
        updateContentForMapType(false,
                findPointOfInterestById(featuredItemClickEvent.getPointOfInterestId()));
    }

    /**
     * Called when a url should be loaded inside of a WebViewActivity.
     * 
     * @param webRequestEvent
     */
    @Subscribe
    public void onWebRequestEvent(WebRequestEvent webRequestEvent) {
        if (!TextUtils.isEmpty(webRequestEvent.getUrl())) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", webRequestEvent.getUrl());
            // A title is added only when present, so the web activity receives no title extra
            // otherwise.
            if(!TextUtils.isEmpty(webRequestEvent.getTitle()))
                intent.putExtra("title", webRequestEvent.getTitle());
            startActivity(intent);
        }
    }

    /**
     * Called when key value content should be shown. Opens a KeyValueActivity for the given
     * content id.
     * 
     * @param keyValueRequestEvent
     */
    @Subscribe
    public void onKeyValueRequestEvent(KeyValueRequestEvent keyValueRequestEvent) {
        if (!TextUtils.isEmpty(keyValueRequestEvent.getKeyValueModuleContentId())) {
            Intent intent = new Intent(this, KeyValueActivity.class);
            intent.putExtra("ARG_KEY_CUSTOM_CONTENT_ID",
                    keyValueRequestEvent.getKeyValueModuleContentId());
            if(!TextUtils.isEmpty(keyValueRequestEvent.getTitle()))
                intent.putExtra("ARG_KEY_TITLE", keyValueRequestEvent.getTitle()); 
            startActivity(intent);
        }
    }

    private void updateContentForMapType(boolean isClickFromList, PwPoint pointOfInterest) {
        // A null point is ignored, so unknown ids from a featured item click leave the screen as
        // it is.
        if (pointOfInterest != null) {
            // The first menu item of the map type supplies the position used as the fragment's
            // index and as the new selection.
            PwMenuItem menuItem = findPwMenuItem("map");
            replaceFragment(isClickFromList, MapContainerFragment.TAG,
                    createMapContainerFragment(menuItem.getPosition(), pointOfInterest));

            updateActionBarOnMenuItemChange(menuItem);
        }
    }

    private void updateActionBarOnMenuItemChange(PwMenuItem menuItem) {
        // Selection, title and checked row are updated before setupActionBar, which reads the
        // selection to decide on the floor spinner.
        setCurrentSelection(menuItem.getPosition());
        setTitle(menuItem.getMenuTitle());
        mDrawerList.setItemChecked(menuItem.getPosition(), true);
        setupActionBar();
        // Set again after setupActionBar, which may have hidden the title for the spinner.
        getSupportActionBar().setTitle(mTitle);
        invalidateOptionsMenu();
    }

    /**
     * Returns the first item whose type equals the given one, or null when none does or the type
     * is null.
     */
    private PwMenuItem findPwMenuItem(String type) {
        if (type != null) {
            for (PwMenuItem menuItem : mVenue.getPwMenuItems()) {
                if (type.equals(menuItem.getType())) {
                    return menuItem;
                }
            }
        }
        return null;
    }

    /**
     * Matches on each item's stored position rather than its list index, and returns null when
     * nothing matches.
     */
    private PwMenuItem findPwMenuItem(int location) {
        for (PwMenuItem menuItem : mVenue.getPwMenuItems()) {
            if (location == menuItem.getPosition()) {
                return menuItem;
            }
        }
        return null;
    }

    private PwPoint findPointOfInterestById(int id) {
        // Reads the venue's point of interest list directly, so it assumes map data with a list is
        // present.
        for (PwPoint poi : mVenue.getMapData().getPointOfInterests()) {
            if (id == poi.getId()) {
                return poi;
            }
        }
        return null;
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The content is switched first; the analytics event and interstitial ad follow, using
            // the same item's title.
            updateContent(position);
            PwMenuItem menuItem = mVenue.getPwMenuItems().get(position);
            com.dorvofen.lbs.library.util.Utils.sendSimpleAnalyticEvent(VenueActivity.this, mVenue.getMapName(), "Menu Item Viewed", menuItem.getMenuTitle());
            AdvertisingUtils.showInterstitialAd(VenueActivity.this, "menuItemClickInterstitial");
        }
    }

    private class VenueActionBarDrawerToggle extends ActionBarDrawerToggle {

        public VenueActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int imgResId, int openResId, int closeResId) {
            super(activity, drawerLayout, imgResId, openResId, closeResId);
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            // The first close records that the drawer has been seen, so later fresh launches no
            // longer open it on their own.
            saveNavigationDrawerOpenOnInitialLaunchInSharedPreferences();

            // Now that the drawer is closed, setupActionBar can bring back the floor spinner for a
            // map with several floors.
            setupActionBar();
            getSupportActionBar().setTitle(mTitle);

            invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);

            // With the drawer open, setupActionBar leaves standard navigation without a spinner,
            // and the venue name becomes the title.
            setupActionBar();
            getSupportActionBar().setTitle(mDrawerTitle);

            invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
        }
    }
}
