/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing 2.x), which Maven Central does not
 * serve: written from the calls of com.callalin.platform.store.vendor.GooglePlayBillingManager, with only what it calls.
 * Play's side is com.callalin.standin.StandInPlayBilling: it answers unpaid unless a test's own call set a purchase paid.
 */

package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
