package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The store server's answer to a finish (no fields are read).
 */
public class NXPFinishResult extends NXToyResult {
}
