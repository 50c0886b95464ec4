/*
 * Instance wrapper over GCMRegistrar's static calls, handed out by AlertsFactory. Each method
 * passes its arguments straight through and adds no state or checks of its own.
 */
package com.dorvofen.alerts;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registration of this device with GCM.
 */
class GCMRegister {

    boolean isRegister(Context context) {
        return GCMRegistrar.isRegistered(context);
    }

    void register(Context context, String senderId) {
        GCMRegistrar.register(context, senderId);
    }

    void unregister(Context context) {
        GCMRegistrar.unregister(context);
    }
}
