package com.dorvofen.mapping;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dorvofen.core.CoreModule;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.NoInternetException;
import com.dorvofen.core.exceptions.PwException;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.mapping.model.PwBuilding;
import com.dorvofen.mapping.model.PwFloor;
import com.dorvofen.mapping.model.PwFloorResource;
import com.dorvofen.mapping.model.PwPoint;
import com.dorvofen.mapping.model.PwRoute;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Core functionality for the Maps module.
 * 
 */
class MappingModule extends CoreModule {

    private static final String TAG = "MappingModule";

    /** The package name associated with this module. */
    private static final String PACKAGE_NAME = "MaaSMapping";
    /** Keeps track of whether a map data object needs an initial network load. */
    private boolean mMapDataRequiresInitialNetworkLoad = true;

    /** Keeps track of whether a poi data object needs an initial network load. */
    private boolean mPOIDataRequiresInitialNetworkLoad = true;

    /**
     * Reading Config here triggers its static initializer. A missing config.properties fails
     * construction of the module.
     */
    MappingModule() {
        super(PACKAGE_NAME, Config.SDK_VERSION, Config.CORE_REQUIRED_VERSION, Config.ENVIRONMENT);
    }

    @Override
    protected void onCoreInitialized(Context context, boolean firstInstall, boolean installedPackageUpdated) {
        super.onCoreInitialized(context, firstInstall, installedPackageUpdated);
        Mapping mapping = new Mapping();
        // Each call clears the stored hash, so a hash must be stored again after core
        // initialization.
        mapping.removeHashedMacAddressFromSharedPreferences(context);
    }

    /**
     * Prepare the location based services for the application
     *
     * @param context
     *            The context
     * @param venueGuid
     *            The GUID of the venue the application user is in.
     */
    public void prepareLocationBasedServices(Context context, String venueGuid) {
        // processMacAddressForLocationBasedServices always returns false, so only the second
        // message is logged.
        boolean isHashedMacAddressInSharedPreferences = new Mapping().processMacAddressForLocationBasedServices(
                context, venueGuid);
        if (isHashedMacAddressInSharedPreferences) {
            PwLog.d(TAG, "Hashed mac address is in SharedPreferences");
        } else {
            PwLog.d(TAG, "Hashed mac address is NOT in SharedPreferences");
        }
    }

    public boolean isHashedMacAddressAvailable(Context context) {
        return new Mapping().isHashedMacAddressAvailable(context);
    }

