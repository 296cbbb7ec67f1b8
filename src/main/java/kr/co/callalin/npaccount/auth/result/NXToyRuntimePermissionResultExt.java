package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A permission request's answer as the engine bridges send it to the game.
 */
public class NXToyRuntimePermissionResultExt extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public int requestCode;
        public String[] permissions;
        public int[] grantResults;
    }
}
