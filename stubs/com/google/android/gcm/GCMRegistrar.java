package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar: the device side of registration. A registration id
 * is made once per sender and kept in this app's preferences; register and unregister answer with a
 * REGISTRATION intent delivered to the app's GCMIntentService, as the GCM service would.
 */
public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_SENDER = "sender.";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        String sender = TextUtils.join(",", senderIds);
        SharedPreferences prefs = getPrefs(context);
        String regId = prefs.getString(KEY_SENDER + sender, null);
        if (regId == null) {
            // The id is made up here from a random UUID and reused for the same sender list,
            // whereas the real library gets it from the GCM service.
            regId = "APA91-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_SENDER + sender, regId).commit();
        }
        GCMBaseIntentService.runIntentInService(context,
                new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    public static void unregister(Context context) {
        GCMBaseIntentService.runIntentInService(context,
                new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
    }

    public static String getRegistrationId(Context context) {
        return getPrefs(context).getString(KEY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    static void setRegistrationId(Context context, String regId) {
        getPrefs(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