    /**
     * Broadcasts are received but ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * Loads PwBuilding data for a given id and loadType. A callback is made when the data is available.
     *
     * @param buildingId
     *            The id for the map.
     * @param l
     *            A callback listener through which the response is called.
     * @param loadType
     *            Describes where to load the map data from (0 storage and network, 1 storage, 2 network, 3 initial
     *            network load).
     */
    void getBuildingDataByIdInBackground(final Context context, final long buildingId,
            final PwOnBuildingDataListener l, final int loadType) {
        // define an async task in which to perform the intensive io operations
        final AsyncTask<Void, Void, Object> mapTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPostExecute(Object data) {
                // Failed loads and type 3 loads return null. A failed load is reported as null,
                // which callers take as an error; a type 3 load only refreshes storage.
                if (data == null || (data instanceof PwBuilding) == false) {
                    if (loadType != MappingService.LOAD_TYPE_INITIAL_NETWORK) {
                        l.onSuccess(null);
                    }
                    return;
                }
                l.onSuccess((PwBuilding) data);
                // check if map data still needs an initial network load
                if (mMapDataRequiresInitialNetworkLoad == true) {
                    getBuildingDataByIdInBackground(context, buildingId, l, MappingService.LOAD_TYPE_INITIAL_NETWORK);
                }
            }

            @Override
            protected Object doInBackground(Void... params) {
                PwLog.d(TAG, "Loading map data by type: " + loadType);
                PwBuilding networkData = null, storageData = null;

                // errorCode indexes PwMapView.ERROR_MESSAGES: 0 for IO, 1 for no internet, 2 for
                // any other failure, -1 for none.
                int errorCode = -1;

                boolean networkInitial = false;

                if (loadType == MappingService.LOAD_TYPE_INITIAL_NETWORK) {
                    networkInitial = true;
                }

                // load from storage to get most recent data flushed to disk
                PwLog.d(TAG, "Trying to load map data (" + String.valueOf(buildingId) + ") from storage");
                // Storage is read for every load type, including network only. The stored copy is
                // needed for the date comparison and for deleting old SVGs.
                storageData = MappingFactory.getMapDataStore().getMapDataFromStorage(context, buildingId);

                // load fresh data from the network
                try {
                    // Type 1 reads storage only. Types 0, 2 and 3 also fetch from the network.
                    if (loadType == MappingService.LOAD_TYPE_ALL || loadType == MappingService.LOAD_TYPE_NETWORK || networkInitial) {
                        PwLog.d(TAG, "Trying to load map data (" + String.valueOf(buildingId) + ")from network");
                        networkData = MappingFactory.getMapDataStore().getMapDataFromNetwork(context, buildingId);
                        PwLog.d(TAG, "Successfully loaded map data (" + String.valueOf(buildingId) + ") from network");
                        // Cleared only after a fetch succeeds, so a failed fetch keeps the
                        // follow-up load pending.
                        mMapDataRequiresInitialNetworkLoad = false;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    errorCode = PwMapView.ERROR_CODE_NETWORK;
                } catch (NoInternetException e) {
                    e.printStackTrace();
                    errorCode = PwMapView.ERROR_CODE_NO_CONNECTION;
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = PwMapView.ERROR_CODE_MAP_DATA_GENERAL;
                }

                // log an error if necessary
                if (errorCode != -1) {
                    PwLog.w(TAG, PwMapView.ERROR_MESSAGES[errorCode]);
                }

                // store the data if network was able to load fresh data
                if (networkData != null) {
                    if (storageData != null) {
                        // check whether the network or storage data is newer
                        PwLog.d(TAG, "Comparing against existing data");
                        // A result below 1 keeps the stored copy, so equal dates never overwrite
                        // storage. Only a strictly newer network copy is written.
                        if (networkData.compareDateTo(storageData) < 1) {
                            PwLog.d(TAG, "Existing data is most recent data");
                            // don't overwrite previously existing map data in local storage
                            networkData = null;
                        } else {
                            PwLog.d(TAG, "New data is most recent data");
                            newData(context, networkData, storageData);
                        }
                    } else {
                        newData(context, networkData, storageData);
                    }

                    // Returns the network copy when it was newer, otherwise the stored copy.
                    if (networkInitial) {
                        storageData = null;
                    } else if (networkData != null) {
                        PwLog.p(TAG, "returning network data");
                        storageData = networkData;
                    } else {
                        PwLog.p(TAG, "returning storage data");
                    }
                }

                // the initial network load only refreshes storage, it never reports data
                if (networkInitial) {
                    storageData = null;
                }

                // A failed network fetch still returns whatever storage held, including for type
                // 2.
                return storageData;
            }

            private void newData(Context context, PwBuilding networkData, PwBuilding storageData) {
                // Sorted before saving, so the stored copy is already sorted.
                networkData.sort();
                MappingFactory.getMapDataStore().putMapDataInStorage(context, networkData);

                // SVGs are deleted by the URLs of the old floors. A URL the new data still uses
                // loses its cached SVG and must be fetched again.
                if (storageData != null) {
                    DataStore.SVGStore svgStore = MappingFactory.getSvgStore();
                    ArrayList<PwFloor> pwFloorDatas = storageData.getFloors();
                    if (pwFloorDatas != null && pwFloorDatas.isEmpty() == false) {
                        for (PwFloor floor : pwFloorDatas) {
                            ArrayList<PwFloorResource> floorResources = floor.getResources();
                            for (PwFloorResource floorResource : floorResources) {
                                String svgUrl = floorResource.getSvgUrl();
                                boolean result = svgStore.deleteSVGFromStorage(context, svgUrl);
                                if (result) {
                                    PwLog.p(TAG, "Deleted svg for: " + svgUrl);
                                } else {
                                    PwLog.p(TAG, "Could not delete svg for: " + svgUrl);
                                }
                            }
                        }
                    }
                }
                PwLog.d(TAG, "Loaded data is most recent, should overwrite current data.");
            }

        };

        // execute the async task
        mapTask.execute();
    }

