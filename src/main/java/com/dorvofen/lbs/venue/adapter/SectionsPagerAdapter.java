/*
 * Supplies three tabs (nearby, recent and favorites), each a VenueListFragment built from the
 * activity's current building list. Tab titles are upper-cased for the default locale.
 */
package com.dorvofen.lbs.venue.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorvofen.lbs.venue.R;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;
import com.dorvofen.lbs.venue.ui.VenueListFragment;

import java.util.Locale;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

	private ShowcaseActivity showcaseActivity;

	public SectionsPagerAdapter(FragmentManager fm,
			ShowcaseActivity showcaseActivity) {
		super(fm);
		this.showcaseActivity = showcaseActivity;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// A position outside 0 to 2 returns null. getCount returning 3 keeps the pager from asking
		// for one.
		switch (position) {
		case 0:
			// The activity's current list is read at the moment the fragment is created.
			fragment = VenueListFragment.createNearbyFragment(showcaseActivity, showcaseActivity.getCurrentList());
			break;
		case 1:
			fragment = VenueListFragment.createRecentFragment(showcaseActivity, showcaseActivity.getCurrentList());
			break;
		case 2:
			fragment = VenueListFragment.createFavoritesFragment(showcaseActivity, showcaseActivity.getCurrentList());
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Locale l = Locale.getDefault();
		String returnString = null;
		switch (position) {
		case 0:
			// Titles are upper-cased with the default locale, so the result follows the device's
			// language rules.
			returnString = showcaseActivity.getString(R.string.tab_venue_list_nearby).toUpperCase(l);
			break;
		case 1:
			returnString = showcaseActivity.getString(R.string.tab_venue_list_recent).toUpperCase(l);
			break;
		case 2:
			returnString = showcaseActivity.getString(R.string.tab_venue_list_favorites).toUpperCase(l);
			break;
		}
		return returnString;
	}
}
