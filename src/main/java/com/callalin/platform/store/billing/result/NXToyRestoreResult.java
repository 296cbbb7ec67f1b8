package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import java.util.List;

/**
 * The store server's paid stamps that were not finished yet.
 */
public class NXToyRestoreResult extends NXToyResult {
    public List<RestoreStamp> restore_stamps;

    public static class RestoreStamp {
        public String stamp_id;
        public String stamp_token;
        public List<String> product_ids;
        public String service_payload;
        public String stamp_payload;

        @Override
        public String toString() {
            return NXJsonUtil.toJsonString(this);
        }
    }
}