    void getPOIDataInBackground(final Context context, final long buildingId, final PwOnPOIDataListener l,
            final int loadType) {
        // define an async task in which to perform the intensive io operations
        final AsyncTask<Void, Void, Object> poiTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPostExecute(Object data) {
                // As with map data, null means failure or a type 3 load; only a failure is
                // reported, as null.
                if (data == null || (data instanceof List) == false) {
                    if (loadType != MappingService.LOAD_TYPE_INITIAL_NETWORK) {
                        l.onSuccess(null);
                    }
                    return;
                }
                l.onSuccess((List<PwPoint>) data);
                // check if POI data needs to be loaded
                if (mPOIDataRequiresInitialNetworkLoad == true) {
                    getPOIDataInBackground(context, buildingId, l, MappingService.LOAD_TYPE_INITIAL_NETWORK);
                }
            }

            @Override
            protected Object doInBackground(Void... params) {
                boolean networkInitial = false;

                if (loadType == MappingService.LOAD_TYPE_INITIAL_NETWORK) {
                    networkInitial = true;
                }

                PwLog.d(TAG, "Loading map poi data by type: " + loadType);

                ArrayList<PwPoint> poiDatas = null;

                int errorCode = -1;
                // load from storage to get most recent data flushed to disk
                if (loadType == MappingService.LOAD_TYPE_ALL || loadType == MappingService.LOAD_TYPE_CACHE) {
                    poiDatas = MappingFactory.getPOIDataStore().getFromStorage(context, buildingId);
                    PwLog.p(TAG, "POI from storage: " + poiDatas);
                }

                // load fresh data from the network
                try {
                    if (loadType == MappingService.LOAD_TYPE_ALL || loadType == MappingService.LOAD_TYPE_NETWORK || networkInitial) {
                        // If this throws, poiDatas keeps the stored list. An empty network list is
                        // returned, but putInStorage does not save it.
                        poiDatas = MappingFactory.getPOIDataStore().getFromNetwork(context, buildingId);
                        MappingFactory.getPOIDataStore().putInStorage(context, poiDatas, buildingId);
                        PwLog.p(TAG, "POI from network: " + poiDatas);
                        mPOIDataRequiresInitialNetworkLoad = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    errorCode = PwMapView.ERROR_CODE_NETWORK;
                } catch (NoInternetException e) {
                    e.printStackTrace();
                    errorCode = PwMapView.ERROR_CODE_NO_CONNECTION;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Other failures use message index 4 here, not 2 as for map data.
                    errorCode = PwMapView.ERROR_CODE_MAP_POI_DATA_GENERAL;
                }

                // log an error if necessary
                if (errorCode != -1) {
                    PwLog.w(TAG, PwMapView.ERROR_MESSAGES[errorCode]);
                } else {
                    PwLog.p(TAG, "poi no error: " + poiDatas);
                }
                if (poiDatas != null) {
                    // Sorted after storing, so the cached JSON keeps network order, and every read
                    // sorts again.
                    Collections.sort(poiDatas);
                }

                if (networkInitial) {
                    poiDatas = null;
                }

                return poiDatas;
            }
        };

        // execute the async task
        poiTask.execute();
    }

    /**
     * Calculates the route from one POI to another for a map.
     *
     * @param context
     *            The context of the calling application, service, etc.
     * @param startPointId
     *            The starting point POI.
     * @param endPointId
     *            The ending point POI.
     * @param isAccessible
     *            Flag for requesting a route that is accessible by those with disabilities.
     * @return An array list of routes.
     * @throws PwException
     *             If the route could not be loaded.
     */
    ArrayList<PwRoute> getRoute(final Context context, final long startPointId, final long endPointId,
            final boolean isAccessible) throws PwException{

        // Fails fast with IllegalArgumentException instead of a PwException with a code.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        ArrayList<PwRoute> routeDataList = null;

        // Only numbers and booleans are inserted, so no JSON escaping is needed. Example:
        // {"startPointId":1,"endPointId":2,"isAccessible":false}.
        final String params = "{\"startPointId\":" + startPointId + ",\"endPointId\":" + endPointId
                + ",\"isAccessible\":" + isAccessible + "}";

        // -1 means success; 0 for IO, 1 for no internet, 5 for any other failure. Each branch
        // assigns it.
        int errorCode;
        try {
            MappingService mappingService = ServerUtilities.getRestService(context, params, Config.BASE_MAPPING_URL,
                    "GET",
                    MappingService.class);
            routeDataList = mappingService
                    .getRoute("?" + ServerUtilities.encodeString(params)).data;
            errorCode = -1;
        } catch (IOException e) {
            if (com.dorvofen.core.Config.DEBUG) {
                e.printStackTrace();
            }
            errorCode = PwMapView.ERROR_CODE_NETWORK;
        } catch (NoInternetException e) {
            if (com.dorvofen.core.Config.DEBUG) {
                e.printStackTrace();
            }
            errorCode = PwMapView.ERROR_CODE_NO_CONNECTION;
        } catch (Exception e) {
            if (com.dorvofen.core.Config.DEBUG) {
                e.printStackTrace();
            }
            errorCode = PwMapView.ERROR_CODE_ROUTE_GENERAL;
        }
        if (errorCode != -1) {
            // Every failure becomes a PwException carrying its code. A successful call may still
            // return null or an empty list.
            throw new PwException(PwMapView.ERROR_MESSAGES[errorCode], errorCode);
        }

        return routeDataList;
    }

