package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The store server's answer to an issue: the stamp, the developer payload and the user id for the vendor.
 */
public class NXToyIssueResult extends NXToyResult {
    public String stamp_id;
    public String payload;
    public String enc_user_id;
}
