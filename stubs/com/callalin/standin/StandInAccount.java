package com.callalin.standin;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Bolt API's paths of the account screens: the service's terms and each user's agreements, the
 * policies (API versions 1 and 2: phone number and funds settlement), guest backup codes and the restore they
 * allow once, each user's second password (wrong ones in a row lock it), the plates the service set up, and the
 * terms pages of the page server.
 * Users are StandInBolt's; what a user agreed to or registered is kept in the user's data.
 */
public class StandInAccount {

    /** A term of the service: id, title, optional (1) or required (0). */
    static final Object[][] TERMS = {
            {1, "Terms of Service", 0},
            {2, "Privacy Policy", 0},
            {3, "Collection of the phone number", 1},
    };
    /** The policy types: the phone number policy rests on the phone number term; the funds settlement one on none. */
    static final int PHONE_NUMBER_POLICY = 1;
    static final int FUNDS_SETTLEMENT_POLICY = 3;
    private static final int PHONE_NUMBER_TERM = 3;
    /** The age from which the funds settlement policy is granted. */
    static final int ADULT_AGE = 18;

    /** Wrong second passwords in a row that lock it. */
    static final int SECOND_PASSWORD_TRIES = 5;
    private static final int GUEST = NXToyLoginType.LoginTypeGuest.getValue();
    private static final String CODE_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final StandInBolt bolt;
    /** The plates the service set up on its console (putPlate), by code. */
    private final Map<Integer, Object> plates = new ConcurrentHashMap<>();
    /** The game's rating by the game rating board, as the plate info gives it. */
    public volatile String grbRating = "0";
    private final SecureRandom random = new SecureRandom();
    /** Each backup code not yet used, to the npsn of the guest it backs up. */
    private final Map<String, Long> backupCodes = new ConcurrentHashMap<>();

    StandInAccount(StandInServer server, StandInBolt bolt) {
        this.bolt = bolt;

        bolt.route("/sdk/getTermsList.nx", NXToyCryptoType.COMMON, false, call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("terms", terms(loggedIn(call)));
            return StandInBolt.BoltAnswer.ok(result);
        });
        bolt.route("/sdk/agreeTerms.nx", NXToyCryptoType.NPSN, true, this::agreeTerms);

