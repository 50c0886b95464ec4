/*
 * Collects candidate fixes, first from each connected location client that PwCoreModule holds and
 * then from every enabled platform provider, and keeps the one with the latest time. Disconnected
 * clients, and providers this app may not read, are skipped instead of failing the whole lookup.
 * The result goes to the listener synchronously, so no request or callback is left pending.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dorvofen.core.PwCoreModule;
import com.google.android.gms.location.LocationClient;

/**
 * Finds the best location the device knows: the newest fix of the connected location clients
 * registered with PwCoreModule and of the platform's enabled providers.
 */
public final class LocationConnector {

    private LocationConnector() {
    }

    public interface OnLocationReceivedListener {
        /**
         * @param location the newest fix, or null when there is none.
         */
        void onLocationReceived(Location location);
    }

    /**
     * Calls the listener at once, on the calling thread.
     */
    public static void getBestLocation(Context context, OnLocationReceivedListener listener) {
        Location best = null;
        for (LocationClient client : PwCoreModule.getInstance().getLocationClients()) {
            if (client.isConnected()) {
                // Clients are read first and newer keeps the earlier fix on a tie, so a client fix
                // beats a provider fix that has the same time.
                best = newer(best, client.getLastLocation());
            }
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                try {
                    // Each provider is read separately, so a SecurityException on one does not
                    // lose the fixes from the others.
                    best = newer(best, manager.getLastKnownLocation(provider));
                } catch (SecurityException e) {
                    // no permission for this provider
                }
            }
        }
        listener.onLocationReceived(best);
    }

    private static Location newer(Location a, Location b) {
        if (a == null) {
            return b;
        }
        // Only a strictly later time wins: with a and b both at 1000 ms, a stays. A null b never
        // replaces a.
        return (b != null && b.getTime() > a.getTime()) ? b : a;
    }
}
