/*
 * Process-wide holder of the session and of the location clients that screens register. The
 * copy-on-write list lets readers iterate while other threads add or remove, without locking.
 */
package com.dorvofen.core;

import com.google.android.gms.location.LocationClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The core's own entry point: the session, and the connected location clients the screens register
 * (read by LocationConnector for the best location).
 */
public final class PwCoreModule {

    private static final PwCoreModule INSTANCE = new PwCoreModule();

    private final List<LocationClient> mLocationClients = new CopyOnWriteArrayList<LocationClient>();

    private PwCoreModule() {
    }

    public static PwCoreModule getInstance() {
        return INSTANCE;
    }

    public PwCoreSession getCoreSession() {
        return PwCoreSession.getInstance();
    }

    public void registerLocationClient(LocationClient client) {
        // Null clients are ignored, and the contains check keeps each client in the list only
        // once.
        if (client != null && !mLocationClients.contains(client)) {
            mLocationClients.add(client);
        }
    }

    public void unregisterLocationClient(LocationClient client) {
        mLocationClients.remove(client);
    }

    /**
     * Returns the live list rather than a copy. An iterator over it sees the contents as they were
     * when iteration began.
     */
    public List<LocationClient> getLocationClients() {
        return mLocationClients;
    }
}
