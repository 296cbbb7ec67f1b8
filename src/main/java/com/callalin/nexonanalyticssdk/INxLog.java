package com.callalin.nexonanalyticssdk;

import java.util.Map;

/**
 * A log the game hands to {@link NexonAnalytics#enqueueNxLog(INxLog)}: its type and its body.
 */
public interface INxLog {
    String getTypeName();

    Map getNxLogBody();
}
