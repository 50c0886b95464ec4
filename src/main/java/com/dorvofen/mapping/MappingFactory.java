package com.dorvofen.mapping;

/**
 * Factory for instantiating concrete implementations of DataStores used by the module.
 *
 */
final class MappingFactory {

    /** The concrete DataStore for handling stored SVGs. */
    private static DataStore.SVGStore mSvgStore;

    /** The concrete DataStore for handling stored maps. */
    private static DataStore.MapDataStore mMapDataStore;

    /** The concrete DataStore for handling stored POIs. */
    private static DataStore.POIDataStore mPOIDataStore;

    /**
     * @return The module's concrete {@link DataStore.SVGStore}
     */
    public static DataStore.SVGStore getSvgStore() {
        // Created on first use. A store passed to the setter is kept until it is replaced.
        if (mSvgStore == null) {
            mSvgStore = new DataStore.SVGStoreImp();
        }
        return mSvgStore;
    }

    /**
     * @param svgStore
     *            The DataStore to use for handling stored SVGs.
     */
    public static void setSvgStore(DataStore.SVGStore svgStore) {
        // Passing null makes the next get create the default implementation again.
        mSvgStore = svgStore;
    }

    /**
     * @return The module's concrete {@link DataStore.MapDataStore}
     */
    public static DataStore.MapDataStore getMapDataStore() {
        if (mMapDataStore == null) {
            mMapDataStore = new DataStore.MapDataStoreImp();
        }
        return mMapDataStore;
    }

    /**
     * @param mapDataStore
     *            The DataStore to use for handling stored maps.
     */
    public static void setMapDataStore(DataStore.MapDataStore mapDataStore) {
        mMapDataStore = mapDataStore;
    }

    /**
     * Same lazy pattern as the other stores; the default is POIDataStoreImp.
     */
    public static DataStore.POIDataStore getPOIDataStore() {
        if (mPOIDataStore == null) {
            mPOIDataStore = new DataStore.POIDataStoreImp();
        }
        return mPOIDataStore;
    }

    public static void setPOIDataStore(DataStore.POIDataStore poiDataStore) {
        mPOIDataStore = poiDataStore;
    }
}
