package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;

/**
 * The policies of one type, as policy API version 1 lists them.
 */
public class NXToyPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public List<NXToyPolicy> policy;
    }
}
