/*
 * Robolectric tests of the blue dot: the device's Wi-Fi MAC is registered through CoreService and
 * its hash kept in preferences, then a PwBlueDotLayer on a map of building 101 receives a dot for
 * that hash from StandInServer and draws it centred. A second test maps a fixed GPS location onto
 * the entry level's map coordinates. Graphics run in native mode so the drawn frame's pixels can
 * be read back.
 */
package com.dorvofen.bluedot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dorvofen.core.internal.CoreService;
import com.dorvofen.mapping.Mapping;
import com.dorvofen.mapping.PwMapView;
import com.dorvofen.mapping.PwMappingModule;
import com.dorvofen.mapping.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInServer;

/** Job 8: registering the device with MARS through the core service, then the blue dot from the location server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlueDotTest {

    @Test
    public void registersTheDeviceAndShowsTheBlueDotCentred() {
        Context context = Support.start();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Set in upper case while the hash below is of the lower-case form, so the address is
        // expected to be normalised before hashing.
        shadowOf(info).setMacAddress("AA:BB:CC:00:11:22");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        PwMappingModule.getInstance().prepareLocationBasedServices(context, "guid-north");
        // Modules other tests installed in this process may start their own services first.
        Intent intent;
        // Skips queued service starts until the one for CoreService.
        do {
            intent = shadowOf((android.app.Application) context).getNextStartedService();
        } while (!CoreService.class.getName().equals(intent.getComponent().getClassName()));
        // Running the service performs the registration whose result, the hashed MAC, is then
        // awaited in preferences.
        Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
        String hash = StandInServer.hashMac("aa:bb:cc:00:11:22");
        Support.await(() -> hash.equals(new Mapping().getHashedMacAddressFromSharedPreferences(context)));
        assertTrue(PwMappingModule.getInstance().isHashedMacAddressAvailable(context));

        // Floor 1011 given here is what the layer's latest dot is checked against.
        StandInServer.setBlueDot(hash, "guid-north", 700, 500, 1011);
        PwMapView map = Support.mapView(Support.building(context, 101));
        PwBlueDotLayer layer = new PwBlueDotLayer();
        final boolean[] available = new boolean[1];
        // The listener only sets a flag; both it and the stored dot are awaited, as the dot
        // arrives asynchronously.
        layer.setBlueDotListener(() -> available[0] = true);
        map.addLayer(layer);
        Support.await(() -> available[0] && layer.getLatestMSEBlueDot() != null);
        assertEquals(1011, layer.getLatestMSEBlueDot().getFloorId());

        layer.enableCentering(true);
        // The first draw's result is discarded; only the frame drawn after it, with centering
        // enabled, is checked.
        Support.draw(map);
        Bitmap shot = Support.draw(map);
        assertEquals(2, map.getCurrentZoomLevel());
        // The pixel at 250, 200 is expected to carry the dot's colour, the check that the dot is
        // drawn centred.
        assertEquals(0xff47bfff, shot.getPixel(250, 200));
    }

    /** A platform fix at the entrance's GPS reference lands on the entry level's reference map point. */
    @Test
    public void theReferenceLocationMapsToItsReferencePoint() {
        Location fix = new Location("gps");
        fix.setLatitude(33.773681640625);
        fix.setLongitude(-84.32725524902344);
        BlueDot dot = new BlueDot(fix.getTime());
        // Floor 1 is the entry level; the 0.01 tolerance absorbs float rounding in the conversion.
        dot.setCoordinates(fix, 1);
        assertEquals(47.1f, dot.x, 0.01f);
        assertEquals(99.9f, dot.y, 0.01f);
    }
}
