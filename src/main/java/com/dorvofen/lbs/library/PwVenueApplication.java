/*
 * On process start, turns on library logging, installs the mapping, alerts, CME and analytics
 * modules into the shared core session, and then registers the app id together with the access,
 * signature and encryption keys read from string resources. The modules are installed before the
 * keys are registered.
 */
package com.dorvofen.lbs.library;

import android.app.Application;
import android.content.res.Resources;

import com.dorvofen.alerts.PwAlertsModule;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.cme.PwCMEModule;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.PwLog;
import com.dorvofen.mapping.PwMappingModule;

public class PwVenueApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging is switched on unconditionally for every build.
        PwLog.setShowLog(true);

        // Install Modules
        PwCoreSession.getInstance()
                .installModules(PwMappingModule.getInstance(), PwAlertsModule.getInstance(), PwCMEModule.getInstance(),
                        PwAnalyticsModule.getInstance());

        // Register the application keys with PwCoreSession for the Platform Services
        Resources resources = getResources();
        // Core Module
        PwCoreSession.getInstance().registerKeys(this, resources.getString(R.string.lbs_app_appid),
                resources.getString(R.string.lbs_app_accesskey), resources.getString(R.string.lbs_app_signaturekey),
                resources.getString(R.string.lbs_app_encryptionkey));
    }
}
