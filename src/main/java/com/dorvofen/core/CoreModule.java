/*
 * Holds a module's name, SDK version, required core version and environment. During registerKeys,
 * PwCoreSession reads the name and version to work out firstInstall and updated, then calls
 * onCoreInitialized. Subclasses override that method and chain to super, which logs the values.
 */
package com.dorvofen.core;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the modules installed in the core session (PwCoreSession.installModules). Once the keys
 * are registered the session calls onCoreInitialized, telling whether the module's SDK version is
 * new on this device (first install) or differs from the one seen last time (updated).
 */
public abstract class CoreModule {

    private static final String TAG = "CoreModule";

    private final String mPackageName;
    private final String mSdkVersion;
    private final String mCoreRequiredVersion;
    private final String mEnvironment;

    /**
     * Values are stored as given. A null SDK version is saved by the session as the text "null".
     */
    protected CoreModule(String packageName, String sdkVersion, String coreRequiredVersion, String environment) {
        mPackageName = packageName;
        mSdkVersion = sdkVersion;
        mCoreRequiredVersion = coreRequiredVersion;
        mEnvironment = environment;
    }

    /**
     * The module's name, the key its installed version is stored under.
     */
    String getPackageName() {
        return mPackageName;
    }

    String getSdkVersion() {
        return mSdkVersion;
    }

    /**
     * Every module returns the same process-wide session.
     */
    public PwCoreSession getCoreSession() {
        return PwCoreSession.getInstance();
    }

    /**
     * Runs once for each registerKeys call, not once per process.
     */
    protected void onCoreInitialized(Context context, boolean firstInstall, boolean updated) {
        PwLog.d(TAG, mPackageName + " " + mSdkVersion + " (core " + mCoreRequiredVersion + ", " + mEnvironment
                + ") initialized; first install: " + firstInstall + ", updated: " + updated);
    }

    /**
     * Broadcasts for the module; none by default.
     */
    public void onReceive(Context context, Intent intent) {
    }
}
