package com.google.android.gms.maps.model;

/**
 * Stand-in for a Play services map marker.
 */
public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;

    /**
     * Play services builds markers only through GoogleMap.addMarker; this stub takes options
     * directly, and its position and title never change.
     */
    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
