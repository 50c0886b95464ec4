package com.dorvofen.lbs.library.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dorvofen.core.PwLog;
import com.dorvofen.lbs.library.model.cme.PwBaseItem;
import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.service.MappingService;
import com.dorvofen.lbs.library.service.PwLbsCmeService;
import com.dorvofen.mapping.model.PwVenue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the list of PwCmsBuildings and filters them based on whether they have active Venues.
 * The PwCmsBuildings have their PwFeaturedItems populated and an additional "placeholder" PwCmsBuilding
 * added.
 */
public class PwBuildingLoader extends AsyncTaskLoader<ArrayList<PwBuilding>> {

    private static final String TAG = PwBuildingLoader.class.getSimpleName();

    /**
     * Last delivered result. Null means nothing has been loaded yet, which makes onStartLoading
     * force a load.
     */
    private ArrayList<PwBuilding> mPwCmsBuildings;

    public PwBuildingLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<PwBuilding> loadInBackground() {
        return getBuildingList(getContext());
    }

    /**
     * Static and free of loader state, so it can be called without a loader instance. Never
     * returns null: the list always ends with the ad building, even when no venue or building
     * could be loaded.
     */
    protected static ArrayList<PwBuilding> getBuildingList(Context context) {


        List<PwVenue> venues = null;
        try {
            // On failure venues stays null, which leaves no active buildings, and the result is
            // then only the ad building.
            venues = MappingService.getActiveVenues(context);
        } catch (Exception e) {
            PwLog.e(TAG, "Unable to get active Venues: " + e.getMessage());
        }

        // Will need to loop through PwBuildings and match up to Venues by matching UUID before loading PwFeaturedItems
        PwLbsCmeService pwLbsCmeService = new PwLbsCmeService(context);
        //noinspection unchecked
        ArrayList<PwBuilding> allPwCmsBuildings = (ArrayList) pwLbsCmeService.findAllLbsBuildings();

        ArrayList<PwBuilding> activePwCmsBuildings = new ArrayList<>();

        // Create a list of only "active" Venues/PwCmsBuildings
        if (venues != null && allPwCmsBuildings != null) {
            // Each building is compared with every venue, so a building is added once per matching
            // active venue.
            for (PwBuilding pwCmsBuilding : allPwCmsBuildings) {
                for (PwVenue venue : venues) {
                    // A building is active when an active Venue has the building's venue GUID
                    if (venue.isActive() && venue.getGuid() != null && venue.getGuid().equals(pwCmsBuilding.getVenueGuid())) {
                        activePwCmsBuildings.add(pwCmsBuilding);
                    }
                }
            }
            // Sorting happens before the ad building is appended, so that building always stays
            // last and is never sorted.
            Collections.sort(activePwCmsBuildings, PwBaseItem.DESCENDING_COMPARATOR);
        }

        // Featured items are fetched with one service call per active building. Inactive buildings
        // are never populated.
        for (PwBuilding pwCmsBuilding : activePwCmsBuildings) {
            // Load and set building level PwFeaturedItems
            //noinspection unchecked
            pwCmsBuilding.setPwFeaturedItems((ArrayList) pwLbsCmeService.findAllLbsFeaturedItemsByPwBuildingId(pwCmsBuilding.getId()));
        }

        // add a temporary building for ads
        activePwCmsBuildings.add(PwBuilding.getAdBuilding());

        return activePwCmsBuildings;
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(ArrayList<PwBuilding> pwCmsBuildings) {
        // A null result on a reset loader does not return here. It falls through and is cached.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (pwCmsBuildings != null) {
                releaseResources(pwCmsBuildings);
                return;
            }
        }
        // The new list is stored before delivery, so the old one is released only after its
        // replacement is handed out.
        ArrayList<PwBuilding> oldPwCmsBuildings = mPwCmsBuildings;
        mPwCmsBuildings = pwCmsBuildings;

        if (isStarted()) {
            super.deliverResult(pwCmsBuildings);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldPwCmsBuildings != null && oldPwCmsBuildings != mPwCmsBuildings) {
            releaseResources(oldPwCmsBuildings);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mPwCmsBuildings != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(mPwCmsBuildings);
        }

        // takeContentChanged clears the flag, so a single change triggers only one reload.
        if (takeContentChanged()) {
            // When the observer detects a change, it should call onContentChanged()
            // on the Loader, which will cause the next call to takeContentChanged()
            // to return true. If this is ever the case (or if the current data is
            // null), we force a new load.
            forceLoad();
        } else if (mPwCmsBuildings == null) {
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
        if (mPwCmsBuildings != null) {
            releaseResources(mPwCmsBuildings);
            mPwCmsBuildings = null;
        }
    }

    @Override
    public void onCanceled(ArrayList<PwBuilding> pwCmsBuildings) {
        super.onCanceled(pwCmsBuildings);

        // At this point we can release the resources associated with the data
        // if needed.
        releaseResources(pwCmsBuildings);
    }

    private void releaseResources(List<PwBuilding> pwCmsBuildings) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }
}
