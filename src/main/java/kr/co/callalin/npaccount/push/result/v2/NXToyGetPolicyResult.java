package kr.co.callalin.npaccount.push.result.v2;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.Map;

/**
 * The push server's policies of the user: the platform's (push: "1" ad push, "2" night ad push) and the game's
 * push kinds (kind), each agreed or not, with its name.
 */
public class NXToyGetPolicyResult extends NXToyResult {
    public Push push;
    public Kind kind;

    public NXToyGetPolicyResult() {
    }

    public static class Push {
        public Map<String, PoliciesAgreeStatement> policies;
    }

    public static class Kind {
        public Map<String, PoliciesAgreeStatement> policies;
    }

    public static class PoliciesAgreeStatement {
        public boolean enable;
        public String name;
    }
}
