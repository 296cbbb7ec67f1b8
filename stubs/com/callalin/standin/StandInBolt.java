package com.callalin.standin;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in Bolt API server: bodies, npparams and answers are encoded with the SDK's own NXCrypto, by the crypto
 * types the SDK's request of that path uses. Answers are {errorCode, errorText, errorDetail, result{...}}.
 * It keeps the users: a guest sign-in creates one, with an npsn and an npToken.
 */
public class StandInBolt {

    /** A user of the platform. */
    public static class User {
        public final long npsn;
        public final int memType;
        public final String memId;
        public volatile String npToken;
        public volatile boolean tokenExpired;
        /** Withdrawn by the user: signing in answers 1301 until the user is recovered. */
        public volatile boolean withdrawn;
        /** Banned by the platform: signing in answers 1204. */
        public volatile boolean banned;
        public final Map<String, Object> data = new ConcurrentHashMap<>();

        User(long npsn, int memType, String memId) {
            this.npsn = npsn;
            this.memType = memType;
            this.memId = memId;
            this.npToken = UUID.randomUUID().toString();
        }
    }

    /** A decoded Bolt request. user is the npsn header's user once its npToken was checked. */
    public static class BoltCall {
        public final StandInServer.Call call;
        public final Map<String, Object> body;
        public final Map<String, Object> params;
        public final long npsn;
        public final User user;

        BoltCall(StandInServer.Call call, Map<String, Object> body, Map<String, Object> params, long npsn, User user) {
            this.call = call;
            this.body = body;
            this.params = params;
            this.npsn = npsn;
            this.user = user;
        }

        public String string(String key) {
            Object value = body.get(key);
            return value == null ? null : String.valueOf(value);
        }

        public int integer(String key) {
            Object value = body.get(key);
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
        }
    }

    /** What a Bolt route answers: an error code and text, and the result object. */
    public static class BoltAnswer {
        final int errorCode;
        final String errorText;
        final Object result;

        BoltAnswer(int errorCode, String errorText, Object result) {
            this.errorCode = errorCode;
            this.errorText = errorText;
            this.result = result;
        }

        public static BoltAnswer ok(Object result) {
            return new BoltAnswer(0, "", result);
        }

        public static BoltAnswer error(NXToyErrorCode code, String text) {
            return new BoltAnswer(code.getCode(), text, null);
        }
    }

    public interface BoltRoute {
        BoltAnswer handle(BoltCall call) throws Exception;
    }

    private static final Gson gson = new Gson();
    private final StandInServer server;
    private final AtomicLong npsnSequence = new AtomicLong(1000000);
    public final Map<Long, User> users = new ConcurrentHashMap<>();
    /** "memType:memId" of every membership id (a provider's user id, an e-mail, a guest's uuid) to its npsn. */
    private final Map<String, Long> memberships = new ConcurrentHashMap<>();
    /** The password of a password membership (Nexon.com, e-mail, Arena), by "memType:memId". */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    StandInBolt(StandInServer server) {
        this.server = server;

        route("/sdk/signIn.nx", NXToyCryptoType.COMMON, false, this::signIn);
        route("/sdk/createNPToken.nx", NXToyCryptoType.NPSN, false, this::createNPToken);
        route("/sdk/twitch/prime/notify.nx", NXToyCryptoType.NPSN, true, call -> {
            call.user.data.put("twitchPrimeReward:" + call.string("offerId"), call.string("token"));
            return BoltAnswer.ok(null);
        });
    }

    /**
     * Serves a Bolt path whose body, npparams and answer use one crypto type. With checkToken, the npsn header's
     * user must exist and the npparams' npToken must be that user's live token (an expired one answers 5002).
     */
    public void route(String path, NXToyCryptoType cryptoType, boolean checkToken, BoltRoute route) {
        server.route(StandInConfig.prefix(NXPApplicationConfigInterface.ServerType.Bolt) + path, call -> {
            long npsn = parseLong(call.header("npsn"));
            Map<String, Object> body;
            Map<String, Object> params;
            try {
                body = decode(call.body, cryptoType, npsn);
                String npparams = call.header("npparams");
                params = npparams == null ? new LinkedHashMap<>() : decode(NXByteUtil.HexStringToBytes(npparams), cryptoType, npsn);
            } catch (Exception e) {
                return StandInServer.Answer.json(400, gson.toJson(errorMap(NXToyErrorCode.INVALID_ARGS.getCode(), "undecodable request", e.toString())));
            }

            User user = users.get(npsn);
            BoltAnswer answer;
            if (checkToken && (user == null || !String.valueOf(params.get("npToken")).equals(user.npToken))) {
                answer = BoltAnswer.error(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "invalid npToken");
            } else if (checkToken && user.tokenExpired) {
                answer = BoltAnswer.error(NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED, "npToken expired");
            } else {
                answer = route.handle(new BoltCall(call, body, params, npsn, user));
            }

            Map<String, Object> json = errorMap(answer.errorCode, answer.errorText, answer.errorText);
            if (answer.result != null) {
                json.put("result", answer.result);
            }
            byte[] encoded = new NXCrypto().encrypt(gson.toJson(json).getBytes(StandardCharsets.UTF_8), cryptoType, npsn);
            return new StandInServer.Answer(200, "application/octet-stream", encoded);
        });
    }

    /** The platform ends a user's npToken, as time would. */
    public void expireToken(long npsn) {
        users.get(npsn).tokenExpired = true;
    }

