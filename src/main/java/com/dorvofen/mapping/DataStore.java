package com.dorvofen.mapping;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.exceptions.NoInternetException;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.mapping.model.PwBuilding;
import com.dorvofen.mapping.model.PwPoint;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Abstract class which contains static subclasses and interfaces for the modules data persistence layer. Methods in the
 * interfaces contain an android.content.Context reference.
 *
 */
abstract class DataStore {

    /**
     * Interface for performing actions against the mapping data store.
     *
     * @see DataStore.MapDataStoreImp
     */
    interface MapDataStore {

        /**
         * Fetches PwBuilding from the network that has been assigned the given identifier.
         *
         * @param context
         *            An android.content.Context from a service or application.
         * @param buildingId
         *            The identifier for the PwBuilding.
         * @return A PwBuilding that is assigned the given identifier.
         * @throws IOException
         *             If an error occurs during the communication of information.
         * @throws NoInternetException
         *             If the device does not have access to internet connection.
         * @throws EncryptionException
         *             If there was an error encrypting the request.
         * @throws RetrofitError
         *             If there was an error in making a request.
         */
        PwBuilding getMapDataFromNetwork(Context context, long buildingId)
                throws IOException, NoInternetException, EncryptionException, RetrofitError;

        /**
         * Fetches PwBuilding from storage that has been assigned the given identifier.
         *
         * @param context
         *            An android.content.Context from a service or application.
         * @param buildingId
         *            The identifier for the PwBuilding.
         * @return A PwBuilding that is assigned the given identifier.
         */
        PwBuilding getMapDataFromStorage(Context context, long buildingId);

        /**
         * Serializes the building with Gson under its own id, replacing any earlier copy of that
         * building.
         */
        void putMapDataInStorage(Context context, PwBuilding pwBuildingData);

        /**
         * Deletes an existing PwBuilding from storage that has been assigned the given identifier.
         *
         * @param context
         *            An android.content.Context from a service or application.
         * @param buildingId
         *            The identifier for the PwBuilding.
         */
        void deleteFromStorage(Context context, long buildingId);

    }

    /**
     * Concrete implementation of the MapDataStore interface.
     *
     * @see DataStore.MapDataStore
     */
    static class MapDataStoreImp implements MapDataStore {
        /**
         * The prefix for the shared preferences name.
         */
        private static final String SHARED_PREFERENCES_NAME_PREFIX = "MapData##";

        @Override
        public PwBuilding getMapDataFromNetwork(Context context, long buildingId)
                throws IOException, NoInternetException, EncryptionException, RetrofitError {
            MappingService mappingService;
            // Asserts only run when assertions are enabled. Without them, a null service fails on
            // the next line with a NullPointerException.
            mappingService = ServerUtilities.getRestService(context, "", Config.BASE_MAPPING_URL,
                    "GET", MappingService.class);
            assert mappingService != null;
            return mappingService.getMapData(buildingId);
        }

        @Override
        public PwBuilding getMapDataFromStorage(Context context, long buildingId) {
            // load the Pw Building data from storage
            // map id is stored as the key, serialized PwBuilding as the value
            SharedPreferences shared;
            String mapId;
            mapId = String.valueOf(buildingId);
            // Each building gets its own preferences file, named by the prefix plus the id, and
            // the id is also the key. Example: building 42 uses file "MapData##42" and key "42".
            shared = com.dorvofen.core.internal.Utils.getSharedPreferences(context,
                    SHARED_PREFERENCES_NAME_PREFIX + mapId);
            // A null return means nothing is cached for this building.
            return ((shared.contains(mapId) == true)
                    ? (new Gson().fromJson(shared.getString(mapId, ""), PwBuilding.class))
                    : (null));
        }

        @Override
        public void putMapDataInStorage(Context context, PwBuilding pwBuildingData) {
            // store the given map data in prefs
            assert context != null;
            assert pwBuildingData != null;
            String mapId = String.valueOf(pwBuildingData.getId());
            SharedPreferences sharedPreferences = com.dorvofen.core.internal.Utils.getSharedPreferences(context,
                    SHARED_PREFERENCES_NAME_PREFIX + mapId);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(mapId, new Gson().toJson(pwBuildingData));
            // commit writes synchronously before returning, so a read that follows sees the new
            // value. This runs on the background thread of the load task.
            editor.commit();
        }

