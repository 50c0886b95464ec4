/*
 * Handles push alert callbacks inherited from the alerts intent service. onMessage packs the alert
 * extras into a Bundle, adds the extra data from getExtraData rendered as JSON text, and hands the
 * Bundle to generateNotification, which posts a notification whose tap opens SplashScreenActivity
 * with that Bundle. Registration and unregistration results are logged and re-sent as in-app local
 * broadcasts carrying a success flag and the error message.
 */
package com.dorvofen.lbs.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dorvofen.alerts.PwAlertsIntentService;
import com.dorvofen.alerts.models.PwAlertExtras;
import com.dorvofen.lbs.library.ui.activity.SplashScreenActivity;
import com.dorvofen.lbs.library.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PwGcmIntentService extends PwAlertsIntentService {
    private static final String TAG = PwGcmIntentService.class.getSimpleName();

    @Override
    public void onMessage(Context context, PwAlertExtras pwAlertExtras) {
        Log.v(TAG, "in onMessageAlerts");
        Log.i(TAG, "Extras = " + pwAlertExtras.toString());
        Bundle bundle = new Bundle();
        bundle.putParcelable("alertExtras", pwAlertExtras);
        
        // Any exception while fetching or rendering the extra data is only printed, so the
        // notification is still posted, just without the alert data string.
        try {
            JSONObject json = getExtraData(context, pwAlertExtras);
            try {
                // toString(2) indents nested JSON by two spaces; if that throws, the compact
                // single-line form is stored instead.
                bundle.putString(Utils.INTENT_ALERT_DATA, json.toString(2));
            } catch (JSONException e) {
                bundle.putString(Utils.INTENT_ALERT_DATA, json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        // The collapse key is passed as the notification id, so alerts sharing a numeric collapse
        // key replace each other in the notification bar.
        generateNotification(context, pwAlertExtras.getAlertMessage(), bundle, pwAlertExtras.getCollapseKey());
    }

    /**
     * Create a notification and place it into the notification bar.
     * @param context the context of this alert.
     * @param alertMsg the message shown in the notification
     * @param extras the extras passed on to the launched activity
     * @param id the notification id; the current time is used when it is not a number
     */
    private void generateNotification(Context context, String alertMsg, Bundle extras, String id) {

        long when = System.currentTimeMillis();
        int notificationId;
        // A key of "42" gives id 42; a null or non-numeric key makes parseInt throw, and the id
        // becomes the low 32 bits of the current millisecond time, which may be negative.
        try {
            notificationId = Integer.parseInt(id);
        } catch (Exception e) {
            notificationId = (int)when;
        }

        Intent notificationIntent = new Intent(context, SplashScreenActivity.class);
        notificationIntent.putExtras(extras);
        // With CLEAR_TOP and SINGLE_TOP, an existing SplashScreenActivity is brought forward and
        // given the new extras instead of another copy being stacked.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification id is the request code, so tapping a notification opens its own alert.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The vibration pattern waits 500 ms, vibrates 500 ms, waits 500 ms and vibrates 500 ms;
        // the blue light blinks 500 ms on and 500 ms off, and auto-cancel removes the notification
        // once it is tapped.
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(getText(R.string.lbs_app_name))
                .setContentText(alertMsg)
                .setTicker(alertMsg)
                .setWhen(when)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVibrate(new long[] { 500, 500, 500, 500 })
                .setLights(Color.BLUE, 500, 500)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.lbs_ic_notification)
				.build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onRegistered(boolean successful, String errorMessage) {
        Log.v(TAG, "in onRegistered: success " + successful);
        if (!successful) {
            Log.e(TAG, errorMessage == null ? "" : errorMessage);
        }
        // Receivers of ACTION_ON_REGISTERED get the success flag and the message exactly as
        // received, null included.
        sendCommonLocalBroadcast(successful, errorMessage, Utils.ACTION_ON_REGISTERED);
    }

    @Override
    public void onUnregistered(boolean successful, String errorMessage) {
        Log.v(TAG, "in onUnregistered: success " + successful);
        if (!successful) {
            Log.e(TAG, errorMessage == null ? "" : errorMessage);
        }
        sendCommonLocalBroadcast(successful, errorMessage, Utils.ACTION_ON_UNREGISTERED);
    }

    private void sendCommonLocalBroadcast(boolean successful, String errorMessage, String action) {
        Intent i = new Intent(action);
        // common alerts constants
        i.putExtra(Utils.BROADCAST_SUCCESSFUL_KEY, successful);
        // common core constants
        i.putExtra(Utils.BROADCAST_MESSAGE_KEY, errorMessage);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
}
