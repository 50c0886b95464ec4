/*
 * Declares the Retrofit REST endpoints for a building, its points and routes. Each method returns
 * the parsed body directly, so a call blocks the thread that makes it.
 */
package com.dorvofen.mapping;

import com.dorvofen.core.model.Data;
import com.dorvofen.mapping.model.PwBuilding;
import com.dorvofen.mapping.model.PwPoint;
import com.dorvofen.mapping.model.PwRoute;

import java.util.ArrayList;

import retrofit.http.EncodedPath;
import retrofit.http.GET;
import retrofit.http.Path;

interface MappingService {

    /**
     * Load-type codes; PwMappingModule's shorter overloads pass LOAD_TYPE_ALL.
     */
    int LOAD_TYPE_ALL = 0;
    int LOAD_TYPE_CACHE = 1;
    int LOAD_TYPE_NETWORK = 2;
    int LOAD_TYPE_INITIAL_NETWORK = 3;

    @GET("/buildings/{object_id}")
    public PwBuilding getMapData(@Path("object_id") long buildingId);

    @GET("/buildings/{buildingId}/points{params}")
    public Data<ArrayList<PwPoint>> getMapPOIs(@Path("buildingId") long buildingId, @EncodedPath("params") String params);

    @GET("/routes{params}")
    public Data<ArrayList<PwRoute>> getRoute(@EncodedPath("params") String params);

    @GET("/routes/getFromLocation{params}")
    public Data<ArrayList<PwRoute>> getRouteFromLocation(@EncodedPath("params") String params);
}
