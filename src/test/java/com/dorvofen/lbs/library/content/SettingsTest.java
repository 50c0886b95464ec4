/*
 * Checks that the distance-units list preference on the settings screen starts at Miles. It also
 * checks that picking the second choice in its dialog stores "1" under the same key in the default
 * shared preferences and shows Kilometers, and Screens.closeAll ends each opened screen after the
 * test.
 */
package com.dorvofen.lbs.library.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.dorvofen.lbs.library.screens.Screens;
import com.dorvofen.lbs.venue.ui.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @SuppressWarnings("deprecation")
    @Test
    public void distanceUnitsChosenAndSaved() {
        StandInServer.start();
        SettingsActivity activity = Screens.open(SettingsActivity.class, null);
        ListPreference units = (ListPreference) activity.findPreference("lbs_pref_key_distance_units");
        assertEquals("Miles", units.getEntry());

        // Clicks row 0 of the preference list, which must be the units preference; idling the
        // looper lets its choice dialog show before ShadowDialog.getLatestDialog reads it.
        activity.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Position 1 is the second entry, and both the stored value "1" and the entry "Kilometers"
        // checked below follow from that choice.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("lbs_pref_key_distance_units", null));
        assertEquals("Kilometers", units.getEntry());
    }
}
