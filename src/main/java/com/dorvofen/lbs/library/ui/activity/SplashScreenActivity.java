/*
 * Loads a venue and its map and point of interest data, then hands the venue to the venue
 * activity. With no building in the intent it runs in single-venue mode; with a building it
 * applies the building's splash colour and image. On resume with connectivity it starts a loader
 * that builds the venue from the building. When the loader finishes, map and point of interest
 * requests run in the background, and each success sets its flag and calls forwardToVenueActivity.
 * That method proceeds only once all three flags are set, so the two callbacks may arrive in
 * either order.
 */
package com.dorvofen.lbs.library.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.internal.CoreFactory;
import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.loader.VenueLoader;
import com.dorvofen.lbs.library.model.Venue;
import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.service.PwLbsCmeService;
import com.dorvofen.lbs.library.ui.fragment.NoConnectionDialogFragment;
import com.dorvofen.lbs.library.util.AdvertisingUtils;
import com.dorvofen.lbs.library.util.PwPointNameComparator;
import com.dorvofen.mapping.PwMappingModule;
import com.dorvofen.mapping.PwOnBuildingDataListener;
import com.dorvofen.mapping.PwOnPOIDataListener;
import com.dorvofen.mapping.model.PwPoint;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

/**
 * Splash screen activity that loads the venue data before opening the venue.
 */
public class SplashScreenActivity extends PwBaseActivity implements
        LoaderManager.LoaderCallbacks<Venue> {
    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    public static final String ARG_KEY_CME_BUILDING = "ARG_KEY_CME_BUILDING";
    public static final String ARG_KEY_VENUE = "ARG_KEY_VENUE";
    public static final String ARG_KEY_CACHE_CLEARED = "ARG_KEY_CACHE_CLEARED";

    private View mSplashScreenLayout;
    private ImageView mSplashScreenImageView;

    private Venue mVenue;

    private PwBuilding mPwBuilding;
    /**
     * None of the three load flags are saved in instance state, so a recreated splash waits for
     * fresh callbacks.
     */
    private boolean mVenueDataLoaded;
    private boolean mMapDataLoaded;
    private boolean mPointOfInterestDataLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lbs_activity_splash_screen);

        // Multi-venue is turned on when a building is passed in
        if (savedInstanceState == null) {
            final Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                mPwBuilding = bundle.getParcelable(ARG_KEY_CME_BUILDING);
            }
        } else {
            mVenue = savedInstanceState.getParcelable(ARG_KEY_VENUE);
            mPwBuilding = savedInstanceState.getParcelable(ARG_KEY_CME_BUILDING);
        }

        // Both are called; each checks the mode itself, so only one of them acts.
        setupSingleVenue();
        setupMultiVenue();
    }

    private void setupSingleVenue() {
        if (isSingleVenue()) {
            // With readAgain false the legacy defaults are written only if they have not been
            // applied before.
            PreferenceManager.setDefaultValues(this, R.xml.lbs_pref_legacy, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (CoreFactory.getConnectivity().isConnected(getApplicationContext())) {
            // Initiate data loading
            getSupportLoaderManager().initLoader(0, null, this);
        } else {
            new NoConnectionDialogFragment().show(getSupportFragmentManager(), NoConnectionDialogFragment.TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mSplashScreenLayout = null;
        mSplashScreenImageView = null;
        mVenue = null;
        mPwBuilding = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(ARG_KEY_VENUE, mVenue);
        outState.putParcelable(ARG_KEY_CME_BUILDING, mPwBuilding);
    }

    @Override
    public Loader<Venue> onCreateLoader(int id, Bundle bundle) {
        return new VenueLoader(getApplicationContext(), mPwBuilding);
    }

    @Override
    public void onLoadFinished(Loader loader, Venue venue) {
        mVenue = venue;
        setupMapData();

        // The venue flag alone never forwards; the forward comes from whichever map or point of
        // interest callback completes the set.
        mVenueDataLoaded = true;

        fetchAllAdConfigs();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Starts the venue activity once venue, map and point of interest data have all loaded, and
     * closes the splash so that Back from the venue does not return to it.
     *
     * @param venue The loaded venue
     */
    public void forwardToVenueActivity(final Venue venue) {
        // The isFinishing check stops a second start of the venue activity once finish has been
        // called.
        if (mVenueDataLoaded && mMapDataLoaded && mPointOfInterestDataLoaded
                && !isFinishing()) {
            final Intent intent = new Intent(this, VenueActivity.class);
            intent.putExtra(ARG_KEY_VENUE, venue);

            startActivity(intent);
            // The interstitial is requested after the venue activity starts and before the splash
            // finishes.
            AdvertisingUtils.showInterstitialAd(this, "singleVenueSplashScreenInterstitial");
            finish();
        }
    }

    private void fetchAllAdConfigs() {
        if (isSingleVenue()) {
            new PwLbsCmeService(this).fetchAllAdConfigs();
        }
    }

    private boolean isSingleVenue() {
        // A missing building means single-venue mode, both on a fresh start and after restore.
        return mPwBuilding == null;
    }

    private void setupMapData() {
        PwMappingModule.getInstance().getBuildingDataByIdInBackground(this, mVenue.getMapId(), new PwOnBuildingDataListener() {
            @Override
            public void onSuccess(com.dorvofen.mapping.model.PwBuilding map) {
                // The map is attached only when the venue and its map data exist; a null map shows
                // an error toast and leaves the flag false, so the splash stays open.
                if (map != null && mVenue != null && mVenue.getMapData() != null) {
                    mVenue.getMapData().setMap(map);
                    mMapDataLoaded = true;

                    forwardToVenueActivity(mVenue);
                } else if (map == null) {
                    Toast.makeText(SplashScreenActivity.this, R.string.lbs_building_data_error, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        PwMappingModule.getInstance().getPOIDataInBackground(this, mVenue.getMapId(), new PwOnPOIDataListener() {
            @Override
            public void onSuccess(List<PwPoint> pois) {
                if (pois != null && mVenue != null && mVenue.getMapData() != null) {
                    // Points are sorted with PwPointNameComparator before they are stored; a null
                    // list shows an error toast and leaves the flag false.
                    Collections.sort(pois, new PwPointNameComparator());
                    mVenue.getMapData().setPointOfInterests(pois);
                    mPointOfInterestDataLoaded = true;

                    forwardToVenueActivity(mVenue);
                } else if (pois == null) {
                    Toast.makeText(SplashScreenActivity.this, R.string.lbs_poi_data_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setupMultiVenue() {
        if (!isSingleVenue()) {
            mSplashScreenLayout = findViewById(R.id.splash_screen_framLayout);

            // The colour is applied only when the string is non-empty; Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if (!TextUtils.isEmpty(mPwBuilding.getSplashBackgroundColor())) {
                mSplashScreenLayout.setBackgroundColor(Color.parseColor(mPwBuilding
                        .getSplashBackgroundColor()));
            }

            mSplashScreenImageView = (ImageView) findViewById(R.id.splash_screen_imageView);

            // The splash image URL is chosen by the screen density from the core session data, and
            // Picasso loads it into the image view.
            Picasso.with(this).load(mPwBuilding.getSplashImageUrl(PwCoreModule
                    .getInstance().getCoreSession().getSessionData().getScreenDensity()))
                    .into(mSplashScreenImageView);
        }
    }
}
