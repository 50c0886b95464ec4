/*
 * Reports one ALERT_OPENED event per call on a new thread. It builds the core session's common
 * payload, adds the alert pid and, when given, the location, then posts the JSON text to the
 * analytics server's events path.
 */
package com.dorvofen.alerts;

import android.content.Context;
import android.location.Location;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.SessionData;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.core.internal.Utils;

import org.json.JSONObject;

/**
 * Reports to the analytics server that the user opened an alert.
 */
final class Analytics {
    private static final String TAG = "AlertsAnalytics";

    /**
     * Returns at once and gives the caller no result. Any failure inside the thread is caught and
     * only logged, including session data that is still null before registerKeys.
     */
    static void sendAnalytics(final Context context, final Location location, final String pid) {
        new Thread() {
            public void run() {
                try {
                    PwCoreSession session = PwAlertsModule.getInstance().getCoreSession();
                    SessionData data = session.getSessionData();
                    JSONObject obj = new JSONObject(data.getAllDataPayload("MAAS_ALERTS",
                            session.getSessionId(context), Utils.getCurrentTimeFormatted(), "ALERT_OPENED"));
                    obj.put("pid", pid);
                    // The location is optional; without it the body has no "location" key at all.
                    if (location != null) {
                        data.addLocationToData(obj, location);
                    }
                    ServerUtilities.post(context, com.dorvofen.core.Config.BASE_ANALYTICS_URL + "/events",
                            obj.toString(), false);
                } catch (Exception e) {
                    PwLog.e(TAG, "Could not report the opened alert " + pid + ": " + e);
                }
            }
        }.start();
    }
}
