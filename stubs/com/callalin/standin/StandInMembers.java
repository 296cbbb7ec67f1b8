package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's own member accounts that the login screens manage (e-mail accounts, Nexon.com,
 * Arena): whether an account exists, password reset mails. An account is made at its first sign-in
 * (StandInBolt's signIn); these paths read and change what the sign-ins stored.
 */
public class StandInMembers {

    private final StandInBolt bolt;

    StandInMembers(StandInBolt bolt) {
        this.bolt = bolt;

        bolt.route("/sdk/isRegisteredNPAA.nx", NXToyCryptoType.COMMON, false, call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("isRegistered", isEmailAccount(call.string("email")) ? 1 : 0);
            return StandInBolt.BoltAnswer.ok(result);
        });
        bolt.route("/sdk/requestResetPasswordNPAA.nx", NXToyCryptoType.COMMON, false, call -> {
            String email = call.string("email");
            if (!isEmailAccount(email)) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "no account for " + email);
            }
            return StandInBolt.BoltAnswer.ok(null);
        });
    }

    private boolean isEmailAccount(String email) {
        return email != null && bolt.findUser(NXToyLoginType.LoginTypeEmail.getValue(), email) != null;
    }
}
