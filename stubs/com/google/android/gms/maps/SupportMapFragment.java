/*
 * The Play services fragment passes its lifecycle calls on to its map view; this one passes none.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Play services map fragment: shows an empty {@link MapView}.
 */
public class SupportMapFragment extends Fragment {
    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(inflater.getContext(), null);
        return mMapView;
    }

    public GoogleMap getMap() {
        return mMapView == null ? null : mMapView.getMap();
    }
}
