package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyUserInfo;

import java.util.List;

/**
 * An SNS user's friends: those who play (friends, with their npsn) and those who can be invited (invites).
 */
public class NXToyFriendsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public List<NXToyUserInfo> friends;
        public List<NXToyUserInfo> invites;
        public int hasNext;
    }

    public NXToyFriendsResult() {
        this(0, "", "");
    }

    public NXToyFriendsResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXToyFriendsResult(int errorCode, String errorText, String errorDetail) {
        this(errorCode, errorText, errorDetail, NXToyRequestTag.GetFriends.getValue());
    }

    public NXToyFriendsResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }
}
