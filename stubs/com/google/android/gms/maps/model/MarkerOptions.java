package com.google.android.gms.maps.model;

/**
 * Stand-in for the Play services marker options: a position and a title.
 */
public final class MarkerOptions {
    LatLng mPosition;
    String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }
}
