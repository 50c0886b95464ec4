/*
 * One Otto event bus shared by all callers. Otto buses made with new Bus() accept posts and
 * registrations on the main thread only.
 */
package com.dorvofen.lbs.library.provider;

import com.squareup.otto.Bus;

/**
 * Holds the one event bus of the app.
 */
public final class BusProvider {
    /**
     * Created when the class is first loaded, so every getInstance call returns this same object.
     */
    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