        @Override
        public void deleteFromStorage(Context context, long buildingId) {
            // prefs file is named after the map id
            String mapId;
            SharedPreferences sharedPreferences;
            mapId = String.valueOf(buildingId);
            sharedPreferences = com.dorvofen.core.internal.Utils.getSharedPreferences(context,
                    SHARED_PREFERENCES_NAME_PREFIX + mapId);
            // clear removes every key in this building's file. That only affects this building
            // because the file name carries the id.
            sharedPreferences.edit().clear().commit();
        }
    }

    /**
     * Interface for performing actions against the SVG data store.
     *
     * @see DataStore.SVGStoreImp
     */
    interface SVGStore {

        /**
         * Fetches an SVG string from storage with the given url.
         *
         * @param context
         *            An android.content.Context from a service or application
         * @param url
         *            The url which identifies the SVG string
         * @return An svg in the form of a string
         * @throws IOException
         *             If the file does not exist or cannot be read
         */
        String getSVGFromStorage(Context context, String url) throws IOException;

        /**
         * Writes an SVG file to storage.
         *
         * @param context
         *            An android.content.Context from a service or application
         * @param url
         *            The url which identifies the SVG string
         * @param svgStr
         *            as an SVG in the form of a string
         */
        void writeSVGToStorage(Context context, String url, String svgStr);

        /**
         * Deletes an SVG file from storage.
         * 
         * @param context
         *            An android.content.Context from a service or application
         * @param url
         *            The url which identifies the SVG file
         * @return The result of <code>Context.deleteFile</code>
         */
        boolean deleteSVGFromStorage(Context context, String url);

    }

    /**
     * Implementation for interacting with svg data.
     *
     */
    static class SVGStoreImp implements SVGStore {

        /**
         * Reads the SVG cached for url and joins its lines back into one string.
         */
        @Override
        public String getSVGFromStorage(Context context, String url) throws IOException {
            BufferedReader inputReader;
            FileInputStream fis;
            String hashedUrl;
            String inputString;
            StringBuilder stringBuffer;
            assert context != null;
            assert url != null;
            hashedUrl = getHashedUrl(url);
            // Throws FileNotFoundException, an IOException, when no SVG has been cached for this
            // url.
            fis = context.openFileInput(hashedUrl);
            // Uses the default charset, the same one getBytes uses when writing.
            inputReader = new BufferedReader(new InputStreamReader(fis));
            stringBuffer = new StringBuilder();
            // readLine drops line terminators, so lines are rejoined with "\n" and no trailing
            // newline. Example: "a\r\nb\n" reads back as "a\nb".
            boolean firstPass = true;
            try {
                while ((inputString = inputReader.readLine()) != null) {
                    if (firstPass == false) {
                        stringBuffer.append("\n");
                    } else {
                        firstPass = false;
                    }
                    stringBuffer.append(inputString);
                }
            } finally {
                inputReader.close();
            }
            return stringBuffer.toString();
        }

