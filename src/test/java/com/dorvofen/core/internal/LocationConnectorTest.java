/*
 * Checks how LocationConnector.getBestLocation picks from the last known fixes of the enabled
 * providers. Robolectric's LocationManager shadow sets which providers are on and what each last
 * knew. The listener stores its result in mReceived, and the assertions read it straight after
 * each call, which relies on the listener being called before getBestLocation returns.
 */
package com.dorvofen.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dorvofen.core.PwCoreModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationConnectorTest {

    private Location mReceived;

    @Test
    public void bestLocationIsTheNewestFixOfTheEnabledProvidersOrNull() {
        // clients left registered by other tests' activities
        PwCoreModule.getInstance().getLocationClients().clear();
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Seeded with a non-null value so the null check below proves the listener was called with
        // null, not merely left untouched.
        mReceived = new Location("none");
        LocationConnector.getBestLocation(context, listener());
        assertNull(mReceived);

        // The GPS fix at time 2000 is newer than the network fix at 1000, so GPS wins while both
        // providers are enabled.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 2000));
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1000));
        LocationConnector.getBestLocation(context, listener());
        assertEquals(LocationManager.GPS_PROVIDER, mReceived.getProvider());

        // Disabling GPS drops its fix from the choice even though it is newer, leaving the network
        // fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LocationConnector.getBestLocation(context, listener());
        assertEquals(LocationManager.NETWORK_PROVIDER, mReceived.getProvider());
    }

    private LocationConnector.OnLocationReceivedListener listener() {
        return new LocationConnector.OnLocationReceivedListener() {
            @Override
            public void onLocationReceived(Location location) {
                mReceived = location;
            }
        };
    }

    /**
     * All fixes share coordinates, so only provider and time tell them apart.
     */
    private static Location fix(String provider, long time) {
        Location location = new Location(provider);
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        location.setTime(time);
        return location;
    }
}
