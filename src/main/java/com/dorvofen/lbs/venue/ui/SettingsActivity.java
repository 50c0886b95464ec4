/*
 * Exposes the library's settings screen under this app's package with no changes.
 */
package com.dorvofen.lbs.venue.ui;

public class SettingsActivity extends com.dorvofen.lbs.library.ui.activity.SettingsActivity {
}
