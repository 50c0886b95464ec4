package com.dorvofen.alerts;

import android.content.Context;

import com.dorvofen.alerts.models.PwSubscription;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.PwException;
import com.dorvofen.core.internal.ServerUtilities;

import java.util.List;

/**
 * Subscribe class helps to retrieve or post a list of PwSubscription. If a
 * PwSubscription is POSTED and isSubscribed = false, then that Tag(group) will
 * be removed for this device. Otherwise, it will be saved and this device will
 * start receiving alerts from this Tag(group).
 */
public final class PwAlertsSubscriptions {

	private static final String TAG = "PwAlertsSubscriptions";

	/**
	 * Gets a list of PwSubscription from the alerts system, These will
	 * contain all available PwSubscription for this app, even unsubscribed
	 * to .
	 * 
	 * Should only be accessed if the app is registered with this Alerts
	 * instance.
	 * 
	 * @param context
	 * @return a list of PwSubscription if they are Available; throws a
	 *         PwException on failure
	 */
	public static List<PwSubscription> getSubscriptionGroups(Context context)
			throws PwException {
		try {
			AlertsService alertsService = ServerUtilities.getRestService(
					context, "", Config.S3_URL, "GET", AlertsService.class);
			SubscriptionsGetModel subscriptionsGetModel = alertsService
					.getSubscriptionGroups(PwAlertsModule.getInstance()
							.getCoreSession().getApplicationId());
			PwLog.p(TAG, "got subscription groups: " + subscriptionsGetModel);
			// May be null when the response carries no subscriptionGroups.
			return subscriptionsGetModel.subscriptionGroups;
		} catch (Exception e) {
			throw new PwException(e);
		}
	}

	/**
	 * Saves a list of PwSubscriptions, isSubscribed should be marked true if
	 * they wish to receive alerts from this tag(group).
	 * 
	 * Should only be accessed if the app is registered with this Alerts
	 * instance.
	 * 
	 * @throws PwException if the request fails
	 */

	public static void saveSubscriptions(Context context,
			List<PwSubscription> pwSubscriptions) throws PwException {
		// A null list sends no request and throws nothing.
		if (pwSubscriptions == null) {
			PwLog.w(TAG, "Cannot save. Subscription list is null");
			return;
		}
		String token = PwAlertsRegister.deviceGCMToken(context);

		// Needs the token saved by the register flow. Without it the call returns quietly instead
		// of throwing.
		if (token == null || token.isEmpty()) {
			PwLog.w(TAG,
					"Cannot save subscriptions, the app isn't registered with GCM yet");
			return;
		}

		String sessionToken = PwAlertsModule.getInstance().getCoreSession()
				.getSessionId(context);
		// This request uses schema "1.2", while the registration body uses "1.0".
		SubscriptionsPostModel subscriptionsPostModel = new SubscriptionsPostModel(
				(PwAlertsModule.getInstance().getCoreSession()
						.getApplicationId()), pwSubscriptions, sessionToken,
				"1.2",
				PwAlertsModule.getInstance().getCoreSession().getSessionData()
						.getDeviceId(), token);
		try {

			AlertsService alertsService = ServerUtilities.getRestService(
					context, subscriptionsPostModel, Config.BASE_URL, "POST",
					AlertsService.class);
			// The model keeps only subscribed IDs, so a group is dropped by leaving it out of the
			// list.
			alertsService.postSubscriptions(subscriptionsPostModel);

		} catch (Exception e) {
			throw new PwException(e);
		}
	}

}
