/*
 * Result holder for a friends-list response: a total count, a page of NXPKakaoUserInfo entries and
 * a hasNext flag. Unlike its siblings it fixes no request tag itself; the three-argument
 * constructor passes none to super and the four-argument one takes it from the caller.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.sns.result.model.NXPKakaoUserInfo;

public class NXPKakaoFriendsResult extends NXToyResult {

    public NXPKakaoFriendsResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPKakaoFriendsResult(int code, String message) {
        this(code, message, "");
    }

    public NXPKakaoFriendsResult(int code, String message, String errorData) {
        super(code, message, errorData);
    }

    public NXPKakaoFriendsResult(int code, String message, String errorData, int requestTag) {
        super(code, message, errorData, requestTag);
    }

    public ResultSet result;
    public static class ResultSet extends NXClassInfo {
        public int totalCount;
        /**
         * Starts null because nothing here creates the list, so readers should check it before
         * iterating.
         */
        public List<NXPKakaoUserInfo> friends;
        public boolean hasNext;
    }

    {
        this.result = new ResultSet();
    }
}
