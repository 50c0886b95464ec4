/*
 * Small static helpers shared by the core: a private SharedPreferences lookup, a UTC time stamp, a
 * three-way connectivity code that ServerUtilities uses to refuse offline requests, and the entry
 * point that queues work on CoreService. Each call reads fresh state through the Context and the
 * class keeps none of its own.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the modules: preferences, time stamps, connectivity, the core service.
 */
public final class Utils {

    private Utils() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        // MODE_PRIVATE keeps the file readable by this app only, and the same name returns the
        // same preferences.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The current time in UTC, ISO 8601 with milliseconds, e.g. "2014-05-01T12:30:00.000Z".
     */
    public static String getCurrentTimeFormatted() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without UTC, the literal Z would label local time.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * @return 0 when offline, 1 on Wi-Fi, 2 on any other connected network.
     */
    public static int isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // A number rather than a boolean, so callers can tell Wi-Fi from other links; 0 is the
        // only offline value.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static void executeRunnableInCoreService(Context context, Class<? extends Runnable> runnableClass) {
        // Same as passing null args: the service then gives a (Context, Bundle) constructor an
        // empty bundle.
        executeRunnableInCoreService(context, runnableClass, null);
    }

    /**
     * Starts the core service, which builds the runnable through its (Context, Bundle) constructor
     * (given args, or an empty bundle) or else its (Context) one, and runs it on its worker thread.
     */
    public static void executeRunnableInCoreService(Context context, Class<? extends Runnable> runnableClass,
            Bundle args) {
        Intent intent = new Intent(context, CoreService.class);
        // Only the class name travels. The service loads the class by name, so it must exist in
        // this app and have a public constructor.
        intent.putExtra(CoreService.EXTRA_RUNNABLE_CLASS, runnableClass.getName());
        // When args are null no extra is added, and CoreService substitutes an empty Bundle.
        if (args != null) {
            intent.putExtra(CoreService.EXTRA_RUNNABLE_ARGS, args);
        }
        // Returns at once; the runnable runs later on the service's worker thread, after any
        // runnables queued before it.
        context.startService(intent);
    }

    /**
     * The bundle's pairs as text, "null" for none.
     */
    public static String printBundle(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("Bundle{");
        for (String key : bundle.keySet()) {
            // "Bundle{" is 7 characters, so a longer builder means a pair is already present and a
            // separator is needed; pairs a=1 and b=2 print as Bundle{a=1, b=2}.
            if (sb.length() > 7) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
