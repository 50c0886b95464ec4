/*
 * Declares one Retrofit endpoint that posts a device payload and blocks until the parsed reply
 * arrives.
 */
package com.dorvofen.mapping;

import com.dorvofen.mapping.model.MarsPayload;
import com.dorvofen.mapping.model.MarsSuccessResponse;

import retrofit.http.Body;
import retrofit.http.POST;

interface MarsService {

  @POST("/client")
  MarsSuccessResponse registerDeviceInfo(@Body MarsPayload payload);
}