    /**
     * A guest signs in with its device's uuid. Any other membership signs in with its id (userID) and its
     * provider's token or its password (passwd): an id seen for the first time is linked to the guest named by the
     * npsn header (loginResultType 0) or becomes a new user (1); a known id signs in to its user (2), unless that
     * user is banned (1204), withdrawn (1301), or the header names another guest that must first be resolved (1202).
     */
    private BoltAnswer signIn(BoltCall call) {
        int memType = call.integer("memType");
        String uuid = call.string("uuid");
        if (uuid == null || uuid.isEmpty()) {
            return BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "uuid is empty");
        }
        if (memType == NXToyLoginType.LoginTypeGuest.getValue()) {
            User user = findUser(memType, uuid);
            if (user == null) {
                user = createUser(memType, uuid);
            }
            BoltAnswer refusal = refusal(user);
            return refusal != null ? refusal : signInTo(user, 1);
        }
        if (!NXToyLoginType.isValidLoginType(memType)) {
            return BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "unsupported memType " + memType);
        }
        String userId = call.string("userID");
        if (memType == NXToyLoginType.LoginTypeNXNet.getValue()) {
            // NXNet signs in with the ticket of its login page, which names the account
            userId = server.loginPages.nxNetAccount(userId);
        }
        if (userId == null || userId.isEmpty()) {
            return BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "userID is empty");
        }
        String passwd = call.string("passwd");
        String key = memType + ":" + userId;
        User owner = findUser(memType, userId);
        User caller = users.get(call.npsn);
        boolean callerIsGuest = caller != null && caller.memType == NXToyLoginType.LoginTypeGuest.getValue() && !caller.withdrawn;

        if (owner == null) {
            if (isPasswordMembership(memType)) {
                passwords.put(key, passwd == null ? "" : passwd);
            }
            if (callerIsGuest) {
                memberships.put(key, caller.npsn);
                return signInTo(caller, 0);
            }
            return signInTo(createUser(memType, userId), 1);
        }
        if (isPasswordMembership(memType) && !String.valueOf(passwords.get(key)).equals(passwd)) {
            return BoltAnswer.error(NXToyErrorCode.EMAIL_LOGIN_PASSWORD_INVALID, "wrong password");
        }
        BoltAnswer refusal = refusal(owner);
        if (refusal != null) {
            return refusal;
        }
        if (callerIsGuest && caller != owner) {
            return BoltAnswer.error(NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE, "the id belongs to another user");
        }
        return signInTo(owner, 2);
    }

    /** A banned user can't sign in; a withdrawn one is told so, with the days left to recover. */
    private static BoltAnswer refusal(User user) {
        if (user.banned) {
            return BoltAnswer.error(NXToyErrorCode.AUTH_BANNED_USER, "banned user");
        }
        if (user.withdrawn) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("withdrawExpiresIn", user.data.getOrDefault("withdrawExpiresIn", 0));
            return new BoltAnswer(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode(), "withdrawn user", result);
        }
        return null;
    }

    private static boolean isPasswordMembership(int memType) {
        return memType == NXToyLoginType.LoginTypeNXCom.getValue() || memType == NXToyLoginType.LoginTypeEmail.getValue()
                || memType == NXToyLoginType.LoginTypeNXArena.getValue();
    }

    private User createUser(int memType, String memId) {
        User user = new User(npsnSequence.incrementAndGet(), memType, memId);
        users.put(user.npsn, user);
        memberships.put(memType + ":" + memId, user.npsn);
        return user;
    }

    /** A new npToken for the user, answered with the login result. */
    public BoltAnswer signInTo(User user, int loginResultType) {
        user.npToken = UUID.randomUUID().toString();
        user.tokenExpired = false;
        Map<String, Object> result = loginResult(user);
        result.put("loginResultType", loginResultType);
        return BoltAnswer.ok(result);
    }

    private BoltAnswer createNPToken(BoltCall call) {
        User user = users.get(call.npsn);
        if (user == null || !String.valueOf(call.params.get("npToken")).equals(user.npToken)) {
            return BoltAnswer.error(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "invalid npToken");
        }
        user.npToken = UUID.randomUUID().toString();
        user.tokenExpired = false;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("npToken", user.npToken);
        return BoltAnswer.ok(result);
    }

    /** The password a password membership signs in with (as its sign-in sends it), or null. */
    public String getPassword(int memType, String memId) {
        return passwords.get(memType + ":" + memId);
    }

    /** The platform changes a password membership's password (a reset). */
    public void setPassword(int memType, String memId, String passwd) {
        passwords.put(memType + ":" + memId, passwd);
    }

    /** The membership id is the user's from now on (a guest device restored to a backed-up user). */
    public void link(int memType, String memId, User user) {
        memberships.put(memType + ":" + memId, user.npsn);
    }

    /** The user that holds this membership id, or null. */
    public User findUser(int memType, String memId) {
        Long npsn = memberships.get(memType + ":" + memId);
        return npsn == null ? null : users.get(npsn);
    }

    public Map<String, Object> loginResult(User user) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("npSN", user.npsn);
        result.put("npToken", user.npToken);
        result.put("umKey", "um:" + user.npsn);
        return result;
    }

    private static Map<String, Object> errorMap(int errorCode, String errorText, String errorDetail) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("errorCode", errorCode);
        map.put("errorText", errorText);
        map.put("errorDetail", errorDetail);
        return map;
    }

    private static Map<String, Object> decode(byte[] bytes, NXToyCryptoType cryptoType, long npsn) {
        if (bytes == null || bytes.length == 0) {
            return new LinkedHashMap<>();
        }
        String json = new String(new NXCrypto().decrypt(bytes, cryptoType, npsn), StandardCharsets.UTF_8);
        Map<String, Object> map = gson.fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
        return map == null ? new LinkedHashMap<>() : map;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
