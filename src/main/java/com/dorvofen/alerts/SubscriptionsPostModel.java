/*
 * Holds the body of a subscription post request: the constructor copies the ids it is given and
 * reduces the subscription groups to the ids of the subscribed ones.
 */
package com.dorvofen.alerts;

import com.dorvofen.alerts.models.PwSubscription;

import java.util.ArrayList;
import java.util.List;

/**
 * Model request to post subscription information
 * 
 */
public class SubscriptionsPostModel {

	private String schemaVersion;
	private String applicationId;
	private String sessionId;
	private String deviceId;
	private String deviceToken;
	private List<String> subscriptions;
	private String deviceType;
	private boolean isOptIn;

	/**
	 * Instantiation the request model
	 */
	SubscriptionsPostModel(String applicationId,
			List<PwSubscription> subscriptionGroups, String sessionId,
			String schemaVersion, String deviceId, String deviceToken) {
		this.applicationId = applicationId;
		this.sessionId = sessionId;
		this.schemaVersion = schemaVersion;
		this.deviceId = deviceId;
		this.deviceToken = deviceToken;

		// Only ids of groups whose isSubscribed() is true are kept, and a null list gives an empty
		// one; for example, groups A (subscribed) and B (not) become ["A"].
		subscriptions = new ArrayList<String>();
		if (subscriptionGroups != null) {
			for (PwSubscription s : subscriptionGroups) {
				if (s.isSubscribed()) {
					subscriptions.add(s.getId());
				}
			}
		}
		deviceType = "android";
		// Always true in this model, whatever the subscription list holds.
		isOptIn = true;
	}
}
