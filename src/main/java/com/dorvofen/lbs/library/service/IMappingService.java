package com.dorvofen.lbs.library.service;

import com.dorvofen.core.model.Data;
import com.dorvofen.mapping.model.PwVenue;

import java.util.List;

import retrofit.http.EncodedPath;
import retrofit.http.GET;

/**
 * 
 * Interface used by Retrofit for getting active venues
 *
 */
public interface IMappingService {

    /**
     * Params are inserted unencoded: callers supply the leading "?" and an already-encoded query.
     */
    @GET("/venues{params}")
    public Data<List<PwVenue>> getVenues(@EncodedPath("params") String encodedParams);
    
}
