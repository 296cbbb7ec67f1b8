package com.callalin.platform.store;

/**
 * The store is not set up in the app (a missing manifest setting).
 */
public class NexonStoreException extends RuntimeException {
    public NexonStoreException(String message) {
        super(message);
    }
}
