package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXAuthConnectionStatus;

/**
 * Whether each SNS is connected to the user.
 */
public class NXAuthConnectionStatusListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public List<NXAuthConnectionStatus> list;
    }
}
