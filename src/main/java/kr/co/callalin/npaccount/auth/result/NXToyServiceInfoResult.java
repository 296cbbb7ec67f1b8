package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The service's information: nxkATL is the verification level its Nexon.com sign-up asks for (2: verified);
 * policyApiVer the version of the policy API the service uses (1 or 2).
 */
public class NXToyServiceInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public int nxkATL;
        public int policyApiVer;
    }
}
