/*
 * Result of a ConnectKakao request: the constructors fill in success defaults and the ConnectKakao
 * tag, and the ResultSet made by the initializer is where the npsn, player id, member key and
 * access token are written.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPKakaoConnectionResult extends NXToyResult {

    public NXPKakaoConnectionResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPKakaoConnectionResult(int code, String message) {
        this(code, message, "");
    }

    public NXPKakaoConnectionResult(int code, String message, String errorData) {
        super(code, message, errorData, NXToyRequestTag.ConnectKakao.getValue());
    }

    public ResultSet result;

    public static class ResultSet extends NXClassInfo {
        /**
         * A long, so it reads 0 until a value is assigned.
         */
        public long npsn;

        public String playerId;

        public String memberKey;

        public String accessToken;

        public ResultSet() {
            super();
        }
    }

    {
        this.result = new ResultSet();
    }
}
