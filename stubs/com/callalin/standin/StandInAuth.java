package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Bolt API's account paths beside sign-in: recover a withdrawn user, withdraw, the user's information and the
 * game entry. Users are StandInBolt's.
 */
public class StandInAuth {

    /** Days a withdrawn user has to recover. */
    static final int WITHDRAW_EXPIRES_IN_DAYS = 30;

    private final StandInBolt bolt;

    StandInAuth(StandInBolt bolt) {
        this.bolt = bolt;
        bolt.route("/sdk/recoverUser.nx", NXToyCryptoType.COMMON, false, call -> recover(call, call.string("userID")));
        bolt.route("/sdk/recoverUserWithGcid.nx", NXToyCryptoType.COMMON, false, call -> recover(call, call.string("gcId")));
        bolt.route("/sdk/unregisterSvc.nx", NXToyCryptoType.NPSN, true, call -> {
            call.user.withdrawn = true;
            call.user.data.put("withdrawExpiresIn", WITHDRAW_EXPIRES_IN_DAYS);
            call.user.npToken = "";
            return StandInBolt.BoltAnswer.ok(null);
        });
        bolt.route("/sdk/getUserInfo.nx", NXToyCryptoType.NPSN, true, call -> {
            Map<String, Object> userInfo = new LinkedHashMap<>();
            userInfo.put("npsn", call.user.npsn);
            userInfo.put("memType", call.user.memType);
            userInfo.put("memID", call.user.memId);
            userInfo.put("subID", call.user.memId);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("npsnUserInfo", userInfo);
            return StandInBolt.BoltAnswer.ok(result);
        });
        bolt.route("/sdk/enterToy.nx", NXToyCryptoType.NPSN, true, call -> {
            call.user.data.put("entered", System.currentTimeMillis());
            return StandInBolt.BoltAnswer.ok(null);
        });
    }

    /** A withdrawn user of that membership id comes back with a new npToken; anyone else is told why not. */
    private StandInBolt.BoltAnswer recover(StandInBolt.BoltCall call, String memId) {
        int memType = call.integer("memType");
        StandInBolt.User user = memId == null ? null : bolt.findUser(memType, memType == NXToyLoginType.LoginTypeGuest.getValue() ? call.string("uuid") : memId);
        if (user == null) {
            return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_NPSN, "no user of that id");
        }
        if (!user.withdrawn) {
            return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "the user is not withdrawn");
        }
        user.withdrawn = false;
        user.data.remove("withdrawExpiresIn");
        return bolt.signInTo(user, 2);
    }
}
