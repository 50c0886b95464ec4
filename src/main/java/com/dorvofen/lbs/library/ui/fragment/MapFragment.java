/*
 * Shows one venue's map in a PwMapView, in one of two modes: browsing, with POI taps and a search
 * box, or route mode, used when navigation points arrive in the arguments. When the view state is
 * restored it reads the venue from the arguments or the saved state and shows a progress bar until
 * the map reports its load. It then hands the map data already cached on the venue to the view, or
 * fetches building and POI data in the background and posts MapDataRetrievedEvent, which
 * onMapDataRetrieved stores back on the venue. Bus subscriptions (route start, floor picks,
 * segment steps, navigation picks) are live only between onResume and onPause. mFocusedPoi,
 * mMapHasLoaded and mMapHasPendingCenterAnimation let a centering request made before the load
 * complete run after it.
 */
package com.dorvofen.lbs.library.ui.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorvofen.bluedot.BlueDot;
import com.dorvofen.bluedot.PwBlueDotLayer;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.internal.CoreFactory;
import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.database.FilterCursorWrapper;
import com.dorvofen.lbs.library.event.ActionBarNavigationItemSelectedEvent;
import com.dorvofen.lbs.library.event.MapDataRetrievedEvent;
import com.dorvofen.lbs.library.event.NavigationMenuEnabledEvent;
import com.dorvofen.lbs.library.event.NavigationSelectEvent;
import com.dorvofen.lbs.library.event.NavigationStartEvent;
import com.dorvofen.lbs.library.event.RequestSlidingPanelEvent;
import com.dorvofen.lbs.library.event.SegmentChangeEvent;
import com.dorvofen.lbs.library.event.SetSupportProgressBarIndeterminateVisibilityEvent;
import com.dorvofen.lbs.library.model.Venue;
import com.dorvofen.lbs.library.provider.BusProvider;
import com.dorvofen.lbs.library.ui.activity.NavigationActivity;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;
import com.dorvofen.lbs.library.util.AdvertisingUtils;
import com.dorvofen.lbs.library.util.PwPointNameComparator;
import com.dorvofen.lbs.library.util.ReflectionUtils;
import com.dorvofen.lbs.library.util.Utils;
import com.dorvofen.mapping.PwMapView;
import com.dorvofen.mapping.PwMappingModule;
import com.dorvofen.mapping.PwMarkerLayer;
import com.dorvofen.mapping.PwOnBuildingDataListener;
import com.dorvofen.mapping.PwOnMapLoadCompleteListener;
import com.dorvofen.mapping.PwOnMapViewStateChangedListener;
import com.dorvofen.mapping.PwOnPOIClickListener;
import com.dorvofen.mapping.PwOnPOIDataListener;
import com.dorvofen.mapping.PwRouteCallback;
import com.dorvofen.mapping.PwRouteLayer;
import com.dorvofen.mapping.model.PwBuilding;
import com.dorvofen.mapping.model.PwMarker;
import com.dorvofen.mapping.model.PwPoint;
import com.dorvofen.mapping.model.PwRoute;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads and displays a map with the proper context (route, blue dot, etc).
 * <p>There is a default factory method, {@link #newInstance(int, Venue, NavigationStartEvent)}, which creates an instance
 * of this class with either a normal map, or the map filtered with a proper PwRoute</p>
 */
public class MapFragment extends PwFragment {

  public static final String TAG = MapFragment.class.getSimpleName();
  /**
   * Bundle key for the blue dot flag; onSaveInstanceState writes it only while a blue dot layer
   * exists, so a restore without it falls back to false.
   */
  private static final String BLUE_ENABLED = "BLUE_ENABLED";
  public static final String ARG_KEY_NAVIGATION_START_POINT_OF_INTEREST = "ARG_KEY_NAVIGATION_START_POINT_OF_INTEREST";
  public static final String ARG_KEY_NAVIGATION_END_POINT_OF_INTEREST = "ARG_KEY_NAVIGATION_END_POINT_OF_INTEREST";
  public static final String ARG_KEY_NAVIGATION_BLUE_DOT = "ARG_KEY_NAVIGATION_BLUE_DOT";
  private static final String ZOOM_PRESENTATION_LEVEL = "zoomPresentationLevel";
  /**
   * FLOOR_NAME and COLUMN_NAME are column names of the search suggestion MatrixCursor; the adapter
   * binds them to text1 and text2 of each suggestion row.
   */
  private static final String FLOOR_NAME = "FLOOR_NAME";
  private static final String COLUMN_NAME = "COLUMN_NAME";
  /**
   * Bundle key for the focused POI, written on every save and read back on recreation.
   */
  public static final String FOCUSED_POI = "focused_poi";
  /**
   * Cached x offset in pixels of drawable for marker
   */
  private float cachedXOffset = 0f;
  /**
   * Cached y offset in pixels of drawable for marker
   */
  private float cachedYOffset = 0f;

  /**
   * Looked up in onViewStateRestored rather than onCreateView, so it is null before then; most
   * helpers check for null before touching it.
   */
  private PwMapView mPwMapView;
  private ProgressBar mProgressBar;

  /**
   * Reset to false for each restored view and set true only by the Runnable posted from the
   * load-complete listener; centerOnFocusedPoi will not center until it is true.
   */
  private boolean mMapHasLoaded;

  /**
   * Created in onCreate, before any view exists, and added to the map view in onViewStateRestored;
   * onDestroy nulls it.
   */
  private PwMarkerLayer mPwMarkerLayer;
  /**
   * Created lazily on the first enable in processBlueDot and reused on later toggles until
   * onDestroy.
   */
  private PwBlueDotLayer mPwBlueDotLayer;
  /**
   * Set only when a route request succeeds; the segment handlers and enableOrDisableNavMenuItems
   * do nothing while it is null.
   */
  private PwRouteLayer mPwRouteLayer;

  /**
   * The requested blue dot state. It is restored from the saved state, forced true in route mode
   * when the route starts from a blue dot, cleared by deactivateBlueDot on every pause, and may be
   * cleared by setupBlueDot when Wi-Fi is unavailable.
   */
  private boolean mBlueDotEnabled;
  private SearchView mSearchView;

  private Venue mVenue;
  private PwPoint mFocusedPoi;

  /**
   * Set by centerOnFocusedPoi when it cannot center yet; the load-complete listener checks it and
   * retries once the map has loaded.
   */
  private boolean mMapHasPendingCenterAnimation = false;

  /**
   * Creates a new instance of this class using the passed in parameters, which is then set as the argument of this fragment before it is
   * actually created
   *
   * @param sectionIndex      Index of this fragment as an int
   * @param venue             Reference to the currently loaded venue
   * @param navigationStartEvent Event containing the start point, destination point and optional blue dot
   * @return new instance of a map fragment with the passed in arguments as an argument
   */
  public static MapFragment newInstance(int sectionIndex, Venue venue, NavigationStartEvent navigationStartEvent) {
    MapFragment fragment = new MapFragment();
    Bundle args = new Bundle();
    newInstance(args, sectionIndex);
    args.putParcelable("ARG_KEY_VENUE", venue);
    // With no event, none of the three navigation keys is written, so onViewStateRestored reads
    // nulls and stays in browse mode.
    if (null != navigationStartEvent) {
      args.putParcelable(ARG_KEY_NAVIGATION_BLUE_DOT, navigationStartEvent.getBlueDot());
      args.putParcelable(ARG_KEY_NAVIGATION_START_POINT_OF_INTEREST, navigationStartEvent.getStartPoint());
      args.putParcelable(ARG_KEY_NAVIGATION_END_POINT_OF_INTEREST, navigationStartEvent.getEndPoint());
    }
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this the fragment's menu callbacks, and with them the search and blue dot items,
    // would not be invoked.
    setHasOptionsMenu(true);
    // Made here so that setFocusedPoint, which onViewStateRestored can call with a restored POI,
    // has a layer to put its marker on before the layer joins the map view.
    mPwMarkerLayer = new PwMarkerLayer();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.lbs_fragment_map, container, false);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.lbs_map, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    boolean drawerClosed = isDrawerClosed();

    // Both menu items are configured only once the venue holds a loaded map; until then they keep
    // their inflated state.
    if (isMapNotEmpty()) {
      // Search shows only while the drawer is closed and the host is a VenueActivity.
      setupSearchView(menu.findItem(R.id.menu_search), drawerClosed && isVenueActivityParent(),
          mVenue.getMapData().getPointOfInterests());
      // setupBlueDot ends in processBlueDot, so every menu preparation re-applies the blue dot
      // layer to match mBlueDotEnabled.
      setupBlueDot(drawerClosed, mBlueDotEnabled, menu.findItem(R.id.menu_bluedot));
    }

    super.onPrepareOptionsMenu(menu);
  }


  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean handled = true;
    int itemId = item.getItemId();
    if (itemId == R.id.menu_search) {
      // The sliding panel is collapsed first so it does not cover the search UI.
      BusProvider.getInstance().post(new RequestSlidingPanelEvent(RequestSlidingPanelEvent.EventType.collapse));
      // in Android versions prior to 3.0, hardware search key opens default
      // search dialog. We have to start search manager ourself to pop
      // up in-app search dialog.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        getActivity().startSearch(null, false, Bundle.EMPTY, false);
        return handled;
      }
      // On newer platforms the search item is also passed to the superclass, and its result
      // becomes the return value.
      handled = super.onOptionsItemSelected(item);
    } else if (itemId == R.id.menu_bluedot) {
      // Flips the flag, then lets setupBlueDot apply it; setupBlueDot can turn it straight back
      // off if the Wi-Fi checks fail.
      mBlueDotEnabled = !mBlueDotEnabled;
      String newState = mBlueDotEnabled ? "On" : "Off";
      Utils.sendSimpleAnalyticEvent(getActivity(), mVenue.getPwCmsBuilding().getBuildingName(), "Blue Dot Toggled", newState);
      AdvertisingUtils.showInterstitialAd(getActivity(), "navigationToggleInterstitial");
      setupBlueDot(true, mBlueDotEnabled, item);
    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    mProgressBar = (ProgressBar) getView().findViewById(R.id.progress);
    mPwMapView = (PwMapView) getView().findViewById(R.id.map_view);
    // Each new view starts unloaded, even if an earlier view had finished loading.
    mMapHasLoaded = false;
    // The map view receives the same saved state, so it can restore its own state alongside the
    // fragment.
    mPwMapView.onCreate(getActivity(), savedInstanceState);
    // On first creation the venue comes from the arguments. On recreation the saved state supplies
    // the venue, the blue dot flag and the focused POI, and setFocusedPoint places that POI's
    // marker at once.
    if (null == savedInstanceState) {
      mVenue = getArguments().getParcelable("ARG_KEY_VENUE");
    } else {
      mVenue = savedInstanceState.getParcelable("ARG_KEY_VENUE");
      mBlueDotEnabled = savedInstanceState.getBoolean(BLUE_ENABLED, false);
      setFocusedPoint(savedInstanceState.getParcelable(FOCUSED_POI));
    }
    // White is used unless the venue's building defines a non-empty background color string.
    mPwMapView.setBackgroundColor(retrieveMapBackgroundColor());

    mPwMapView.setOnMapViewStateChangedListener(new PwOnMapViewStateChangedListener() {
      @Override
      public void onFloorChange(int oldFloorIndex, int newFloorIndex) {
        // Each floor change sends an analytics event with the new floor's name.
        String floorName = mPwMapView.getCurrentFloorName();
        Utils.sendSimpleAnalyticEvent(getActivity(), mVenue.getPwCmsBuilding().getBuildingName(), "Floor Viewed", floorName);
      }

      @Override
      public void onZoomLevelChange(int oldZoomLevel, int newZoomLevel) {
      }
    });

    // The marker layer goes on before map data is set, so markers from a restored focus show once
    // the map draws.
    mPwMapView.addLayer(mPwMarkerLayer);

    BlueDot startPointBlueDot = getArguments().getParcelable(ARG_KEY_NAVIGATION_BLUE_DOT);
    PwPoint endPointOfInterest = getArguments().getParcelable(ARG_KEY_NAVIGATION_END_POINT_OF_INTEREST);
    PwPoint startPointOfInterest = getArguments().getParcelable(ARG_KEY_NAVIGATION_START_POINT_OF_INTEREST);
    // && binds tighter than ||, so this reads (end point and blue dot) or start point; a start POI
    // alone is enough for route mode.
    boolean routeMode = null != endPointOfInterest && null != startPointBlueDot || null != startPointOfInterest;

    // The map stays hidden behind the progress bar until onLoad fires or the building request
    // fails.
    hideMapViewAndShowProgress();

    mPwMapView.setOnMapLoadCompleteListener(new PwOnMapLoadCompleteListener() {
      @Override
      public void onLoad() {
        // Posted to the view's queue; the map is revealed and mMapHasLoaded set there, not inside
        // the callback itself.
        mPwMapView.post(new Runnable() {
          @Override
          public void run() {
            hideProgressAndShowMapView();
            mMapHasLoaded = true;
          }
        });
        // The 50 ms delayed retry runs after the Runnable posted just above has set mMapHasLoaded,
        // so the deferred centering can now succeed.
        if (mMapHasPendingCenterAnimation) {
          mPwMapView.postDelayed(new Runnable() {
            @Override
            public void run() {
              centerOnFocusedPoi();
            }
          }, 50);
        }
      }
    });

    // Three cases: no map data leaves the progress bar showing, map data without a map starts the
    // background fetch, and a cached map is set directly.
    if (null != mVenue.getMapData()) {
      if (null == mVenue.getMapData().getMap()) {
        setupMapData();
      } else {
        // Floor id 0 is passed when neither a route nor the action bar list picks a floor.
        long startingFloorId = 0l;
        if (routeMode) {
          // In route mode the blue dot's floor wins; the start POI's floor is used only when there
          // is no blue dot.
          if (startPointBlueDot == null) {
            startingFloorId = startPointOfInterest.getFloorId();
          } else {
            startingFloorId = startPointBlueDot.getFloorId();
          }
        } else {
          ActionBarActivity activity = (ActionBarActivity) getActivity();
          ActionBar actionBar = activity.getSupportActionBar();
          // In browse mode the action bar list index selects the floor. For example, index 2 picks
          // the third entry of getFloors(), so the list must follow the same floor order.
          if (ActionBar.NAVIGATION_MODE_LIST == actionBar.getNavigationMode()) {
            startingFloorId = mVenue.getMapData().getMap().getFloors().get(actionBar.getSelectedNavigationIndex()).getId();
          }
        }
        mPwMapView.setMapData(mVenue.getMapData().getMap(), startingFloorId);
        mPwMapView.setPOIList(mVenue.getMapData().getPointOfInterests());
      }
    }

    if (!routeMode) {
      // POI taps are handled only in browse mode; in route mode the map ignores POI clicks.
      mPwMapView.setOnPOIClickListener(new PwOnPOIClickListener() {
        @Override
        public void onClick(PwPoint pointOfInterest, PointF mapPoint, PointF touchPoint) {
          setFocusedPoint(pointOfInterest);
          handlePoiClick(pointOfInterest);
          AdvertisingUtils.showInterstitialAd(getActivity(), "poiClickInterstitial");
        }
      });
    } else {
      // Called directly rather than posted, because the fragment registers with the bus only in
      // onResume, which comes after this callback.
      onNavigationStarted(new NavigationStartEvent(startPointOfInterest, endPointOfInterest, startPointBlueDot));
      if (null != startPointBlueDot) {
        // A route that starts from a blue dot turns the blue dot on, and processBlueDot below adds
        // the layer.
        mBlueDotEnabled = true;
      }
    }

    processBlueDot(mBlueDotEnabled);

    mPwMapView.setOnMapTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent motionEvent) {
        // Only ACTION_UP is consumed, after asking the sliding panel to collapse; all other touch
        // actions return false.
        if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
          BusProvider.getInstance().post(new RequestSlidingPanelEvent(RequestSlidingPanelEvent.EventType.collapse));
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registering here and unregistering in onPause means the @Subscribe methods run only while
    // the fragment is resumed.
    BusProvider.getInstance().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // The blue dot is switched off on every pause, and resuming does not turn it back on; the user
    // must toggle it again.
    deactivateBlueDot();
    BusProvider.getInstance().unregister(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The map view's teardown runs before the layer, venue and view references are dropped.
    mPwMapView.onDestroy(getActivity());
    mPwMarkerLayer = null;
    mProgressBar = null;
    mVenue = null;
    mPwBlueDotLayer = null;
    mPwRouteLayer = null;
    mSearchView = null;
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mPwMapView.onLowMemory();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mPwMapView.onSaveInstanceState(outState);
    // Blue dot state is saved only when the layer exists; otherwise the flag is not written, and
    // restore reads false.
    if (mPwBlueDotLayer != null) {
      mPwBlueDotLayer.onSaveInstanceState(outState);
      outState.putBoolean(BLUE_ENABLED, mBlueDotEnabled);
    }
    if (mPwRouteLayer != null) {
      mPwRouteLayer.onSaveInstanceState(outState);
    }
    outState.putParcelable(FOCUSED_POI, mFocusedPoi);
    // The venue is saved so that recreation reads it from this bundle instead of the arguments.
    outState.putParcelable("ARG_KEY_VENUE", mVenue);
  }

  /**
   * Remove the blue dot from the map view
   */
  public void deactivateBlueDot() {
    mBlueDotEnabled = false;

    if (mPwMapView != null) {
      // The layer may still be null here if the blue dot was never enabled.
      mPwMapView.removeLayer(mPwBlueDotLayer);
      // Invalidating the menu runs onPrepareOptionsMenu again, which refreshes the blue dot icon
      // and title from the cleared flag.
      getActivity().supportInvalidateOptionsMenu();
    }
  }


  /**
   * Processes the state of the blue dot, removing it from or adding it to the map view.
   *
   * @param invokeBlueDot - when true, the blue dot is invoked, when false, it is removed from the map view.
   */
  private void processBlueDot(final boolean invokeBlueDot) {
    if (mPwMapView != null) {
      if (invokeBlueDot) {
        // The acquire listener is attached only once, when the layer is first made; it logs and
        // sends a "Blue Dot Acquired" analytics event.
        if (mPwBlueDotLayer == null) {
          mPwBlueDotLayer = new PwBlueDotLayer();
          mPwBlueDotLayer.setBlueDotListener(new PwBlueDotLayer.PwBlueDotListener() {
            @Override
            public void onBlueDotAvailable() {
              PwLog.d(TAG, "Blue dot is acquired");
              Utils.sendSimpleAnalyticEvent(getActivity(), mVenue.getPwCmsBuilding().getBuildingName(),
                  "Blue Dot Toggled", "Blue Dot Acquired");
            }
          });
        }
        // Each enable removes and re-adds the layer and then recenters on the dot, and this runs
        // on every menu preparation while the blue dot is on.
        mPwMapView.removeLayer(mPwBlueDotLayer);
        mPwMapView.addLayer(mPwBlueDotLayer);
        mPwBlueDotLayer.centerBlueDot();
      } else {
        mPwMapView.removeLayer(mPwBlueDotLayer);
      }
    }

    // The flag is updated even when there is no map view, so the requested state is kept for the
    // next view.
    mBlueDotEnabled = invokeBlueDot;
  }

  /**
   * Receives the MapDataRetrievedEvent that setupMapData's callbacks post, including this
   * fragment's own, and caches the data on the venue so a later view can skip the fetch.
   */
  @Subscribe
  public void onMapDataRetrieved(MapDataRetrievedEvent mapDataRetrievedEvent) {
    /**
     * Cache the map data on the venue
     */
    mVenue.setMapData(mapDataRetrievedEvent.getMapData());
  }

  @Subscribe
  public void onNavigationStarted(NavigationStartEvent navigationStartEvent) {
    // The action bar spinner stays on until a route arrives; the failure path turns it off on the
    // host activity directly.
    BusProvider.getInstance().post(new SetSupportProgressBarIndeterminateVisibilityEvent(true));
    BlueDot startPointBlueDot = navigationStartEvent.getBlueDot();
    PwRouteCallback routeCallback = new PwRouteCallback() {
      @Override
      public void onSuccess(ArrayList<PwRoute> routes) {
        // Only the first returned route is drawn.
        mPwRouteLayer = new PwRouteLayer(routes.get(0));
        mPwMapView.addLayer(mPwRouteLayer);
        // Publishes whether the new route has next or previous segments, so navigation menu items
        // can be enabled to match.
        enableOrDisableNavMenuItems();
        BusProvider.getInstance().post(new SetSupportProgressBarIndeterminateVisibilityEvent(false));
        /**
         * Step to the next route segment and back again after a short delay.
         */
        mPwMapView.postDelayed(new Runnable() {
          @Override
          public void run() {
            mPwRouteLayer.nextRouteSegment();
            mPwRouteLayer.previousRouteSegment();
          }
        }, 100);
      }

      @Override
      public void onFail(int errorCode, String errorMessage) {
        // On failure the map is revealed, and, only if the activity is still alive and the
        // fragment attached, a toast is shown and the activity finished.
        hideProgressAndShowMapView();
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        if (null != activity
            && !activity.isFinishing()
            && !isRemoving()
            && !isDetached()) {
          Toast.makeText(activity, getString(R.string.lbs_no_routes_available), Toast.LENGTH_LONG).show();
          activity.setSupportProgressBarIndeterminateVisibility(false);
          activity.finish();
        }
      }
    };
    // Without a blue dot the route runs between the two POI ids; with one it starts from the dot's
    // x, y and floor id.
    if (null == startPointBlueDot) {
      PwMappingModule.getInstance().getRouteInBackground(getActivity(), navigationStartEvent.getStartPoint().getId(), navigationStartEvent.getEndPoint().getId(), routeCallback, true);
    } else {
      PwMappingModule.getInstance().getRouteFromLocationInBackground(getActivity(), startPointBlueDot.x, startPointBlueDot.y, startPointBlueDot.getFloorId(), navigationStartEvent.getEndPoint().getId(), routeCallback, true);
    }
  }

  @Subscribe
  public void onNavigationItemSelected(ActionBarNavigationItemSelectedEvent actionBarNavigationItemSelectedEvent) {
    // The sliding panel is hidden only when the selected index differs from the current floor
    // index.
    if (actionBarNavigationItemSelectedEvent.getPosition() != mPwMapView.getCurrentFloorIndex()) {
      BusProvider.getInstance().post(new RequestSlidingPanelEvent(RequestSlidingPanelEvent.EventType.hide));
    }
    mPwMapView.setCurrentFloorByIndex(actionBarNavigationItemSelectedEvent.getPosition());
    // Picking a floor clears any custom center point and resets ignore-bounds to false, as
    // setLock(false) would.
    mPwMapView.clearCenterPoint();
    mPwMapView.setIgnoreBounds(false);
  }

  @Subscribe
  public void onNavigationSelectEvent(NavigationSelectEvent navigationSelectEvent) {
    Intent intent = new Intent(getActivity(), NavigationActivity.class);
    intent.putExtra("ARG_KEY_VENUE", mVenue);
    intent.putExtra("KEY_DESTINATION_POINT_OF_INTEREST", navigationSelectEvent.getDestinationPointOfInterest());

    // The blue dot location is passed only while the dot is enabled and has produced a location.
    if (mBlueDotEnabled && mPwBlueDotLayer != null) {
      BlueDot latestKnownLocation = mPwBlueDotLayer.getLatestMSEBlueDot();
      if (latestKnownLocation != null) {
        intent.putExtra("KEY_BLUE_DOT", latestKnownLocation);
      }
    }

    startActivity(intent);
  }

  private void handlePoiClick(final PwPoint point) {
    if (mPwMapView != null) {
      mPwMapView.post(new Runnable() {
        @Override
        public void run() {
          // Runs on the map view's queue. The parent fragment shows the POI detail first; the
          // floor switch and centering follow 150 ms later in onPointOfInterestClickDelayed.
          MapContainerFragment parent = ((MapContainerFragment) getParentFragment());
          if (null != parent) {
            parent.setupPointOfInterestDetail(point);
          }
          onPointOfInterestClickDelayed(point);
        }
      });
    }
  }

  /**
   * Switches to the floor of the point of interest, focuses and centers on it after a short delay
   *
   * @param pointOfInterest Instance of PwPoint that was selected
   */
  public void onPointOfInterestClickDelayed(final PwPoint pointOfInterest) {
    if (mPwMapView != null) {
      mPwMapView.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Floor ids are narrowed to int for setCurrentFloorById.
          mPwMapView.setCurrentFloorById((int) pointOfInterest.getFloorId());
          ActionBarActivity activity = (ActionBarActivity) getActivity();
          ActionBar actionBar = activity.getSupportActionBar();
          // When the action bar uses list navigation, its selection is moved to the map's floor
          // index; the check skips the call when they already match.
          if (ActionBar.NAVIGATION_MODE_LIST == actionBar.getNavigationMode()) {
            if (actionBar.getSelectedNavigationIndex() != mPwMapView.getCurrentFloorIndex()) {
              actionBar.setSelectedNavigationItem(mPwMapView.getCurrentFloorIndex());
            }
          }
          setFocusedPoint(pointOfInterest);
          // If the map has not loaded yet, this only sets the pending flag, and onLoad does the
          // centering.
          centerOnFocusedPoi();
          // This event uses the venue's map name, whereas the other analytics events use the
          // building name.
          Utils.sendSimpleAnalyticEvent(getActivity(), mVenue.getMapName(), "Point of Interest Viewed", pointOfInterest.getName());
        }
      }, 150);
    }
  }

  @Subscribe
  public void onSegmentChangeEvent(SegmentChangeEvent event) {
    if (mPwRouteLayer != null) {
      // Only next and previous are handled; any other direction steps nothing, but the menu state
      // is still republished.
      switch (event.getDirection()) {
        case next:
          mPwRouteLayer.nextRouteSegment();
          break;
        case previous:
          mPwRouteLayer.previousRouteSegment();
          break;
      }
      enableOrDisableNavMenuItems();
    }
  }

  private boolean isDrawerClosed() {
    // A host that is not a VenueActivity has no drawer, so it counts as closed.
    return isVenueActivityParent() ? ((VenueActivity) getActivity()).isDrawerClosed() : true;
  }

  private void enableOrDisableNavMenuItems() {
    if (mPwRouteLayer != null) {
      BusProvider.getInstance().post(new NavigationMenuEnabledEvent(mPwRouteLayer.hasNextRouteSegment(), mPwRouteLayer.hasPreviousRouteSegment()));
    }
  }

  private void hideProgressAndShowMapView() {
    if (mProgressBar != null && mPwMapView != null) {
      mProgressBar.setVisibility(View.INVISIBLE);
      mPwMapView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows the progress and hides the map view at the same time.
   */
  private void hideMapViewAndShowProgress() {
    if (mProgressBar != null && mPwMapView != null) {
      mProgressBar.setVisibility(View.VISIBLE);
      mPwMapView.setVisibility(View.INVISIBLE);
    }
  }

  private boolean isMapNotEmpty() {
    return null != mVenue && null != mVenue.getMapData() && null != mVenue.getMapData().getMap();
  }

  private boolean isPointOfInterestListNotEmpty() {
    // Unlike isMapNotEmpty, this expects mVenue to be non-null.
    return null != mVenue.getMapData() && null != mVenue.getMapData().getPointOfInterests() && !mVenue.getMapData().getPointOfInterests().isEmpty();
  }

  private boolean isVenueActivityParent() {
    return getActivity() instanceof VenueActivity;
  }

  private int retrieveMapBackgroundColor() {
    return null == mVenue || null == mVenue.getPwCmsBuilding() || TextUtils.isEmpty(mVenue.getPwCmsBuilding().getMapBackgroundColor()) ? Color.WHITE :
        Color.parseColor(mVenue.getPwCmsBuilding().getMapBackgroundColor());
  }

  private void setupBlueDot(boolean drawerClosed, boolean blueDotEnabled, MenuItem menuBluedot) {
    if (null != menuBluedot) {
      // The blue dot item is visible only while the drawer is closed.
      menuBluedot.setVisible(drawerClosed);
      int drawableResourceId = R.drawable.lbs_ic_action_target_default;
      int stringResourceId = R.string.lbs_action_enable_blue_dot;
      if (blueDotEnabled) {
        Context applicationContext = getActivity().getApplicationContext();
        // Turning the dot on needs both a hashed MAC address and a Wi-Fi connection. For example,
        // with Wi-Fi off the dialog is shown, both flags are cleared, the layer is removed, and
        // the item keeps the default icon and the "enable" title.
        if (PwMappingModule.getInstance().isHashedMacAddressAvailable(applicationContext) && CoreFactory.getConnectivity().isConnectedWifi(applicationContext)) {
          drawableResourceId = R.drawable.lbs_ic_action_target_active;
          stringResourceId = R.string.lbs_action_disable_blue_dot;
        } else {
          new WifiConnectionDisabledDialogFragment().show(getFragmentManager(), WifiConnectionDisabledDialogFragment.TAG);
          blueDotEnabled = false;
          mBlueDotEnabled = false;
        }
      }
      // The layer change and the icon and title are all driven by the final blueDotEnabled value,
      // so the item and the map agree.
      processBlueDot(blueDotEnabled);
      menuBluedot.setIcon(drawableResourceId);
      menuBluedot.setTitle(stringResourceId);
    }
  }

  /**
   * Setups the mapData based on the ID of the current map
   */
  private void setupMapData() {
    // The building request and the POI request run independently and can finish in either order;
    // each success posts its own MapDataRetrievedEvent.
    PwMappingModule.getInstance().getBuildingDataByIdInBackground(getActivity(), mVenue.getMapId(),
        new PwOnBuildingDataListener() {
          @Override
          public void onSuccess(PwBuilding map) {
            // A result that arrives after onDestroy has nulled the venue, or when the map view is
            // gone, is dropped without any UI change.
            if (null != map && null != mVenue &&
                null != mVenue.getMapData() &&
                null != mPwMapView) {
              mVenue.getMapData().setMap(map);
              mPwMapView.setMapData(map);
              BusProvider.getInstance().post(new MapDataRetrievedEvent(mVenue.getMapData()));
            } else if (null == map) {
              // Only a null building stops the progress bar and shows an error; a successful map
              // is revealed later through the load-complete listener.
              hideProgressAndShowMapView();
              Toast.makeText(getActivity(), R.string.lbs_building_data_error, Toast.LENGTH_SHORT).show();
            }

          }
        });

    PwMappingModule.getInstance().getPOIDataInBackground(getActivity(), mVenue.getMapId(),
        new PwOnPOIDataListener() {
          @Override
          public void onSuccess(List<PwPoint> pwPoints) {
            if (null != pwPoints && null != mVenue &&
                null != mVenue.getMapData() &&
                null != mPwMapView) {
              mVenue.getMapData().setPointOfInterests(pwPoints);
              mPwMapView.setPOIList(pwPoints);
              BusProvider.getInstance().post(new MapDataRetrievedEvent(mVenue.getMapData()));
            } else if (null == pwPoints) {
              // A null POI list only shows a toast; the map still loads without POIs.
              Toast.makeText(getActivity(), R.string.lbs_poi_data_error, Toast.LENGTH_SHORT).show();
            }
          }
        }
    );
  }

  private void setupSearchView(final MenuItem searchItem, boolean enabled, List<PwPoint> pwPoints) {
    // The search item is configured only when POIs exist; otherwise it keeps its inflated state.
    if (searchItem != null && isPointOfInterestListNotEmpty()) {
      searchItem.setVisible(enabled);
      searchItem.setEnabled(enabled);
      mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
      // Get SearchView object from static factory method (to ensure compatibility)
      // Assumes current activity is the searchable activity
      final FragmentActivity activity = getActivity();
      SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
      // The searchable configuration comes from the host activity's component.
      mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));

      mSearchView.setIconifiedByDefault(true);
      // Don't display button and allow search suggestions to occupy entire search bar.
      mSearchView.setSubmitButtonEnabled(false);

      // CursorAdapter needs a column named "_id"; the POI id fills it.
      String[] columns = new String[]{"_id", COLUMN_NAME, FLOOR_NAME};
      final MatrixCursor matrixCursor = new MatrixCursor(columns);

      // sort in lexicographical order
      Collections.sort(pwPoints, new PwPointNameComparator());
      if (pwPoints != null) {
        for (PwPoint pwPoint : pwPoints) {
          // Each row holds the POI id, its name and the name of its floor, looked up in the
          // venue's map.
          matrixCursor.newRow().
              add(pwPoint.getId()).
              add(pwPoint.getName()).
              add(Utils.findFloorNameById(pwPoint.getFloorId(), mVenue.getMapData().getMap()));
        }
      }

      // The adapter starts on the full list (empty query); 1 is the index of COLUMN_NAME in
      // columns.
      CursorAdapter suggestionsAdapterList = new SimpleCursorAdapter(activity.getApplicationContext(),
          R.layout.lbs_search_view_list_item,
          new FilterCursorWrapper(matrixCursor, "", 1),
          new String[]{COLUMN_NAME, FLOOR_NAME},
          new int[]{android.R.id.text1, android.R.id.text2},
          0);

      mSearchView.setSuggestionsAdapter(suggestionsAdapterList);

      mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
          // Submitting collapses the search item and consumes the submit, so no search intent is
          // sent.
          ReflectionUtils.tryInvoke(searchItem, "collapseActionView"); // collapseActionView is invoked by reflection
          return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
          // Each change builds a new filtered wrapper over the same rows. An empty query matches
          // every row, so it shows the full list again.
          FilterCursorWrapper filterWithFullList = new FilterCursorWrapper(matrixCursor, s, 1);
          mSearchView.getSuggestionsAdapter().changeCursor(filterWithFullList);
          // Returning false leaves the SearchView's default handling in place after the cursor
          // swap.
          return false;
        }
      });

      mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
          // Highlighting a suggestion does nothing here; only clicks act.
          return false;
        }

        @Override
        public boolean onSuggestionClick(int position) {
          // The query and the picked row are read before the view collapses: collapsing clears
          // the query, and with it the filter the position refers to.
          final String poiSearchTerm = mSearchView.getQuery().toString();
          final String buildingName = mVenue.getPwCmsBuilding().getBuildingName();

          CursorWrapper filterCursor = (CursorWrapper) mSearchView.getSuggestionsAdapter().getCursor();
          filterCursor.moveToPosition(position);
          // The wrapped cursor's position is taken as the row index in matrixCursor. For example,
          // if the query leaves rows 3 and 7 and position 1 is clicked, index 7 of the sorted POI
          // list is used.
          int filteredIndex = filterCursor.getWrappedCursor().getPosition();
          ReflectionUtils.tryInvoke(searchItem, "collapseActionView"); // collapseActionView is invoked by reflection

          // Reset the suggestions to the unfiltered cursor wrapper
          FilterCursorWrapper fullFilterList = new FilterCursorWrapper(matrixCursor, "", 1);
          // The adapter is reset to the full list so the next search starts unfiltered.
          mSearchView.getSuggestionsAdapter().changeCursor(fullFilterList);
          final PwPoint clickedPoint = mVenue.getMapData().getPointOfInterests().get(filteredIndex);

          // first send the search term, if any
          if (poiSearchTerm != null && !poiSearchTerm.isEmpty()) {
            Utils.sendSimpleAnalyticEvent(activity, buildingName, "Point of Interest Searches", poiSearchTerm);
          }
          // send the selected point of interest as well
          Utils.sendSimpleAnalyticEvent(activity, buildingName, "Point of Interest Searches - Selected", clickedPoint.getName());

          // The POI is opened 50 ms after the search view collapses (posted to the map view, which stays
          // attached: a collapsed search view holds posted work until it is shown again).
          mPwMapView.postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  handlePoiClick(clickedPoint);
                }
              },
              50
          );
          // Returning true consumes the click, so the SearchView does not put the suggestion text
          // into the query.
          return true;
        }
      });
    }
  }

  /**
   * Moves the center point of the map relative to the height of the container, offset to center of height of
   * available size if param is 0.5f. Offset top if < 0.5f, and offset bottom if > 0.5f
   *
   * @param offset value between 0 and 1
   */
  public void setCenterPoint(float offset) {
    if (mPwMapView != null) {
      float x = mPwMapView.getWidth() / 2f;
      float y = mPwMapView.getHeight();
      // Together with the halving below, this gives y = height × offset / 2, the middle of the top
      // offset-fraction of the view. For example, height 800 and offset 0.75 give 600 and then y =
      // 300, with x at half the width.
      y = y - (y * (1f - offset));
      y = y / 2f;
      mPwMapView.setCenterPoint(x, y);
    }
  }

  /**
   * Moves the focused point of interest to the center of the map, or defers it until the map has loaded
   */
  public void centerOnFocusedPoi() {
    // The check and the flag update happen under one lock. When the map is not loaded, no POI is
    // focused, or the view is gone, the request becomes pending for onLoad to retry.
    synchronized (this) {
      if (mMapHasLoaded && mFocusedPoi != null && mPwMapView != null) {
        mMapHasPendingCenterAnimation = false;
        mPwMapView.centerToPOI(mFocusedPoi);
      } else {
        mMapHasPendingCenterAnimation = true;
      }
    }
  }

  /**
   * Locks or unlocks the map from panning to out of bounds areas
   *
   * @param lock true if lock has been selected
   */
  public void setLock(boolean lock) {
    if (mPwMapView != null) {
      // The lock value is passed to the map view's ignore-bounds setting unchanged.
      mPwMapView.setIgnoreBounds(lock);
    }
  }

  /**
   * Holds value of current focused POI
   *
   * @param pwPoint Point of Interest of type PwPoint
   */
  public void setFocusedPoint(PwPoint pwPoint) {
    // A null point clears the focus but leaves any existing marker; a non-null point replaces all
    // markers with one at that point.
    mFocusedPoi = pwPoint;
    if (pwPoint != null) {
      clearMarkers();
      setMarkerOnPoint(pwPoint);
    }
  }

  /**
   * Gets the point of interest that is pin pointed on the map
   *
   * @return Point of Interest of type PwPoint
   */
  public PwPoint getFocusedPoint() {
    return mFocusedPoi;
  }

  /**
   * Bottom of the marker is centered on the point passed in
   *
   * @param pwPoint - POI used to center the PwMarker
   */
  public void setMarkerOnPoint(PwPoint pwPoint) {
    assert pwPoint != null;
    PwMarker marker = new PwMarker(R.drawable.lbs_ic_location_place, pwPoint.getFloorId(), pwPoint.x, pwPoint.y);

    // The offsets are measured once from the marker bitmap, with 0 meaning not yet measured. For
    // example, a 48×64 bitmap gives −24 and −64, so the bitmap sits horizontally centered with its
    // bottom on the point.
    if (cachedXOffset == 0f) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(marker.getDrawableResId());
      cachedXOffset = -bitmapDrawable.getBitmap().getWidth() / 2f;
      cachedYOffset = -bitmapDrawable.getBitmap().getHeight();
    }

    marker.xOffset = cachedXOffset;
    marker.yOffset = cachedYOffset;

    // The layer was created in onCreate and is null after onDestroy, so markers can only be added
    // in between.
    mPwMarkerLayer.addMarker(marker);
  }

  public void clearMarkers() {
    mPwMarkerLayer.removeAllMarkers();
  }
}