        @Override
        public void writeSVGToStorage(Context context, String url, String svgStr) {
            assert context != null;
            assert url != null;
            assert svgStr != null;
            FileOutputStream fos;
            String hashedUrl = getHashedUrl(url);
            // Failures are swallowed, and printed only in debug builds, so callers get no signal
            // that the SVG was not cached.
            try {
                // MODE_PRIVATE truncates and replaces any file already stored for this url.
                fos = context.openFileOutput(hashedUrl, Context.MODE_PRIVATE);
                try {
                    fos.write(svgStr.getBytes());
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                if (com.dorvofen.core.Config.DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean deleteSVGFromStorage(Context context, String url) {
            // Returns false when no file existed for this url.
            return context.deleteFile(getHashedUrl(url));
        }

        /**
         * @param url
         *            The url to be hashed.
         * @return A string of the hashed url.
         */
        public static String getHashedUrl(String url) {
            assert url != null;
            // The file name is only url.hashCode(), so URLs with equal hash codes share one file.
            // String.hashCode is fixed by the Java API, so the names stay stable across launches.
            // The name may be negative, e.g. "-1234".
            return String.valueOf(url.hashCode());
        }
    }

    /**
     * Network fetch and local cache for the POI list of one building.
     */
    interface POIDataStore {

        /**
         * Fetches a list of POIs give the identifier of a PwBuilding.
         *
         * @param context
         *            An android.content.Context from a service or application.
         * @param buildingId
         *            The identifier for map in which the POIs reside.
         * @return A List of POIs
         */
        ArrayList<PwPoint> getFromNetwork(Context context, long buildingId)
                throws IOException, NoInternetException, EncryptionException, RetrofitError;

        /**
         * Fetches POIs from storage given the identifier of the PwBuilding holding them.
         *
         *
         * @param context
         *            An android.content.Context from a service or application
         * @param buildingId
         *            The identifier for the map
         * @return A List of POIs, or null if none are stored
         */
        ArrayList<PwPoint> getFromStorage(Context context, long buildingId);

        /**
         * Stores a list of POIs in storage and maps them to the given building identifier.
         *
         *
         * @param context
         *            An android.content.Context from a service or application.
         * @param pois
         *            The list of POIs to store to disk.
         * @param buildingId
         *            The identifier for the PwBuilding associated with the POIs.
         */
        void putInStorage(Context context, List<PwPoint> pois, long buildingId);

        /**
         * Delete POIs from storage for the given building identifier
         *
         * @param context
         *            An android.content.Context from a service or application.
         * @param buildingId
         *            The identifier for the PwBuilding associated with the POIs.
         * @return A boolean representing the state of cached data for the PwBuilding after the deletion.
         */
        boolean deleteFromStorage(Context context, long buildingId);
    }

    /**
     * Uses a different prefix from map data, so the POIs and map of one building live in separate
     * preferences files.
     */
    static class POIDataStoreImp implements POIDataStore {

        private static final String TAG = "POIDataStoreImp";

        /**
         * The prefix for the shared preferences name.
         */
        private static final String SHARED_PREFERENCES_NAME_PREFIX = "MapPOIs##";

        @Override
        public ArrayList<PwPoint> getFromNetwork(Context context, long buildingId)
                throws IOException, NoInternetException, EncryptionException, RetrofitError {
            assert context != null;
            MappingService mappingService;
            mappingService = ServerUtilities.getRestService(context, "", Config.BASE_MAPPING_URL,
                    "GET", MappingService.class);
            return mappingService.getMapPOIs(buildingId, "").data;
        }

        @Override
        public ArrayList<PwPoint> getFromStorage(Context context, long buildingId) {
            assert context != null;
            SharedPreferences sharedPreferences;
            String mapId;
            mapId = String.valueOf(buildingId);
            sharedPreferences = com.dorvofen.core.internal.Utils.getSharedPreferences(context,
                    SHARED_PREFERENCES_NAME_PREFIX + mapId);
            // A missing key and an empty string both give null, so null always means nothing is
            // cached.
            if (sharedPreferences.contains(mapId) == false) {
                return null;
            }
            String serializedPwPoint = sharedPreferences.getString(mapId, "");
            if (serializedPwPoint.isEmpty() == true) {
                return null;
            }
            // The TypeToken keeps the element type, so Gson builds PwPoint objects rather than
            // generic maps.
            return new Gson().fromJson(serializedPwPoint,
                    new TypeToken<ArrayList<PwPoint>>() {
                    }.getType());
        }

        @Override
        public void putInStorage(Context context, List<PwPoint> pois, long buildingId) {
            assert context != null;
            // Null or empty lists are never written, so an empty result leaves any earlier cached
            // list in place.
            if (pois == null || pois.size() == 0) {
                return;
            }
            String mapId = String.valueOf(buildingId);
            SharedPreferences sharedPreferences = com.dorvofen.core.internal.Utils.getSharedPreferences(context,
                    SHARED_PREFERENCES_NAME_PREFIX + mapId);
            String serializedPois = new Gson().toJson(pois,
                    new TypeToken<ArrayList<PwPoint>>() {
                    }.getType());
            sharedPreferences.edit().putString(mapId, serializedPois).commit();
            // These checks only run when assertions are enabled.
            assert sharedPreferences.contains(mapId);
            assert (sharedPreferences.contains(mapId)) && (serializedPois.equals(sharedPreferences.getString(mapId, "")));
        }

        @Override
        public boolean deleteFromStorage(Context context, long buildingId) {
            assert context != null;
            String mapId = String.valueOf(buildingId);
            SharedPreferences sp = com.dorvofen.core.internal.Utils.getSharedPreferences(context,
                    SHARED_PREFERENCES_NAME_PREFIX + mapId);
            // Removes only this building's key. The return value is true when nothing remains
            // cached for the building.
            sp.edit().remove(mapId).commit();
            return !sp.contains(mapId);
        }
    }
}
