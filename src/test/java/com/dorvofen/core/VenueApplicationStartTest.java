/*
 * Robolectric test that starting VenueApplication registers the keys from its resources with
 * PwCoreSession and initialises its modules, each leaving its name in the MODULE_VERSIONS
 * preferences for the next start.
 */
package com.dorvofen.core;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.dorvofen.core.internal.Utils;
import com.dorvofen.lbs.venue.VenueApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VenueApplicationStartTest {

    @Test
    public void applicationInstallsTheModulesAndRegistersTheKeysOfItsResources() {
        // Robolectric creates the manifest's application and runs its onCreate before the test, so
        // the start has already happened here.
        VenueApplication app = (VenueApplication) RuntimeEnvironment.getApplication();
        PwCoreSession session = PwCoreSession.getInstance();

        assertEquals("demo-venue-app", session.getApplicationId());
        assertEquals("demo-access-key", session.getSessionData().getAppAccessKey());
        assertEquals("demo-signature-key", session.getSignatureKey());
        assertEquals("demo-encryption-key", session.getEncryptionKey());
        // each installed module was initialized once, and its version kept for the next start
        SharedPreferences versions = Utils.getSharedPreferences(app, "com.dorvofen.core.MODULE_VERSIONS");
        for (String module : new String[] {"MaaSMapping", "MaaSAlerts", "MaaSCME", "MaaSAnalytics"}) {
            // The module name as the assertion message tells which module left no version behind.
            assertEquals(module, true, versions.contains(module));
        }
    }
}
