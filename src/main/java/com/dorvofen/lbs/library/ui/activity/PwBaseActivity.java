/*
 * Gives its subclasses a shared location client and core session tracking. The location client is
 * created only when the Play services check passes. It connects in onStart and disconnects in
 * onStop. Once connected, it is registered with the core module, and it is unregistered on
 * disconnect and again on stop. Each start and stop also opens and closes the core session for
 * this activity.
 */
package com.dorvofen.lbs.library.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.lbs.library.util.PwGooglePlayServicesUtils;

public class PwBaseActivity extends ActionBarActivity implements GooglePlayServicesClient.ConnectionCallbacks {

    private LocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PwGooglePlayServicesUtils.Connection connection = new PwGooglePlayServicesUtils.Connection(this);

        // Used to track users location
        if (connection.servicesConnected()) {
            // The connection helper also serves as the connection-failed listener; without
            // services this field stays null and the lifecycle methods skip it.
            mLocationClient = new LocationClient(this, this, connection);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mLocationClient != null) {
            mLocationClient.connect();
        }

        PwCoreSession.getInstance().activityStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mLocationClient != null) {
            mLocationClient.disconnect();
            // Unregistered here as well as in onDisconnected, on every stop.
            PwCoreModule.getInstance().unregisterLocationClient(mLocationClient);
        }

        PwCoreSession.getInstance().activityStopSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mLocationClient = null;
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        PwCoreModule.getInstance().registerLocationClient(mLocationClient);
    }

    @Override
    public void onDisconnected() {
        PwCoreModule.getInstance().unregisterLocationClient(mLocationClient);
    }
}
