package com.dorvofen.alerts;

import com.dorvofen.alerts.models.PwSubscription;

import java.util.List;

/**
 * Model that holds get information request
 */
public class SubscriptionsGetModel {

    /**
     * list of all subscription groups
     */
    public List<PwSubscription> subscriptionGroups;
}
