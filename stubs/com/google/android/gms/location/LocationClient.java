package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for the Play services location client: hands on to the platform LocationManager.
 * connect() reports onConnected (or onConnectionFailed when the platform has no location service)
 * on the main thread, as the real client does.
 */
public class LocationClient implements GooglePlayServicesClient {

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationManager mLocationManager;
    private boolean mConnectRequested;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mContext = context.getApplicationContext();
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    @Override
    public void connect() {
        mConnectRequested = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnectRequested || mLocationManager != null) {
                    return;
                }
                LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                if (manager == null) {
                    if (mFailedListener != null) {
                        mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                    }
                    return;
                }
                mLocationManager = manager;
                if (mCallbacks != null) {
                    mCallbacks.onConnected(null);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        mConnectRequested = false;
        mLocationManager = null;
    }

    @Override
    public boolean isConnected() {
        return mLocationManager != null;
    }

    /**
     * The newest last known fix of the platform providers, or null when there is none or the client
     * is not connected.
     */
    public Location getLastLocation() {
        LocationManager manager = mLocationManager;
        // Not being connected gives null here, whereas the real client throws
        // IllegalStateException.
        if (manager == null) {
            return null;
        }
        Location best = null;
        // The newest fix of the enabled platform providers is picked here, whereas the real client
        // asks the fused location provider.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return best;
    }
}
