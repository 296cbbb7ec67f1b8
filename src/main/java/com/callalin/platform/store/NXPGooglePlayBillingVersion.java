/*
 * Holds a fixed billing module version string as a compile-time constant.
 */
package com.callalin.platform.store;

public final class NXPGooglePlayBillingVersion {
    public static final String VERSION = "1.4.1";
}
