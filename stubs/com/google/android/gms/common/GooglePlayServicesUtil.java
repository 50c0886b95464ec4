package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Play services availability check: the stand-in services are always there.
 */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here, whatever the device, unlike the real check, which looks for
        // installed Play services.
        return ConnectionResult.SUCCESS;
    }
}
