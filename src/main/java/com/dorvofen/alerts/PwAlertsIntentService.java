/*
 * Base for the app's GCM intent service. The framework callbacks are final: they convert GCM data,
 * then forward it to abstract callbacks that the app implements. On registration and
 * unregistration the alerts server is updated through PwAlertsRegister first, and only then is
 * success, or the exception's message, reported. getExtraData fetches an alert's JSON data by pid
 * on the calling thread.
 */
package com.dorvofen.alerts;

import android.content.Context;
import android.content.Intent;

import com.dorvofen.alerts.models.PwAlertExtras;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.NoInternetException;
import com.dorvofen.core.internal.ServerUtilities;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's GCMIntentService: turns GCM registrations into alerts server registrations and
 * pushes into {@link PwAlertExtras}.
 */
public abstract class PwAlertsIntentService extends GCMBaseIntentService {
    private static final String TAG = "PwAlertsIntentService";

    public abstract void onMessage(Context context, PwAlertExtras pwAlertExtras);

    public abstract void onRegistered(boolean successful, String errorMessage);

    public abstract void onUnregistered(boolean successful, String errorMessage);

    @Override
    protected final void onMessage(Context context, Intent intent) {
        onMessage(context, new PwAlertExtras(intent.getExtras()));
    }

    @Override
    protected final void onRegistered(Context context, String registrationId) {
        // The app callback gets true only after setRegisterAlerts has returned. If that call
        // throws, the callback gets false and the exception message, which may be null.
        try {
            PwAlertsRegister.setRegisterAlerts(context, registrationId, true);
            onRegistered(true, null);
        } catch (Exception e) {
            PwLog.e(TAG, "Registering with the alerts server failed: " + e);
            onRegistered(false, e.getMessage());
        }
    }

    @Override
    protected final void onUnregistered(Context context, String registrationId) {
        // Mirrors onRegistered, passing false as the flag to setRegisterAlerts. The app hears true
        // only if that call returned normally.
        try {
            PwAlertsRegister.setRegisterAlerts(context, registrationId, false);
            onUnregistered(true, null);
        } catch (Exception e) {
            PwLog.e(TAG, "Unregistering with the alerts server failed: " + e);
            onUnregistered(false, e.getMessage());
        }
    }

    /**
     * Loads the extra data of an alert.
     */
    public JSONObject getExtraData(Context context, PwAlertExtras pwAlertExtras)
            throws IOException, NoInternetException, JSONException {
        return getExtraData(context, pwAlertExtras.getDataPID());
    }

    /**
     * Loads the extra data of the alert with this pid.
     */
    public JSONObject getExtraData(Context context, String pid)
            throws IOException, NoInternetException, JSONException {
        // Example: application id "app1" and pid "42" give S3_URL + "/app1/alerts/42.json".
        String url = Config.S3_URL + "/" + PwAlertsModule.getInstance().getCoreSession().getApplicationId()
                + "/alerts/" + ServerUtilities.encodeString(pid) + ".json";
        // The reply text is returned directly, so the request runs on the caller's thread. A reply
        // that is not a JSON object throws JSONException to the caller.
        return new JSONObject(ServerUtilities.get(context, url));
    }
}
