package com.dorvofen.lbs.library.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.model.MapData;
import com.dorvofen.lbs.library.model.Venue;
import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.model.cme.PwCampus;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;
import com.dorvofen.lbs.library.service.PwLbsCmeService;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a "single" Venue by loading the PwCmsCampus and list of PwCmsMenuItems.
 * If a selected PwCmsBuilding is provided, it is used to lookup the menu items,
 * otherwise the "building content" id is used to attempt to find a PwCmsBuilding
 * before loading the other cms objects.
 */
public class VenueLoader extends AsyncTaskLoader<Venue> {
    private static final String TAG = VenueLoader.class.getSimpleName();

    private Venue mVenue;
    /**
     * Null selects single venue mode. A load in that mode looks the building up again each time,
     * and keeps it out of this field so the mode holds for later loads on this instance.
     */
    private PwBuilding pwBuilding;

    public VenueLoader(Context context) {
        super(context);
    }

    public VenueLoader(Context context, PwBuilding pwBuilding) {
        super(context);

        this.pwBuilding = pwBuilding;
    }

    @Override
    public Venue loadInBackground() {
        Venue venue = null;
        // The lookup below fills a local copy, so the field keeps the mode for every load.
        boolean singleVenue = pwBuilding == null;
        PwBuilding pwBuilding = this.pwBuilding;
        PwLbsCmeService pwLbsCmeService = new PwLbsCmeService(getContext());

        if (singleVenue) {
            // The building id comes from the string resource lbs_cme_building_content_id.
            pwBuilding = pwLbsCmeService.findLbsBuildingByBuildingId(getContext().getString(R.string.lbs_cme_building_content_id));
        }

        if (pwBuilding != null) {
            // Get PwCmsCampus and menu items
            PwCampus pwCmsCampus = pwLbsCmeService.findLbsCampusById(pwBuilding.retrieveCampusId());
            List<PwMenuItem> pwCmsMenuItems = new ArrayList<>();
            // Without a campus the menu stays an empty list and no switch venue item is added.
            if (pwCmsCampus != null) {
                // A null list from the service is passed on to the Venue unchanged, and the switch
                // item is skipped for it.
                pwCmsMenuItems = pwLbsCmeService.findAllLbsMenuItemsByCampusId(pwCmsCampus.getId());
                addSwitchVenueMenuItem(singleVenue, pwCmsMenuItems);
            }

            venue = new Venue(pwBuilding.getBuildingId(), pwBuilding.getBuildingName(), pwCmsMenuItems, pwBuilding, new MapData());
        }

        if (venue == null) {
            // Fallback when no building is found: id 0 and a null name, so the loader never
            // delivers null.
            venue = new Venue(0L, null);
        }

        return venue;
    }

    private void addSwitchVenueMenuItem(boolean singleVenue, List<PwMenuItem> pwCmsMenuItems) {
        // If the app is set up to display all buildings (campuses), add a menu item to switch venues.
        if (pwCmsMenuItems != null && !singleVenue) {
            // Appended after the campus items, so it is always the last entry.
            pwCmsMenuItems.add(PwMenuItem.getSwitchVenueMenuItem(getContext()));
        }
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(Venue venue) {
        if (isReset()) {
            // An async query came in while the loader is reset
            if (venue != null) {
                releaseResources(venue);
                return;
            }
        }
        Venue oldVenue = mVenue;
        mVenue = venue;

        if (isStarted()) {
            super.deliverResult(venue);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldVenue != null && oldVenue != venue) {
            releaseResources(oldVenue);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mVenue != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(mVenue);
        }

        if (takeContentChanged()) {
            // When the observer detects a change, it should call onContentChanged()
            // on the Loader, which will cause the next call to takeContentChanged()
            // to return true. If this is ever the case (or if the current data is
            // null), we force a new load.
            forceLoad();
        } else if (mVenue == null) {
            // If the current data is null... then we should make it non-null! :)
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with the data
        // if needed.
        if (mVenue != null) {
            releaseResources(mVenue);
            mVenue = null;
        }
    }

    @Override
    public void onCanceled(Venue venue) {
        super.onCanceled(venue);

        // At this point we can release the resources associated with the data
        // if needed.
        releaseResources(venue);
    }

    private void releaseResources(Venue venue) {
        // For a simple object there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }
}
