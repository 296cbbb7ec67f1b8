package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's own member accounts that the login screens manage (e-mail accounts, Nexon.com,
 * Arena): whether an account exists, password reset mails, Arena's mailed verification codes and password changes.
 * An account is made at its first sign-in (StandInBolt's signIn); these paths read and change what it stored.
 */
public class StandInMembers {

    private final StandInBolt bolt;

    private static final int ARENA = NXToyLoginType.LoginTypeNXArena.getValue();
    private final SecureRandom random = new SecureRandom();
    /** The last verification code mailed to each Arena account. */
    private final Map<String, String> mailedCodes = new ConcurrentHashMap<>();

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

        for (String path : new String[]{"sendVerificationCodeForResetPassword", "sendEmailForUnprotectNUser", "resendVerificationCodeForSignUp"}) {
            bolt.route("/sdk/arena/" + path + ".nx", NXToyCryptoType.COMMON, false, this::mailArenaCode);
        }
        for (String path : new String[]{"verifyForResetPassword", "verifyUnprotectNUser", "verifyForSignUp"}) {
            bolt.route("/sdk/arena/" + path + ".nx", NXToyCryptoType.COMMON, false, this::verifyArenaCode);
        }
        bolt.route("/sdk/arena/sendResetPasswordForSUser.nx", NXToyCryptoType.COMMON, false, call -> {
            String email = call.string("email");
            String current = bolt.getPassword(ARENA, email);
            if (current == null || !current.equals(call.string("currentPasswd"))) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.ARENA_AUTH_WRONG_PASSWORD, "wrong password");
            }
            bolt.setPassword(ARENA, email, call.string("passwd"));
            return StandInBolt.BoltAnswer.ok(null);
        });
    }

    /** The code of the last verification mail sent to an Arena account, as its owner reads it. */
    public String mailedArenaCode(String email) {
        return mailedCodes.get(email);
    }

    private StandInBolt.BoltAnswer mailArenaCode(StandInBolt.BoltCall call) {
        String email = call.string("email");
        if (email == null || bolt.findUser(ARENA, email) == null) {
            return StandInBolt.BoltAnswer.error(NXToyErrorCode.ARENA_AUTH_NOT_AVAILABLE_ID, "no Arena account " + email);
        }
        mailedCodes.put(email, String.format("%06d", random.nextInt(1000000)));
        return StandInBolt.BoltAnswer.ok(null);
    }

    /** The mailed code verifies the account; with a password (reset, reactivation) it becomes the new one. */
    private StandInBolt.BoltAnswer verifyArenaCode(StandInBolt.BoltCall call) {
        String email = call.string("email");
        String code = mailedCodes.get(email);
        if (code == null || !code.equals(call.string("code"))) {
            return StandInBolt.BoltAnswer.error(NXToyErrorCode.ARENA_AUTH_WRONG_VERIFICATION_CODE, "wrong verification code");
        }
        mailedCodes.remove(email);
        if (call.string("passwd") != null) {
            bolt.setPassword(ARENA, email, call.string("passwd"));
        }
        return StandInBolt.BoltAnswer.ok(null);
    }

    private boolean isEmailAccount(String email) {
        return email != null && bolt.findUser(NXToyLoginType.LoginTypeEmail.getValue(), email) != null;
    }
}
