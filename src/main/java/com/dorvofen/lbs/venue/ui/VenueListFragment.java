/*
 * Shows one tab's venues (nearby, favorites or recent) in a ListFragment whose adapter starts from
 * the creation arguments or from saved state. The factory methods store the venue list, the empty
 * text and a loader type in the arguments, and the loader type decides how each
 * InvalidateFragmentEvent is filtered. Fresh lists arrive two ways: pulled from the host's
 * Callbacks in onStart, and pushed over the event bus while the fragment is resumed. Tapping a
 * venue opens a VenueSelectionFragment over the content and prefetches its images.
 */
package com.dorvofen.lbs.venue.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvofen.core.PwCoreModule;
import com.dorvofen.lbs.library.event.InvalidateFragmentEvent;
import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.model.cme.PwFeaturedItem;
import com.dorvofen.lbs.library.provider.BusProvider;
import com.dorvofen.lbs.venue.R;
import com.dorvofen.lbs.venue.adapter.VenueListAdapter;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class VenueListFragment extends ListFragment {
	
	/** Tags used to identify each list fragment **/
	// Put the TAG constant inside the fragment to allow multiple fragments of same type
	private static final String TAG = VenueListFragment.class.getSimpleName();
	/**
	 * Each tag appends a suffix to the class name so that the three lists can sit in one
	 * FragmentManager under distinct tags.
	 */
	public static final String TAG_NEARBY = TAG + "#Nearby";
	public static final String TAG_FAVORITES = TAG + "#Favorites";
	public static final String TAG_RECENT = TAG + "#Recent";

	public static final String ARG_VENUE_LIST = "venue_list";
	private static final String ARG_EMPTY_TEXT = "empty_text";
	
	/**
	 * Key for one of the TYPE_ constants below; onViewCreated reads it and onInvalidate uses it to
	 * pick a filter.
	 */
	private static final String ARG_LOADER_TYPE = "ARG_LOADER_TYPE";
	
	private VenueListAdapter mAdapter;
	private VenueSelectionFragment.Callbacks mVenueSelectionCallbacks;
	private Callbacks mCallbacks;
	private int mLoaderType;
	
	private static final int TYPE_NEARBY = 0;
	private static final int TYPE_RECENT = 1;
	private static final int TYPE_FAVORITES = 2;

	/**
	 * Lets the fragment pull the newest list in onStart, since bus events posted while it was
	 * paused never reach it.
	 */
	public interface Callbacks {
		public InvalidateFragmentEvent onForceInvalidate();
	}

	@Override
	public void onAttach(Activity activity) {
		// Attaching to an activity without Callbacks fails at once, so mCallbacks is non-null for
		// the whole attachment.
		if (activity instanceof Callbacks) {
			mCallbacks = (Callbacks) activity;
		} else {
			throw new IllegalStateException("Parent activity must implement VenueListFragment.Callbacks");
		}

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Do not allow touches to go past to any views behind this view
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set here, before onStart triggers the first onInvalidate, so that call filters by the
		// right type; a missing key reads as 0, the nearby type.
		mLoaderType = getArguments().getInt(ARG_LOADER_TYPE);
		
		// Set empty text from arguments
		setEmptyText(getArguments().getString(ARG_EMPTY_TEXT));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ArrayList<PwBuilding> data = null;
		// Saved state wins over the arguments, so a list refreshed by events survives recreation
		// instead of reverting to the list given at creation.
		if (savedInstanceState == null) {
			data = getArguments().getParcelableArrayList(ARG_VENUE_LIST);
		} else {
			data = savedInstanceState.getParcelableArrayList(ARG_VENUE_LIST);
		}
		mAdapter = new VenueListAdapter(getActivity(), data, getDistanceUnitFromSharedPreferences());
		setListAdapter(mAdapter);
		// In a ListFragment, false shows the progress indicator rather than the empty text, so an
		// empty starting list looks like it is loading until onInvalidate runs.
		if (mAdapter.isEmpty()) {
			setListShown(false);
		} else {
			setListShown(true);
		}

		getListView().setDividerHeight(0);
	}

	@Override
	public void onStart() {
		super.onStart();
		if(mCallbacks != null) {
			// Pulls the current list because the bus is registered only between onResume and
			// onPause.
			onInvalidate(mCallbacks.onForceInvalidate());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Inform adapter that distance unit may have changed
		mAdapter.setDistanceUnit(getDistanceUnitFromSharedPreferences());
		// Paired with unregister in onPause, so onInvalidate receives bus events only while the
		// fragment is resumed.
		BusProvider.getInstance().register(this);
	}
	
	/**
	 * Returns the distance measurement unit from {@link PreferenceManager#getDefaultSharedPreferences(android.content.Context)}
	 * using {@link Integer#parseInt(String)}.
	 * 
	 * @return The int distance measurement unit parsed from the default SharedPreferences, "0" if unset.
	 */
	private int getDistanceUnitFromSharedPreferences(){
		String value = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
        .getString("lbs_pref_key_distance_units", "0");
		
		// Throws NumberFormatException if the stored value is not an integer; with nothing stored,
		// the default yields 0.
		return Integer.parseInt(value);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save our current list of venues in the bundle
		if (mAdapter != null) {
			outState.putParcelableArrayList(ARG_VENUE_LIST, mAdapter.getData());
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {

		super.onListItemClick(listView, view, position, id);
		FragmentManager fm = getFragmentManager();
		PwBuilding building = (PwBuilding) mAdapter.getItem(position);
		
		
		//build around a fake ad - replace with url
		if(PwBuilding.AD_GUID.equals(building.getVenueGuid())){

			// Items carrying the ad GUID open a web page through the host, which must be a
			// ShowcaseActivity for the cast below to succeed.
			String adUrl = "http://www.venue-ads.example/venue/";

			((ShowcaseActivity) getActivity()).goToWeb(adUrl);
			
		} else {
			// Every other venue goes through the static onItemClick, which can also be called from
			// outside this list.
			onItemClick(getActivity(), fm, view, building); // shared static function
		}
	}

	/**
	 * Opens a VenueSelectionFragment over android.R.id.content unless one is already added or in
	 * the layout, or the activity is null or finishing. A null view leaves the location at {0, 0}.
	 * The transaction goes on the back stack so that Back removes it.
	 */
	public static void onItemClick(Activity activity, FragmentManager fragmentManager, View view, PwBuilding building) {
		/*
		 * Location of the pressed view on screen so the parent activity can
		 * animate the splash page.
		 */
		int[] location = new int[2];

		Fragment frag = fragmentManager.findFragmentByTag(VenueSelectionFragment.TAG);
		boolean fragmentIsResumed = (frag != null) && (frag.isInLayout() || frag.isAdded());

		boolean parentActivityOkay = (activity != null) && !activity.isFinishing();


		if (!fragmentIsResumed && parentActivityOkay) {
			if (view != null) {
				view.getLocationOnScreen(location);
			}
			// set the location of the point from the list item that was selected
			VenueSelectionFragment fragment = VenueSelectionFragment.newInstance(location, view, building);
			fragmentManager.beginTransaction().add(android.R.id.content, fragment, VenueSelectionFragment.TAG).addToBackStack(VenueSelectionFragment.TAG).commit();

			fetchCmsImages(activity, building);
			
			// Runs the commit now so the new fragment can be found by its tag at once, letting the
			// check above block a second tap that arrives before the queued transaction would run.
			fragmentManager.executePendingTransactions();
		}

	}

	/**
	 * Warms Picasso's cache with the splash image for the session's screen density, the logo and
	 * each featured item's cell image; fetch() loads them with no target view.
	 */
	private static void fetchCmsImages(Context context, PwBuilding building) {
		// Prefetch images
		String density = PwCoreModule.getInstance().getCoreSession().getSessionData().getScreenDensity();
		Picasso.with(context).load(building.getSplashImageUrl(density)).fetch();
		Picasso.with(context).load(building.getLogoUrl()).fetch();
		if (building.getPwFeaturedItems() != null) {
			for (PwFeaturedItem pwCmsFeaturedItem : building.getPwFeaturedItems()) {
				Picasso.with(context).load(pwCmsFeaturedItem.getCellImageUrl(density)).fetch();
			}
		}
	}
	
	/**
	 * Nearby lists keep every venue from each event, with no filter or sort.
	 */
	public static VenueListFragment createNearbyFragment(Context context, ArrayList<PwBuilding> venues){
		return createVenueListFragment(context, venues, R.string.empty_venue_list_nearby, TYPE_NEARBY);
	}

	public static VenueListFragment createFavoritesFragment(Context context, ArrayList<PwBuilding> venues){
		return createVenueListFragment(context, venues, R.string.empty_venue_list_favorites, TYPE_FAVORITES);

	}

	public static VenueListFragment createRecentFragment(Context context, ArrayList<PwBuilding> venues){
		return createVenueListFragment(context, venues, R.string.empty_venue_list_recent, TYPE_RECENT);
		
	}
	
	private static VenueListFragment createVenueListFragment(Context context, ArrayList<PwBuilding> venues, int emptyTextResource, int loaderType){
		VenueListFragment venueListFragment = new VenueListFragment();
		venueListFragment.setArguments(prepareArgs(context, venues, emptyTextResource, loaderType));
		return venueListFragment;
	}
	
	private static Bundle prepareArgs(Context context, ArrayList<PwBuilding> venues, int emptyText, int loaderType) {
		String emptyTextStr = context.getResources().getString(emptyText);
		
		Bundle args = new Bundle();
		args.putParcelableArrayList(ARG_VENUE_LIST, venues);
		args.putInt(ARG_LOADER_TYPE, loaderType);
		args.putString(ARG_EMPTY_TEXT, emptyTextStr);
		
		return args;
	}

	@Subscribe
	public void onInvalidate(InvalidateFragmentEvent event) {
		// Does nothing for a null event or list, or before onActivityCreated has created the
		// adapter.
		if (event != null && mAdapter != null && event.getList() != null) {
			// Copies the event's list, so removing entries here leaves the list that other
			// subscribers see unchanged.
			ArrayList<PwBuilding> filteredList = new ArrayList<PwBuilding>(event.getList());
			// Example: an event with five venues, two of them favorites, leaves two rows in the
			// favorites tab.
			if (mLoaderType == TYPE_FAVORITES) {
				Iterator<PwBuilding> iter = filteredList.iterator();
				while (iter.hasNext()) {
					PwBuilding venue = iter.next();
					if (!venue.isFavorite()) {
						iter.remove();
					}
				}
			} else if (mLoaderType == TYPE_RECENT) {
				// Filter out venues that "can't" have been accessed
				Iterator<PwBuilding> iter = filteredList.iterator();
				while (iter.hasNext()) {
					PwBuilding venue = iter.next();
					if (venue.getLastAccessed() == PwBuilding.NOT_ACCESSED) {
						iter.remove();
					}
				}
				
				// Orders recent venues by PwBuilding's own natural ordering.
				Collections.sort(filteredList);
			}
			mAdapter.setData(filteredList);
			mAdapter.notifyDataSetChanged();
			// The list is marked as shown even when the filter leaves it empty, which swaps the
			// progress indicator for the empty text; the animation is skipped for the call from
			// onStart, which runs before the fragment is resumed.
			if(isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}
	}
}
