/*
 * Holds one immutable discounted pricing phase: the period it covers, how many cycles of that
 * period it repeats and the price charged. toString prints the class name followed by the JSON
 * string of these fields.
 */
package com.callalin.platform.store.billing.model;

import com.callalin.core.util.NXJsonUtil;

public class BillingDiscount {
    public final BillingPeriod period;
    public final int           cycles;
    public final BillingPrice  price;

    public BillingDiscount(BillingPeriod period, int cycles, BillingPrice price) {
        this.period = period;
        this.cycles = cycles;
        this.price = price;
    }

    @Override
    public String toString() {
        return BillingDiscount.class.getSimpleName() + ": " + NXJsonUtil.toJsonString(this);
    }

    public enum Mode {
        PayAsYouGo,
        PayUpFront,
        FreeTrial,
    }
}