        bolt.route("/sdk/getPolicy.nx", NXToyCryptoType.NPSN, true, call -> {
            Map<String, Object> policy = new LinkedHashMap<>();
            if ("terms".equals(call.string("type"))) {
                policy.put("code", 2505);
                policy.put("terms", termsOf(call.user, PHONE_NUMBER_TERM));
                policy.put("isTermsAgree", isEnabled(call.user, PHONE_NUMBER_POLICY) ? 1 : 0);
            } else if ("purchase".equals(call.string("type"))) {
                policy.put("code", fundsSettlementCode(call.user));
                policy.put("terms", new ArrayList<>());
                policy.put("isTermsAgree", 0);
            } else {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.FAILED_FIND_POLICY, "no policy of type " + call.string("type"));
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("policy", Collections.singletonList(policy));
            return StandInBolt.BoltAnswer.ok(result);
        });
        bolt.route("/sdk/validatePolicy.nx", NXToyCryptoType.NPSN, true, this::validatePolicy);
        bolt.route("/sdk/policy/getList.nx", NXToyCryptoType.NPSN, true, call -> {
            List<Map<String, Object>> policies = new ArrayList<>();
            policies.add(policy(PHONE_NUMBER_POLICY, isEnabled(call.user, PHONE_NUMBER_POLICY) ? 1 : 2, termsOf(call.user, PHONE_NUMBER_TERM)));
            policies.add(policy(FUNDS_SETTLEMENT_POLICY, fundsSettlementCode(call.user) == 2504 ? 1 : 2, new ArrayList<>()));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("policyList", policies);
            return StandInBolt.BoltAnswer.ok(result);
        });
        bolt.route("/sdk/policy/enable.nx", NXToyCryptoType.NPSN, true, call -> {
            for (Object termId : (List<?>) call.body.get("termIDs")) {
                if (((Number) termId).intValue() == PHONE_NUMBER_TERM) {
                    call.user.data.put("policy:" + PHONE_NUMBER_POLICY, true);
                }
            }
            return StandInBolt.BoltAnswer.ok(null);
        });
        bolt.route("/sdk/policy/putConsignment.nx", NXToyCryptoType.NPSN, true, call -> {
            call.user.data.put("consignment", call.integer("state"));
            return StandInBolt.BoltAnswer.ok(null);
        });
        bolt.route("/sdk/policy/getPhoneNumber.nx", NXToyCryptoType.NPSN, true,
                call -> subscription(call.user.data.containsKey("phone")));
        bolt.route("/sdk/policy/putPhoneNumber.nx", NXToyCryptoType.NPSN, true, call -> {
            String phone = call.string("phone");
            if (phone == null || phone.isEmpty()) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "no phone number");
            }
            call.user.data.put("phone", phone);
            return subscription(true);
        });
        bolt.route("/sdk/policy/deletePhoneNumber.nx", NXToyCryptoType.NPSN, true, call -> {
            call.user.data.remove("phone", String.valueOf(call.string("phone")));
            return subscription(call.user.data.containsKey("phone"));
        });
        bolt.route("/sdk/policy/putFundsSettlement.nx", NXToyCryptoType.NPSN, true, call -> {
            YearMonth birth = birthMonth(call.string("birthDate"));
            if (birth == null) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "birthDate is not yyyyMM");
            }
            call.user.data.put("birthDate", birth);
            return subscription(fundsSettlementCode(call.user) == 2504);
        });

        bolt.route("/sdk/getMGToken.nx", NXToyCryptoType.NPSN, true, call -> {
            if (call.user.memType != GUEST) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.BACKUP_NOT_GUEST_USER, "only a guest backs up");
            }
            String code = newBackupCode();
            backupCodes.values().remove(call.user.npsn);
            backupCodes.put(code, call.user.npsn);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("mgToken", code);
            return StandInBolt.BoltAnswer.ok(result);
        });
        bolt.route("/sdk/validateMGToken.nx", NXToyCryptoType.COMMON, false, call ->
                backupCodes.containsKey(String.valueOf(call.string("mgToken")).toUpperCase())
                        ? StandInBolt.BoltAnswer.ok(null)
                        : StandInBolt.BoltAnswer.error(NXToyErrorCode.RESTORE_CODE_INVALID, "no backup of that code"));
        bolt.route("/sdk/migration.nx", NXToyCryptoType.COMMON, false, call -> {
            Long npsn = backupCodes.remove(String.valueOf(call.string("mgToken")).toUpperCase());
            if (npsn == null) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.RESTORE_CODE_INVALID, "no backup of that code");
            }
            StandInBolt.User user = bolt.users.get(npsn);
            // the device's guest sign-in reaches the restored user from now on
            bolt.link(GUEST, call.call.header("uuid"), user);
            bolt.signInTo(user, 2);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("npsn", user.npsn);
            result.put("npToken", user.npToken);
            return StandInBolt.BoltAnswer.ok(result);
        });

        bolt.route("/sdk/secondPassword/register.nx", NXToyCryptoType.NPSN, true, call -> {
            String password = call.string("password");
            if (password == null || !password.matches("[0-9]{6}")) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "a second password is six digits");
            }
            Object current = call.user.data.get("secondPassword");
            if (current != null && !current.equals(call.string("currentPassword"))) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_CAN_NOT_REGISTER, "the current second password is needed to change it");
            }
            call.user.data.put("secondPassword", password);
            call.user.data.put("secondPasswordFailures", 0);
            return StandInBolt.BoltAnswer.ok(null);
        });
        bolt.route("/sdk/secondPassword/verify.nx", NXToyCryptoType.NPSN, true, call -> {
            Object current = call.user.data.get("secondPassword");
            int failures = (Integer) call.user.data.getOrDefault("secondPasswordFailures", 0);
            if (current == null) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_PASSWORD_NOT_FOUDN, "no second password");
            }
            if (failures >= SECOND_PASSWORD_TRIES) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_LOCKED, "the second password is locked");
            }
            if (!current.equals(call.string("password"))) {
                call.user.data.put("secondPasswordFailures", failures + 1);
                return failures + 1 >= SECOND_PASSWORD_TRIES
                        ? StandInBolt.BoltAnswer.error(NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_LOCKED, "the second password is locked")
                        : StandInBolt.BoltAnswer.error(NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_INVALID_PASSWORD,
                        "wrong second password (" + (SECOND_PASSWORD_TRIES - failures - 1) + " tries left)");
            }
            call.user.data.put("secondPasswordFailures", 0);
            return StandInBolt.BoltAnswer.ok(null);
        });

        bolt.route("/sdk/getPlate.nx", NXToyCryptoType.COMMON, false, call -> {
            Object plate = plates.get(call.integer("plateCode"));
            if (plate == null) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "no plate of code " + call.integer("plateCode"));
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("plate", plate);
            result.put("grbRating", grbRating);
            return StandInBolt.BoltAnswer.ok(result);
        });

        server.route(StandInConfig.prefix(ServerType.Page) + "/terms", call -> {
            String termId = StandInStore.form(call.query == null ? "" : call.query).get("termID");
            for (Object[] term : TERMS) {
                if (String.valueOf(term[0]).equals(termId)) {
                    return new StandInServer.Answer(200, "text/html; charset=utf-8",
                            ("<html><body><h1>" + term[1] + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                }
            }
            return new StandInServer.Answer(404, "text/html; charset=utf-8", "<html><body>no such term</body></html>".getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The service sets up a plate on its console: {title, group, items: [{code, title, meta}]} as JSON. */
    public void putPlate(int code, String plateJson) {
        plates.put(code, new Gson().fromJson(plateJson, Map.class));
    }

    /** 16 letters and digits, as the restore screen takes them (four fields of four). */
    private String newBackupCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
        }
        return code.toString();
    }

    /** The user whose npsn and npToken the request carries, or null (not logged in). */
    private StandInBolt.User loggedIn(StandInBolt.BoltCall call) {
        return call.user != null && String.valueOf(call.params.get("npToken")).equals(call.user.npToken) ? call.user : null;
    }

    /** The service's terms, with the user's agreement to each (0 before any answer or without a user). */
    private static List<Map<String, Object>> terms(StandInBolt.User user) {
        List<Map<String, Object>> terms = new ArrayList<>();
        for (Object[] term : TERMS) {
            terms.add(term(user, term));
        }
        return terms;
    }

    private static List<Map<String, Object>> termsOf(StandInBolt.User user, int termId) {
        List<Map<String, Object>> terms = new ArrayList<>();
        for (Object[] term : TERMS) {
            if ((Integer) term[0] == termId) {
                terms.add(term(user, term));
            }
        }
        return terms;
    }

    private static Map<String, Object> term(StandInBolt.User user, Object[] term) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("termID", term[0]);
        map.put("title", term[1]);
        map.put("optional", term[2]);
        map.put("isOptional", -1);
        map.put("isAgree", user == null ? 0 : user.data.getOrDefault("term:" + term[0], 0));
        return map;
    }

    /** Keeps the user's answer to each term and gives the user a new npToken, which carries them. */
    private StandInBolt.BoltAnswer agreeTerms(StandInBolt.BoltCall call) {
        List<?> agreements = (List<?>) call.body.get("terms");
        for (Object item : agreements) {
            Map<?, ?> agreement = (Map<?, ?>) item;
            int termId = ((Number) agreement.get("termID")).intValue();
            int isAgree = ((Number) agreement.get("isAgree")).intValue();
            if (termId < 1 || termId > TERMS.length || (isAgree != 1 && isAgree != 2)) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "no term " + termId + " to answer " + isAgree);
            }
            call.user.data.put("term:" + termId, isAgree);
        }
        call.user.npToken = UUID.randomUUID().toString();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("npToken", call.user.npToken);
        return StandInBolt.BoltAnswer.ok(result);
    }

    /**
     * Policy API version 1: 2502 registers the birth month (answers 2504 granted, 2503 denied); 2505 gets (2505
     * when the phone number is the registered one, else 2501), puts or deletes (2501) the phone number.
     */
    private StandInBolt.BoltAnswer validatePolicy(StandInBolt.BoltCall call) {
        int code = call.integer("code");
        Map<String, Object> result = new LinkedHashMap<>();
        if (code == 2502) {
            YearMonth birth = birthMonth(call.string("yyyyMM"));
            if (birth == null) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "yyyyMM is not a month");
            }
            call.user.data.put("birthDate", birth);
            result.put("code", fundsSettlementCode(call.user));
        } else if (code == 2505) {
            String phone = call.string("phone");
            String method = call.string("method");
            if ("get".equals(method)) {
                result.put("code", phone != null && phone.equals(call.user.data.get("phone")) ? 2505 : 2501);
            } else if ("put".equals(method) && phone != null && !phone.isEmpty()) {
                call.user.data.put("phone", phone);
                result.put("code", 2501);
            } else if ("delete".equals(method)) {
                call.user.data.remove("phone", String.valueOf(phone));
                result.put("code", 2501);
            } else {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "no phone number or method " + method);
            }
        } else {
            return StandInBolt.BoltAnswer.error(NXToyErrorCode.FAILED_FIND_POLICY, "no policy of code " + code);
        }
        return StandInBolt.BoltAnswer.ok(result);
    }

    private static boolean isEnabled(StandInBolt.User user, int policyType) {
        return user.data.containsKey("policy:" + policyType);
    }

    /** 2502 no birth month registered, 2503 registered under age, 2504 granted. */
    private static int fundsSettlementCode(StandInBolt.User user) {
        YearMonth birth = (YearMonth) user.data.get("birthDate");
        if (birth == null) {
            return 2502;
        }
        return birth.plusYears(ADULT_AGE).isAfter(YearMonth.now()) ? 2503 : 2504;
    }

    private static YearMonth birthMonth(String yyyyMM) {
        try {
            return YearMonth.of(Integer.parseInt(yyyyMM.substring(0, 4)), Integer.parseInt(yyyyMM.substring(4)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> policy(int type, int status, List<Map<String, Object>> terms) {
        Map<String, Object> policy = new LinkedHashMap<>();
        policy.put("type", type);
        policy.put("status", status);
        policy.put("terms", terms);
        return policy;
    }

    private static StandInBolt.BoltAnswer subscription(boolean subscribed) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("isSubscription", subscribed ? 1 : 2);
        return StandInBolt.BoltAnswer.ok(result);
    }
}
