package com.dorvofen.bluedot;

import retrofit.http.EncodedPath;
import retrofit.http.GET;

/**
 * API specification for the blue dot coordinates service.
 */
interface BlueDotService {
    /**
     * The value goes in unescaped right after "/coordinates". Callers therefore pass a leading "?"
     * and an already encoded string, which turns it into the query.
     */
    @GET("/coordinates{body}")
    BlueDot getBlueDotData(@EncodedPath("body") String body);
}
