package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/**
 * Stand-in for the Play services maps initializer: nothing to set up.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * Does nothing and never throws here, unlike the real one when Play services are missing.
     */
    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
    }
}
