/*
 * Singleton core session whose state is guarded by the instance lock. Modules are installed first.
 * registerKeys then stores the keys, creates SessionData and initialises each module, comparing
 * its SDK version with the one saved in shared preferences. Activity start and stop counts decide
 * when the session id resets. After the last activity stops, a start more than 30 s later clears
 * the id, and getSessionId lazily creates a new random UUID.
 */
package com.dorvofen.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.dorvofen.core.internal.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The core session: the installed modules, the app's keys, the session id and the device data.
 * A session lasts while activities are started; one that comes back within SESSION_TIMEOUT_MS of
 * the last stop keeps its id.
 */
public final class PwCoreSession {

    private static final String TAG = "PwCoreSession";
    private static final String PREFS_MODULE_VERSIONS = "com.dorvofen.core.MODULE_VERSIONS";
    /**
     * 30 000 ms of elapsedRealtime.
     */
    private static final long SESSION_TIMEOUT_MS = 30 * 1000;

    private static final PwCoreSession INSTANCE = new PwCoreSession();

    private final List<CoreModule> mModules = new ArrayList<CoreModule>();
    private String mApplicationId;
    private String mSignatureKey;
    private String mEncryptionKey;
    private SessionData mSessionData;
    private String mSessionId;
    private int mStartedActivities;
    /**
     * -1 means no activity has stopped yet, so the first start never clears the id.
     */
    private long mLastStop = -1;

    private PwCoreSession() {
    }

    public static PwCoreSession getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the modules (each once) that registerKeys initializes.
     */
    public synchronized void installModules(CoreModule... modules) {
        for (CoreModule module : modules) {
            // contains uses equals, so installing the same module twice keeps one entry. Modules
            // installed after registerKeys are not initialised until registerKeys runs again.
            if (module != null && !mModules.contains(module)) {
                mModules.add(module);
            }
        }
    }

    /**
     * Keeps the app's keys, then calls onCoreInitialized of every installed module with whether its
     * SDK version is new on this device or changed since the last run.
     */
    public void registerKeys(Context context, String applicationId, String accessKey, String signatureKey,
            String encryptionKey) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        List<CoreModule> modules;
        synchronized (this) {
            mApplicationId = applicationId;
            mSignatureKey = signatureKey;
            mEncryptionKey = encryptionKey;
            mSessionData = new SessionData(appContext, applicationId, accessKey);
            // The modules are copied inside the lock and initialised outside it, so other threads
            // are not blocked while module callbacks run.
            modules = new ArrayList<CoreModule>(mModules);
        }
        SharedPreferences versions = Utils.getSharedPreferences(appContext, PREFS_MODULE_VERSIONS);
        for (CoreModule module : modules) {
            String current = String.valueOf(module.getSdkVersion());
            String stored = versions.getString(module.getPackageName(), null);
            // Example: stored "1.0" and current "1.1" give firstInstall false and updated true.
            // Nothing stored gives firstInstall true and updated false. Equal versions give false
            // for both.
            boolean firstInstall = stored == null;
            boolean updated = !firstInstall && !stored.equals(current);
            // The version is saved before the callback, so a module whose callback throws is still
            // treated as seen on the next run; commit writes synchronously.
            versions.edit().putString(module.getPackageName(), current).commit();
            PwLog.d(TAG, "Initializing " + module.getPackageName());
            module.onCoreInitialized(appContext, firstInstall, updated);
        }
    }

    public synchronized void activityStartSession(Activity activity) {
        // Checked only when no activity is started. Example: last stop at 100 000 ms and a start
        // at 140 000 ms gives a gap of 40 000, more than 30 000, so the id is cleared; a start at
        // 120 000 keeps it.
        if (mStartedActivities == 0 && mLastStop >= 0
                && SystemClock.elapsedRealtime() - mLastStop > SESSION_TIMEOUT_MS) {
            mSessionId = null;
        }
        mStartedActivities++;
    }

    public synchronized void activityStopSession(Activity activity) {
        // The guard keeps the count from going below zero on an unmatched stop. The stop time is
        // recorded only when the last started activity stops.
        if (mStartedActivities > 0 && --mStartedActivities == 0) {
            mLastStop = SystemClock.elapsedRealtime();
        }
    }

    public synchronized String getSessionId(Context context) {
        if (mSessionId == null) {
            // The id is created on first request, so one exists even if no activity callbacks were
            // ever made.
            mSessionId = UUID.randomUUID().toString();
        }
        return mSessionId;
    }

    public synchronized String getApplicationId() {
        return mApplicationId;
    }

    public synchronized String getSignatureKey() {
        return mSignatureKey;
    }

    public synchronized String getEncryptionKey() {
        return mEncryptionKey;
    }

    /**
     * The device data; null until registerKeys.
     */
    public synchronized SessionData getSessionData() {
        return mSessionData;
    }
}
