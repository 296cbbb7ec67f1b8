package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXAuthToken;

/**
 * The tokens of the connected SNSs.
 */
public class NXAuthTokenResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public List<NXAuthToken> list;
    }
}
