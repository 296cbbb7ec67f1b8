package com.callalin.platform;

/**
 * Held in a singleton's static {@code finalizer} field; NXPDisposalUtil calls {@link #finalize()} to drop the singleton.
 */
public abstract class NXPFinalizer {

    @Override
    public abstract void finalize();
}
