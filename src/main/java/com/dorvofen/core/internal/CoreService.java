/*
 * Receives intents that name a Runnable class, builds an instance by reflection from the
 * application context and an optional Bundle, and runs it. IntentService queues the intents and
 * hands them one by one to a single worker thread in arrival order, so runnables never overlap. An
 * intent that is missing or has no class extra is ignored. Any exception in lookup, construction
 * or run is logged rather than rethrown, so the queue goes on.
 */
package com.dorvofen.core.internal;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvofen.core.PwLog;

import java.lang.reflect.Constructor;

/**
 * The core service: runs the runnables handed to Utils.executeRunnableInCoreService, one after the
 * other, on its worker thread, and stops when none are left.
 */
public class CoreService extends IntentService {

    private static final String TAG = "CoreService";
    /**
     * Utils.executeRunnableInCoreService fills both extras; the class travels by name because an
     * Intent carries only parcelable data.
     */
    static final String EXTRA_RUNNABLE_CLASS = "com.dorvofen.core.EXTRA_RUNNABLE_CLASS";
    static final String EXTRA_RUNNABLE_ARGS = "com.dorvofen.core.EXTRA_RUNNABLE_ARGS";

    public CoreService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_RUNNABLE_CLASS) == null) {
            return;
        }
        String className = intent.getStringExtra(EXTRA_RUNNABLE_CLASS);
        try {
            // asSubclass throws ClassCastException when the named class is not a Runnable, and the
            // catch below logs that like any other failure.
            Runnable runnable = createRunnable(Class.forName(className).asSubclass(Runnable.class),
                    intent.getBundleExtra(EXTRA_RUNNABLE_ARGS));
            PwLog.d(TAG, "Running " + className);
            runnable.run();
        } catch (Exception e) {
            PwLog.e(TAG, "Could not run " + className + ": " + e);
        }
    }

    private Runnable createRunnable(Class<? extends Runnable> runnableClass, Bundle args) throws Exception {
        Context context = getApplicationContext();
        try {
            // getConstructor finds only public constructors, so the runnable's constructor must be
            // public. The two-argument form is tried first and gets an empty Bundle when no args
            // were sent.
            Constructor<? extends Runnable> withArgs = runnableClass.getConstructor(Context.class, Bundle.class);
            return withArgs.newInstance(context, args != null ? args : new Bundle());
        } catch (NoSuchMethodException e) {
            return runnableClass.getConstructor(Context.class).newInstance(context);
        }
    }
}
