/*
 * Single shared source of the alerts module's GCM access and test switches. Every test query here
 * answers false or null, and each createGCMRegister call returns a new GCMRegister; the context
 * argument is not used.
 */
package com.dorvofen.alerts;

import android.content.Context;

/**
 * Makes the GCM access of the alerts module. Test mode (a canned gcmsettings answer and registration
 * state) is off in the app.
 */
final class AlertsFactory {
    private static final AlertsFactory sInstance = new AlertsFactory();

    static AlertsFactory getInstance() {
        return sInstance;
    }

    boolean isTestEnabled() {
        return false;
    }

    boolean hasRegisteredAlerts() {
        return false;
    }

    String getMockHttpResponse() {
        return null;
    }

    GCMRegister createGCMRegister(Context context) {
        return new GCMRegister();
    }
}
