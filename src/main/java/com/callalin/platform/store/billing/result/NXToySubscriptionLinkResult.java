package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The store server's answer to a subscription link: whose subscription it is.
 */
public class NXToySubscriptionLinkResult extends NXToyResult {
    public String user_id;
    public String subscription_id;
}
