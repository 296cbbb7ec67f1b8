package com.callalin.platform.store;

final class NexonStoreVersion {
    /**
     * Returned by NexonStore.getSdkVersion and logged during initialize.
     */
    public static final String BUILD = "1.4.1";
}
