/*
 * Declares the NXLog_InputEventSequenceM log type with its type flag set to false; its body is set
 * through setLogBody.
 */
package com.callalin.nexonanalyticssdk.log;

/**
 * NXLog_InputEventSequenceM payload creation.
 */

public class NxUserEventLog extends NxLog {

    public NxUserEventLog() {
        super(false, "NXLog_InputEventSequenceM", 0);
    }
}
