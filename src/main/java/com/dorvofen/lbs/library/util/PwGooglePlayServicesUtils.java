/*
 * Helpers for checking that Google Play services are available on the device. A Connection wraps
 * an activity: it answers whether the services are present and logs failed client connections.
 */
package com.dorvofen.lbs.library.util;

import android.app.Activity;

import com.dorvofen.core.PwLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Checks for Google Play services before a location client is made.
 */
public final class PwGooglePlayServicesUtils {
    private static final String TAG = PwGooglePlayServicesUtils.class.getSimpleName();

    private PwGooglePlayServicesUtils() {
    }

    /**
     * Tells whether Play services are there for an activity and logs a failed connection.
     */
    public static class Connection implements GooglePlayServicesClient.OnConnectionFailedListener {
        /**
         * The activity is used as the Context for the availability check.
         */
        private final Activity mActivity;

        public Connection(Activity activity) {
            mActivity = activity;
        }

        public boolean servicesConnected() {
            // Any result other than SUCCESS gives false, for example services that are missing,
            // disabled or need an update.
            return GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS;
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Only the error code is logged. No resolution is started, and the caller is not told.
            PwLog.w(TAG, "Location client connection failed: " + result.getErrorCode());
        }
    }
}
