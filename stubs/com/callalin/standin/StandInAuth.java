package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Bolt API's account paths beside sign-in: recover a withdrawn user, withdraw, the user's information and the
 * game entry (which answers the service's ending banner, the first of the banners its console stored for the ending
 * group, and the offerwall its console set); the Nexon SN of a Nexon.com account (by its id and password) or of a membership linked to a Nexon
 * account, and the encrypted user Nexon.com's member pages open with. Users are StandInBolt's.
 */
public class StandInAuth {

    /** Days a withdrawn user has to recover. */
    static final int WITHDRAW_EXPIRES_IN_DAYS = 30;

    private final StandInBolt bolt;
    /** The offerwall (its id and title) the console set for each service id. */
    private final Map<String, String[]> offerwalls = new java.util.concurrent.ConcurrentHashMap<>();

    StandInAuth(StandInServer server) {
        this.bolt = server.bolt;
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
            Long nexonSN = nexonSNOf(call.user.memType, call.user.memId);
            if (nexonSN != null) {
                result.put("NexonSN", nexonSN);
            }
            return StandInBolt.BoltAnswer.ok(result);
        });
        bolt.route("/sdk/getNexonSNByNXKLogin.nx", NXToyCryptoType.NPSN, true, call -> {
            String id = call.string("userID");
            String passwd = bolt.getPassword(NXToyLoginType.LoginTypeNXCom.getValue(), id);
            if (passwd == null || !passwd.equals(call.string("passwd"))) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.EMAIL_LOGIN_PASSWORD_INVALID, "wrong id or password");
            }
            return nexonSN(NXToyLoginType.LoginTypeNXCom.getValue(), id, true);
        });
        bolt.route("/sdk/getNexonSNByMembershipId.nx", NXToyCryptoType.NPSN, true,
                call -> nexonSN(call.integer("memType"), call.string("memID"), false));
        bolt.route("/sdk/encryptForNXKRealNameAuthentication.nx", NXToyCryptoType.NPSN, true, call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("encrypt", Long.toHexString(call.npsn) + Long.toHexString(System.nanoTime()));
            return StandInBolt.BoltAnswer.ok(result);
        });
        bolt.route("/sdk/enterToy.nx", NXToyCryptoType.NPSN, true, call -> {
            call.user.data.put("entered", System.currentTimeMillis());
            Map<String, Object> result = new LinkedHashMap<>();
            java.util.List<Map<String, Object>> endingBanners = server.boards.banners(0);
            if (!endingBanners.isEmpty()) {
                result.put("endingBanner", endingBanners.get(0));
            }
            String[] offerwall = offerwalls.get(String.valueOf(call.params.get("svcID")));
            if (offerwall != null) {
                result.put("offerwallId", offerwall[0]);
                result.put("offerwallTitle", offerwall[1]);
            }
            return StandInBolt.BoltAnswer.ok(result);
        });
    }

    /** The console sets the service's offerwall. */
    public void setOfferwall(String serviceId, String offerwallId, String title) {
        offerwalls.put(serviceId, new String[]{offerwallId, title});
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

    /** Nexon accounts: the membership ("memType:memId") each is signed in with, to its Nexon SN. */
    private final Map<String, Long> nexonSNs = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicLong nexonSNSequence = new java.util.concurrent.atomic.AtomicLong(90000000000L);

    /** The Nexon SN of a membership: a Nexon.com account's own (made at its first ask), or the one linked to it. */
    private StandInBolt.BoltAnswer nexonSN(int memType, String memId, boolean asNumber) {
        if (memId == null || memId.isEmpty()) {
            return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "memID is empty");
        }
        long sn = nexonSNs.computeIfAbsent(memType + ":" + memId, k -> nexonSNSequence.incrementAndGet());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("nexonSN", asNumber ? (Object) sn : String.valueOf(sn));
        result.put("memSNUuid", java.util.UUID.nameUUIDFromBytes((memType + ":" + memId).getBytes()).toString());
        return StandInBolt.BoltAnswer.ok(result);
    }

    /** The Nexon SN the platform keeps for a membership, or null. */
    public Long nexonSNOf(int memType, String memId) {
        return nexonSNs.get(memType + ":" + memId);
    }
}
