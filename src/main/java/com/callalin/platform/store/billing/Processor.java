/*
 * Keeps one process-wide list of listeners that are told about a transaction before it is
 * processed. Callers use the static methods, and all of them go through the lazily created
 * singleton.
 */
package com.callalin.platform.store.billing;

import java.util.concurrent.CopyOnWriteArrayList;

public class Processor {

    private static Processor processor;
    private CopyOnWriteArrayList<ProcessingListener> processingListeners;

    /**
     * Synchronized so that concurrent first calls create only one instance and its list.
     */
    public static synchronized Processor getProcessor() {
        if (processor == null) {
            processor = new Processor();
            processor.processingListeners = new CopyOnWriteArrayList<>();
        }
        return processor;
    }

    /**
     * A listener already in the list is not added again, so it is notified once per willProcess
     * call.
     */
    public static void addTransactionListener(ProcessingListener processingListener) {
        if (getProcessor().processingListeners.contains(processingListener)) {
            return;
        }
        getProcessor().processingListeners.add(processingListener);
    }

    public static void removeTransactionListener(ProcessingListener processingListener) {
        getProcessor().processingListeners.remove(processingListener);
    }

    public static void willProcess(Transaction transaction) {
        if (getProcessor().processingListeners != null && !getProcessor().processingListeners.isEmpty()) {
            // CopyOnWriteArrayList iterates over a snapshot, so listeners added or removed during
            // notification do not disturb the loop.
            for (ProcessingListener processingListener : getProcessor().processingListeners) {
                processingListener.willProcess(transaction);
            }
        }
    }

    public interface ProcessingListener {
        void willProcess(Transaction transaction);
    }
}
