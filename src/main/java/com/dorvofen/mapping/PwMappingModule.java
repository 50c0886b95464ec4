/*
 * Singleton facade over MappingModule that adds overloads with default arguments and background
 * versions of the route queries. The short overloads fill in LOAD_TYPE_ALL or a non-accessible
 * route and delegate. The InBackground route methods check their arguments, run the blocking query
 * in an AsyncTask and hand either the route list or the thrown PwException, together with the
 * caller's callback, to getRouteCommonPostExecute on the main thread.
 */
package com.dorvofen.mapping;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvofen.core.exceptions.PwException;
import com.dorvofen.mapping.model.PwRoute;

import java.util.ArrayList;

public final class PwMappingModule extends MappingModule {

    /**
     * Created on the first getInstance call and returned from then on.
     */
    private static PwMappingModule mInstance;

    public static PwMappingModule getInstance() {
        if (mInstance == null) {
            mInstance = new PwMappingModule();
        }
        return mInstance;
    }

    /**
     * This method will fetch the building details.
     *
     * @param context                context object
     * @param buildingId             buildingId
     * @param onBuildingDataListener callback listener
     */
    public void getBuildingDataByIdInBackground(final Context context, final long buildingId, final PwOnBuildingDataListener onBuildingDataListener) {
        // Defaults the load type to LOAD_TYPE_ALL and uses MappingModule's four-argument form.
        getBuildingDataByIdInBackground(context, buildingId, onBuildingDataListener, MappingService.LOAD_TYPE_ALL);
    }

    /**
     * This method will fetch the POI details.
     *
     * @param context               context object
     * @param buildingId        buildingId
     * @param onPOIDataListener callback listener
     */
    public void getPOIDataInBackground(final Context context, final long buildingId, final PwOnPOIDataListener onPOIDataListener) {
        // Same load-type default for the POI query.
        getPOIDataInBackground(context, buildingId, onPOIDataListener, MappingService.LOAD_TYPE_ALL);
    }

    public void getRouteInBackground(final Context context, final long startPointId, final long endPointId, final PwRouteCallback pwRouteCallback) {
        // Defaults to a non-accessible route.
        getRouteInBackground(context, startPointId, endPointId, pwRouteCallback, false);
    }

    public void getRouteInBackground(final Context context, final long startPointId, final long endPointId, final PwRouteCallback pwRouteCallback, final boolean isAccessible) {
        // These checks throw on the caller's thread before any task starts, so a missing context
        // or callback never reaches the callback path.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (pwRouteCallback == null) {
            throw new IllegalArgumentException("PwRouteCallback cannot be null");
        }

        // The task's result is either the route list or the caught PwException; other exception
        // types are not caught here.
        AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... voids) {
                Object object;
                try {
                    object = getRoute(context, startPointId, endPointId, isAccessible);
                } catch (PwException e) {
                    object = e;
                }
                return object;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs on the main thread after the query; getRouteCommonPostExecute receives the
                // raw result and the callback and decides which outcome to report.
                getRouteCommonPostExecute(result, pwRouteCallback);
            }
        };
        // execute uses AsyncTask's shared serial executor on newer platform versions, so this
        // request waits behind other tasks started the same way.
        asyncTask.execute();
    }

    /**
     * Blocking form that returns or throws on the calling thread, with a non-accessible route as
     * default.
     */
    public ArrayList<PwRoute> getRoute(final Context context, final long startPointId, final long endPointId) throws PwException {
        return getRoute(context, startPointId, endPointId, false);
    }

    /**
     * Forwards unchanged to MappingModule.
     */
    @Override
    public ArrayList<PwRoute> getRoute(final Context context, final long startPointId, final long endPointId, final boolean isAccessible) throws PwException {
        return super.getRoute(context, startPointId, endPointId, isAccessible);
    }


    /**
     * The start is a position x, y on floorId instead of a point id; defaults to a non-accessible
     * route.
     */
    public void getRouteFromLocationInBackground(final Context context, final float x, final float y, final long floorId, final long endPointId,
                                                 final PwRouteCallback pwRouteCallback) {
        getRouteFromLocationInBackground(context, x, y, floorId, endPointId, pwRouteCallback, false);
    }

    public void getRouteFromLocationInBackground(final Context context, final float x, final float y, final long floorId, final long endPointId,
                                                 final PwRouteCallback pwRouteCallback, final boolean isAccessible) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (pwRouteCallback == null) {
            throw new IllegalArgumentException("PwRouteCallback cannot be null");
        }

        // Same result handling as getRouteInBackground: the route list or the caught PwException
        // goes to getRouteCommonPostExecute.
        AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... voids) {
                Object object;
                try {
                    object = getRouteFromLocation(context, x, y, floorId, endPointId, isAccessible);
                } catch (PwException e) {
                    object = e;
                }
                return object;
            }

            @Override
            protected void onPostExecute(Object result) {
                getRouteCommonPostExecute(result, pwRouteCallback);
            }
        };
        asyncTask.execute();
    }

    /**
     * Blocking form, non-accessible by default.
     */
    public ArrayList<PwRoute> getRouteFromLocation(final Context context, final float x, final float y, final long floorId, final long endPointId) throws PwException {
        return getRouteFromLocation(context, x, y, floorId, endPointId, false);
    }

    @Override
    public ArrayList<PwRoute> getRouteFromLocation(final Context context, final float x, final float y, final long floorId, final long endPointId, final boolean isAccessible) throws PwException {
        return super.getRouteFromLocation(context, x, y, floorId, endPointId, isAccessible);
    }


}
