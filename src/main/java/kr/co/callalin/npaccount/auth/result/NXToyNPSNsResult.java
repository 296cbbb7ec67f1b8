package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
import java.util.Map;

/**
 * The npsn of each membership id asked for, in the same order (0 where none), and every npsn linked to an id.
 */
public class NXToyNPSNsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public List<Long> npSNs;
        public Map<String, List<Long>> linkWithSNS;
    }
}
