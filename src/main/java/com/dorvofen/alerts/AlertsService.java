/*
 * Retrofit interface whose methods block until the reply arrives. One reads an app's subscription
 * groups by app id into a model; the other posts the chosen subscriptions and returns the raw
 * Response.
 */
package com.dorvofen.alerts;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Subscription groups: listed from the app's alerts files (S3_URL), saved on the alerts server (BASE_URL).
 */
interface AlertsService {

    @GET("/{appId}/config/subscriptions.json")
    SubscriptionsGetModel getSubscriptionGroups(@Path("appId") String appId);

    @POST("/subscriptions")
    Response postSubscriptions(@Body SubscriptionsPostModel subscriptions);
}
