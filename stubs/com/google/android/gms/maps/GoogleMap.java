package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services map: renders nothing; keeps the markers added (getMarkers lets
 * tests see them) and ignores camera moves.
 */
public final class GoogleMap {
    private final List<Marker> mMarkers = new ArrayList<>();

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Does nothing here, whereas the real map moves its camera.
     */
    public void moveCamera(CameraUpdate update) {
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }
}
