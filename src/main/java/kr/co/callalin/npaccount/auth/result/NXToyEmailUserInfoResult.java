package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The e-mail account: its address and, in extend, its id.
 */
public class NXToyEmailUserInfoResult extends NXToyResult {
    public String email;
    public Extend extend = new Extend();

    public static class Extend extends NXClassInfo {
        public String id;
    }
}
