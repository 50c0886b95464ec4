/*
 * Turns a received push alert into a notification. onMessage packs the alert extras into a Bundle
 * and tries to fetch extra JSON data keyed by the alert's data PID. It adds that data as text, and
 * generateNotification then posts a notification whose tap opens ShowcaseActivity with the bundle.
 * If fetching the extra data fails, the stack trace is printed and the notification is still
 * posted without that data.
 */
package com.dorvofen.lbs.venue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dorvofen.alerts.models.PwAlertExtras;
import com.dorvofen.lbs.library.PwGcmIntentService;
import com.dorvofen.lbs.library.util.Utils;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends PwGcmIntentService {

	@Override
	public void onMessage(Context context, PwAlertExtras alertExtras) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("alertExtras", alertExtras);

		// Fetch the extra data associated with the message
		String dataPID = alertExtras.getDataPID();
		try {
			JSONObject advancedData = getExtraData(context, dataPID);

			// toString(2) pretty-prints with two-space indents and can throw JSONException. In
			// that case the compact form is stored under the same key.
			try {
				bundle.putString(Utils.INTENT_ALERT_DATA,
						advancedData.toString(2));
			} catch (JSONException e) {
				bundle.putString(Utils.INTENT_ALERT_DATA,
						advancedData.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		generateNotification(context, alertExtras.getAlertMessage(), bundle,
				alertExtras.getCollapseKey());
	}

	/**
	 * Issues a notification showing the received alert message.
	 */
	private void generateNotification(Context context, String message,
			Bundle tritonManagedPushExtras, String collapseKey) {
		long when = System.currentTimeMillis();

		int pushId;

		// A numeric collapse key becomes the notification id, so a later alert with the same key
		// replaces the earlier one. For example, "42" gives 42. A key that is not numeric falls
		// back to the current time cast to int.
		try {
			pushId = Integer.parseInt(collapseKey);
		} catch (Exception e) {
			pushId = (int) when;
		}

		// Create intent for the notification, carrying the alert extras
		Intent notificationIntent = new Intent(context, ShowcaseActivity.class);
		notificationIntent.putExtras(tritonManagedPushExtras);
		// With CLEAR_TOP and SINGLE_TOP, an existing ShowcaseActivity on the stack is reused and
		// the activities above it are cleared, instead of a new instance being stacked.
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The notification id is the request code, so each notification keeps its own alert's extras.
		PendingIntent intent = PendingIntent.getActivity(context, pushId,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Notification details
		Notification notification = new NotificationCompat.Builder(context)
				.setContentTitle(getText(R.string.lbs_app_name))
				.setContentText(message)
				.setTicker(message)
				.setWhen(when)
				.setContentIntent(intent)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setVibrate(new long[] { 500, 500, 500, 500 })
				.setLights(Color.BLUE, 500, 500).setAutoCancel(true)
				.setSmallIcon(R.drawable.lbs_ic_notification).build();

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted with the same id replaces the one already shown.
		nm.notify(pushId, notification);
	}
}
