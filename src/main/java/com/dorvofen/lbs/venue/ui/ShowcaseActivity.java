/*
 * Shows the splash dialog on a fresh start, loads the buildings with a loader, stamps each with
 * its stored favorite flag and last-access time, then waits for a location to set distances and
 * sort before publishing the list. Every change to the list is broadcast on the event bus as an
 * InvalidateFragmentEvent built from mBuildings, and the carousel is rebuilt by a background task
 * once a list is ready. Favorite and open actions from the fragments write preferences first and
 * then patch the matching in-memory buildings.
 */
package com.dorvofen.lbs.venue.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.dorvofen.alerts.PwAlertsRegister;
import com.dorvofen.alerts.models.PwAlertExtras;
import com.dorvofen.core.internal.LocationConnector;
import com.dorvofen.lbs.library.event.InvalidateFragmentEvent;
import com.dorvofen.lbs.library.loader.PwBuildingLoader;
import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.provider.BusProvider;
import com.dorvofen.lbs.library.ui.activity.PwBaseActivity;
import com.dorvofen.lbs.library.ui.activity.WebViewActivity;
import com.dorvofen.lbs.venue.R;
import com.dorvofen.lbs.venue.adapter.CarouselPagerAdapter;
import com.dorvofen.lbs.venue.adapter.SectionsPagerAdapter;
import com.dorvofen.lbs.venue.service.CarouselAsyncTask;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The launcher: splash over the carousel and the nearby/recent/favorites venue tabs. Favorite and
 * last-accessed state is kept in preferences by building id.
 */
public class ShowcaseActivity extends PwBaseActivity implements PwSplashScreenFragment.Callbacks,
		VenueListFragment.Callbacks, VenueSelectionFragment.Callbacks,
		LoaderManager.LoaderCallbacks<ArrayList<PwBuilding>> {

	/**
	 * Null until the first location callback; getCurrentList and the events hand out this same
	 * list.
	 */
	private ArrayList<PwBuilding> mBuildings;
	private ViewPager mCarousel;
	private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showcase);
		// Keys are "favorite_" and "accessed_" followed by the building id.
		mPrefs = getSharedPreferences("venues", MODE_PRIVATE);
		mCarousel = (ViewPager) findViewById(R.id.showcase_carousel);
		((ViewPager) findViewById(R.id.showcase_pager)).setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), this));
		// Only on a fresh start, so recreation does not show the splash again or report the same
		// alert twice.
		if (savedInstanceState == null) {
			PwSplashScreenFragment.newInstance(this).show(getSupportFragmentManager(), PwSplashScreenFragment.TAG);
			reportOpenedAlert(getIntent());
		}
		// initLoader reuses a loader that survived recreation and delivers its last result again.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		reportOpenedAlert(intent);
	}

	/** GCMIntentService's notification opens this screen with the alert as "alertExtras". */
	private void reportOpenedAlert(Intent intent) {
		PwAlertExtras alert = intent.getParcelableExtra("alertExtras");
		if (alert != null) {
			PwAlertsRegister.sendPositiveClick(this, alert.getDataPID());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The preview hides the bar; after "Load venue" it pops itself without showing it again.
		if (getSupportFragmentManager().findFragmentByTag(VenueSelectionFragment.TAG) == null) {
			getSupportActionBar().show();
		}
	}

	@Override
	public void onBackPressed() {
		Fragment preview = getSupportFragmentManager().findFragmentByTag(VenueSelectionFragment.TAG);
		// With the preview open, Back asks it to close instead of leaving the screen.
		if (preview != null) {
			((VenueSelectionFragment) preview).exit();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onShouldHide() {
		((DialogFragment) getSupportFragmentManager().findFragmentByTag(PwSplashScreenFragment.TAG)).dismiss();
		// A list loaded while the server was down holds only the ad row: load it again after the Retry.
		if (mBuildings != null && mBuildings.size() == 1) {
			// restartLoader drops the old result and loads anew.
			getSupportLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public Loader<ArrayList<PwBuilding>> onCreateLoader(int id, Bundle args) {
		return new PwBuildingLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<PwBuilding>> loader, final ArrayList<PwBuilding> buildings) {
		for (PwBuilding building : buildings) {
			// Missing keys fall back to not favorite and NOT_ACCESSED.
			building.setFavorite(mPrefs.getBoolean("favorite_" + building.getId(), false));
			building.setLastAccessed(mPrefs.getLong("accessed_" + building.getId(), PwBuilding.NOT_ACCESSED));
		}
		// The list is sorted and published only inside this callback.
		LocationConnector.getBestLocation(this, new LocationConnector.OnLocationReceivedListener() {
			@Override
			public void onLocationReceived(Location location) {
				for (PwBuilding building : buildings) {
					// A null location leaves distances unset; the ad row never gets one.
					if (location != null && !PwBuilding.AD_GUID.equals(building.getVenueGuid())) {
						building.setDistance(location);
					}
				}
				// Sorting runs even without a location.
				Collections.sort(buildings, PwBuilding.DESCENDING_DISTANCE_COMPARATOR);
				// Stored before posting, so the event and any later getCurrentList see the sorted
				// list.
				mBuildings = buildings;
				BusProvider.getInstance().post(onForceInvalidate());
				new CarouselAsyncTask(ShowcaseActivity.this, mCarousel).execute();
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<PwBuilding>> loader) {
	}

	public ArrayList<PwBuilding> getCurrentList() {
		return mBuildings;
	}

	public void setCarouselAdapter(CarouselPagerAdapter adapter) {
		mCarousel.setAdapter(adapter);
		// Starts at page 1, not 0, without an animated scroll.
		mCarousel.setCurrentItem(1, false);
	}

	public void goToWeb(String url) {
		startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url));
	}

	@Override
	public InvalidateFragmentEvent onForceInvalidate() {
		return new InvalidateFragmentEvent(mBuildings);
	}

	@Override
	public void onFavorite(boolean isFavorite, PwBuilding building) {
		// apply writes in the background; the loop below updates every in-memory entry with the
		// same id, duplicates included.
		mPrefs.edit().putBoolean("favorite_" + building.getId(), isFavorite).apply();
		for (PwBuilding b : mBuildings) {
			if (building.getId().equals(b.getId())) {
				b.setFavorite(isFavorite);
			}
		}
		BusProvider.getInstance().post(onForceInvalidate());
	}

	@Override
	public InvalidateFragmentEvent onSelected(PwBuilding building) {
		long now = System.currentTimeMillis();
		// The timestamp goes to both preferences and matching entries, so a reload reads back the
		// same value.
		mPrefs.edit().putLong("accessed_" + building.getId(), now).apply();
		for (PwBuilding b : mBuildings) {
			if (building.getId().equals(b.getId())) {
				b.setLastAccessed(now);
			}
		}
		InvalidateFragmentEvent event = onForceInvalidate();
		BusProvider.getInstance().post(event);
		// The same event is both posted and returned to the caller.
		return event;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lbs_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