    /**
     * Common functionality for evaluating the response of a route request.
     *
     * @param item
     *            Result of the calculation.
     * @param pwRouteCallback
     *            Interface to call with the final result.
     */
    void getRouteCommonPostExecute(Object item, PwRouteCallback pwRouteCallback) {
        // Null maps to code 5 and an empty list to code 6. Any other object type produces no
        // callback at all.
        if (item == null) {
            pwRouteCallback.onFail(PwMapView.ERROR_CODE_ROUTE_GENERAL, PwMapView.ERROR_MESSAGES[PwMapView.ERROR_CODE_ROUTE_GENERAL]);
        } else if (item instanceof PwException) {
            final PwException e = (PwException) item;
            pwRouteCallback.onFail(e.getErrorCode(), PwMapView.ERROR_MESSAGES[e.getErrorCode()]);
        } else if (item instanceof ArrayList<?>) {
            final ArrayList<PwRoute> pwRouteDataList = (ArrayList<PwRoute>) item;
            if (pwRouteDataList.isEmpty()) {
                pwRouteCallback.onFail(PwMapView.ERROR_CODE_ROUTE_NO_DATA, PwMapView.ERROR_MESSAGES[PwMapView.ERROR_CODE_ROUTE_NO_DATA]);
            } else {
                pwRouteCallback.onSuccess(pwRouteDataList);
            }
        }
    }

    /**
     * Same as getRoute, but starts from a point x, y on a floor instead of a POI.
     */
    ArrayList<PwRoute> getRouteFromLocation(final Context context, final float x, final float y, final long floorId,
            final long endPointId, final boolean isAccessible) throws PwException{

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        ArrayList<PwRoute> routeDataList = null;

        // Floats use Java's default formatting. Example: x=12.5f, y=3f, floorId 7, endPointId 9
        // gives {"x":12.5,"y":3.0,"floorId":7,"destinationPOI":9,"isAccessible":true}.
        final String params = "{\"x\":" + x + ",\"y\":" + y + ",\"floorId\":" + floorId + ",\"destinationPOI\":"
                + endPointId + ",\"isAccessible\":" + isAccessible + "}";
        PwLog.p(TAG, "route from location: " + params);
        int errorCode;
        try {
            MappingService mappingService = ServerUtilities.getRestService(context, params, Config.BASE_MAPPING_URL,
                    "GET",
                    MappingService.class);
            routeDataList = mappingService
                    .getRouteFromLocation("?" + ServerUtilities.encodeString(params)).data;
            errorCode = -1;
        } catch (IOException e) {
            if (com.dorvofen.core.Config.DEBUG) {
                e.printStackTrace();
            }
            errorCode = PwMapView.ERROR_CODE_NETWORK;
        } catch (NoInternetException e) {
            if (com.dorvofen.core.Config.DEBUG) {
                e.printStackTrace();
            }
            errorCode = PwMapView.ERROR_CODE_NO_CONNECTION;
        } catch (Exception e) {
            if (com.dorvofen.core.Config.DEBUG) {
                e.printStackTrace();
            }
            errorCode = PwMapView.ERROR_CODE_ROUTE_GENERAL;
        }
        if (errorCode != -1) {
            throw new PwException(PwMapView.ERROR_MESSAGES[errorCode], errorCode);
        }

        return routeDataList;
    }
}
