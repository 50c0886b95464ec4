/*
 * Fetches carousel content on a background thread, filters it on the UI thread and hands a pager
 * adapter to the showcase activity. doInBackground looks up the container id and carousel
 * structure id, requests the contents and parses their JSON text into PwCarouselItem objects with
 * Gson. onPostExecute then drops inactive items and items whose venue matches none of the
 * activity's current buildings, and builds a CarouselPagerAdapter from the rest. A missing id, a
 * null response or a PwException yields null, and then the activity's adapter is left untouched.
 */
package com.dorvofen.lbs.venue.service;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvofen.cme.PwCMEModule;
import com.dorvofen.cme.models.PwContents;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.PwException;
import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.service.PwLbsCmeService;
import com.dorvofen.lbs.venue.adapter.CarouselPagerAdapter;
import com.dorvofen.lbs.venue.model.cme.PwCarouselItem;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes no parameters and reports no progress; the result is the parsed item list, or null.
 */
public class CarouselAsyncTask extends AsyncTask<Void, Void, ArrayList<PwCarouselItem>> {
    private static final String TAG = CarouselAsyncTask.class.getSimpleName();

    private ShowcaseActivity showcaseActivity;
    private ViewPager viewPager;

    public CarouselAsyncTask(ShowcaseActivity showcaseActivity, ViewPager viewPager) {
        assert showcaseActivity != null;
        assert viewPager != null;

        this.showcaseActivity = showcaseActivity;
        this.viewPager = viewPager;
    }

    @Override
    protected ArrayList<PwCarouselItem> doInBackground(Void... voids) {
        try {
            PwLbsCmeService lbsCmeService = new PwLbsCmeService(showcaseActivity.getApplicationContext());

            String containerId = lbsCmeService.retrieveContainerId();
            int carouselstructureId = lbsCmeService.retrieveLbsCarouselStructureId();
            // -1 marks a missing structure id; without both values no request is made and null is
            // returned.
            if (containerId != null && carouselstructureId != -1) {
                PwContents response = PwCMEModule.getContents(showcaseActivity.getApplicationContext(),
                                                              carouselstructureId, containerId, 100, 0);

                if (response != null) {
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                    // PwCarouselItem elements instead of generic maps.
                    Type listType = new TypeToken<ArrayList<PwCarouselItem>>() { }.getType();
                    return new Gson().fromJson(response.getContents().toString(), listType);
                }
            }
        } catch (PwException exc) {
            // The exception is logged and swallowed, so control falls through to return null.
            PwLog.e(TAG, "Unable to retrieve carousel items. " + exc.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<PwCarouselItem> pwCmsCarouselItems) {
        // A null or empty result skips filtering and adapter creation entirely.
        if (pwCmsCarouselItems != null && !pwCmsCarouselItems.isEmpty()) {
            List<PwBuilding> buildings = showcaseActivity.getCurrentList();
            int size = pwCmsCarouselItems.size();
            // Drop inactive items and items whose venue is not among the current buildings
            for (int i = 0; i < size; ++i) {
                PwCarouselItem item = pwCmsCarouselItems.get(i);
                if (!item.isActive()) {
                    pwCmsCarouselItems.remove(i);
                    size--;
                    i--;
                } else {
                    // With no building list, every active item is kept.
                    if (buildings != null) {
                        boolean found = false;
                        for (PwBuilding building : buildings) {
                            String venueGuid = item.getVenueGuid();
                            // A null venueGuid matches any building, but with an empty building
                            // list the loop never runs and the item is removed.
                            if(venueGuid == null || venueGuid.equals(building.getVenueGuid())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            pwCmsCarouselItems.remove(i);
                            size--;
                            i--;
                        }
                    }
                }
            }

            // After the removals size equals the list size, so the array is sized exactly.
            CarouselPagerAdapter circularPagerAdapter =
                    new CarouselPagerAdapter(showcaseActivity, viewPager,
                            pwCmsCarouselItems.toArray(new PwCarouselItem[size]));
            showcaseActivity.setCarouselAdapter(circularPagerAdapter);
        }
    }
}
