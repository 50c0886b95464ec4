/*
 * Preference screen built from an XML resource.
 */
package com.dorvofen.lbs.library.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dorvofen.lbs.library.R;

/**
 * The app's settings (distance units) from R.xml.lbs_pref_legacy, saved in the default shared
 * preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * addPreferencesFromResource is deprecated on PreferenceActivity, and this suppresses the
     * warning for that call.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.lbs_pref_legacy);
    }
}
