/*
 * Builds the stability log with its type flag set to true, for both stage changes and errors. Both
 * share one body shape, use -9999 where a field does not apply, and track the previous stage in
 * NxLogInfo.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stage, Error payload creation.
 */

public class NxStabilityLog extends NxLog {

    /**
     * Reports the stored prevStage and then records the new stage. For example, a stored prev 2
     * and stage 3 give prevStage 2 in the body and 3 stored afterwards.
     */
    public boolean createStageBody(int stage, String message) {
        boolean result = createStabilityBody(stage, -9999, NxLogInfo.getInstance().getPrevStage(), message);
        if (result) {
            NxLogInfo.getInstance().setPrevStage(stage);
        }
        return result;
    }

    /**
     * The last recorded stage becomes the stage field, and the stored prevStage is left unchanged.
     */
    public boolean createErrorBody(int error, String message) {
        // prevStage is -9999: prevStage of error doesn't exist.
        return createStabilityBody(NxLogInfo.getInstance().getPrevStage(), error, -9999, message);
    }

    /**
     * Always returns true; comment is added only for a non-null message.
     */
    public boolean createStabilityBody(int stage, int error, int prevStage, String message) {

        Map<String,Object> body = new HashMap<>();
        body.put("stage", stage);
        body.put("prevStage", prevStage);
        body.put("errorCode", error);

        if (message != null) {
            body.put("comment", message);
        }

        super.setLogBody(body);

        return true;
    }

    public NxStabilityLog(int summaryType) {
        super(true, "stability", summaryType);
    }
}
