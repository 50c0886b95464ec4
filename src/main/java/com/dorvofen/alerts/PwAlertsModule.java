/*
 * Singleton module that the app installs in the core session. Its constructor hands the alerts
 * Config values to CoreModule. When the core finishes registering keys, the module first logs
 * through super and then starts PwAlertsRegister's launch handling.
 */
package com.dorvofen.alerts;

import android.content.Context;

import com.dorvofen.core.CoreModule;

/**
 * The alerts module: once the core is initialised it registers the device for push alerts.
 */
public final class PwAlertsModule extends CoreModule {
    private static final String PACKAGE_NAME = "MaaSAlerts";

    private static PwAlertsModule mInstance;

    private PwAlertsModule() {
        super(PACKAGE_NAME, Config.SDK_VERSION, Config.CORE_REQUIRED_VERSION, Config.ENVIRONMENT);
    }

    /**
     * Creation is lazy and synchronized. The constructor is the first code to read Config, so a
     * missing properties file fails here.
     */
    public static synchronized PwAlertsModule getInstance() {
        if (mInstance == null) {
            mInstance = new PwAlertsModule();
        }
        return mInstance;
    }

    @Override
    protected void onCoreInitialized(Context context, boolean firstInstall, boolean updated) {
        super.onCoreInitialized(context, firstInstall, updated);
        PwAlertsRegister.applicationLaunch(context);
    }
}
