/*
 * External-map module, holding a title and a latitude and longitude. It can draw that place on a
 * Google map.
 */
package com.dorvofen.lbs.library.model.cme.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class PwExternalMap extends PwModule {

    private static final String META_DATA_MAPS_API_KEY = "com.google.android.maps.v2.API_KEY";
    /**
     * The zoom level passed to CameraUpdateFactory.newLatLngZoom.
     */
    private static final float ZOOM = 15f;

    private String title;
    private double latitude;
    private double longitude;

    public String getTitle() {
        return title;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Marks the place on the map and centres it there. The maps key must be in the manifest's
     * meta-data: without meta-data this throws a NullPointerException, and with an empty key the
     * map is left as it is.
     */
    public static void buildGoogleMap(Context context, GoogleMap googleMap, String title, double latitude,
            double longitude) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException if this package cannot be found, and the exception is
        // passed on to the caller.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        if (!TextUtils.isEmpty(info.metaData.getString(META_DATA_MAPS_API_KEY))) {
            LatLng position = new LatLng(latitude, longitude);
            googleMap.addMarker(new MarkerOptions().position(position).title(title));
            // moveCamera jumps to the place without animating.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM));
        }
    }
}
