package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import java.util.List;

/**
 * The subscriptions the store server linked to a user.
 */
public class NXToyGetSubscriptionsResult extends NXToyResult {
    public List<StampSubscription> subscriptions;

    public static class StampSubscription {
        public String subscription_key;
        public String user_id;

        @Override
        public String toString() {
            return NXJsonUtil.toJsonString(this);
        }
    }
}
