package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Bolt API's social paths: SNS and Kakao ids linked to users (link, unlink, validate, the npsns of
 * friends' ids), Kakao guild chats (create, join, leave, delete, kick, profiles, messages) and Twitch Prime (the
 * game's offers, membership). Links and guild chats are kept, so each answer comes from what earlier calls stored.
 */
public class StandInSocial {

    /** A guild's Kakao chat: its members (Kakao player id to nickname and npsn) and the messages sent to it. */
    public static class GuildChat {
        public final String guildChatId;
        public final String ownerPlayerId;
        public final Map<String, String> nicknames = new ConcurrentHashMap<>();
        public final Map<String, Long> npsns = new ConcurrentHashMap<>();
        public final List<Map<String, Object>> messages = Collections.synchronizedList(new ArrayList<>());

        GuildChat(String guildChatId, String ownerPlayerId) {
            this.guildChatId = guildChatId;
            this.ownerPlayerId = ownerPlayerId;
        }
    }

    private final StandInBolt bolt;
    /** "memType:memId" of each linked SNS or Kakao id to the npsn it is linked to. */
    private final Map<String, Long> links = new ConcurrentHashMap<>();
    /** Guild chats by "gameWorldId/gameGuildId". */
    public final Map<String, GuildChat> guildChats = new ConcurrentHashMap<>();
    /** The Twitch Prime offers of each game (Amazon game id). */
    private final Map<String, List<Map<String, Object>>> twitchOffers = new ConcurrentHashMap<>();
    /** The Amazon access tokens of Twitch Prime members. */
    private final Set<String> primeMemberTokens = ConcurrentHashMap.newKeySet();

    StandInSocial(StandInBolt bolt) {
        this.bolt = bolt;
        NXToyCryptoType npsn = NXToyCryptoType.NPSN;

        bolt.route("/sdk/getNPSNs.nx", npsn, true, this::getNPSNs);
        bolt.route("/sdk/linkMemIDtoNPSN.nx", npsn, true, call -> {
            link(call.integer("memType"), call.string("memID"), call.npsn);
            return StandInBolt.BoltAnswer.ok(null);
        });
        bolt.route("/sdk/linkKakaoIDtoNPSN.nx", npsn, true, call -> {
            link(call.integer("memType"), call.string("memID"), call.npsn);
            return StandInBolt.BoltAnswer.ok(null);
        });
        bolt.route("/sdk/unlinkMemIDtoNPSN.nx", npsn, true, call -> {
            String prefix = call.integer("memType") + ":";
            links.entrySet().removeIf(link -> link.getKey().startsWith(prefix) && link.getValue() == call.npsn);
            return StandInBolt.BoltAnswer.ok(null);
        });
        // may this id be linked to the caller? not while another user holds it (1102)
        bolt.route("/sdk/validateLinkMemIDtoNPSN.nx", npsn, true, call -> {
            Long owner = links.get(call.integer("memType") + ":" + call.string("memID"));
            return owner != null && owner != call.npsn
                    ? StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_NPSN, "the id is linked to another user")
                    : StandInBolt.BoltAnswer.ok(null);
        });
        // is the caller linked to this id? (1102 if not)
        bolt.route("/sdk/validateNPSNtoLinkMemID.nx", npsn, true, call -> isLinked(call, call.string("memID")) ? StandInBolt.BoltAnswer.ok(null)
                : StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_NPSN, "the user is not linked to the id"));

        bolt.route("/sdk/createKakaoGuildChat.nx", npsn, true, this::createGuildChat);
        bolt.route("/sdk/joinKakaoGuildChat.nx", npsn, true, call -> inGuildChat(call, call.string("joinChatPlayerId"), false, chat -> {
            chat.nicknames.put(call.string("joinChatPlayerId"), call.string("joinChatPlayerNickName"));
            chat.npsns.put(call.string("joinChatPlayerId"), call.npsn);
            return StandInBolt.BoltAnswer.ok(null);
        }));
        bolt.route("/sdk/leaveKakaoGuildChat.nx", npsn, true, call -> inGuildChat(call, call.string("playerId"), true, chat -> {
            chat.nicknames.remove(call.string("playerId"));
            chat.npsns.remove(call.string("playerId"));
            return StandInBolt.BoltAnswer.ok(null);
        }));
        bolt.route("/sdk/deleteKakaoGuildChat.nx", npsn, true, call -> inGuildChat(call, call.string("playerId"), false, chat -> {
            if (!chat.ownerPlayerId.equals(call.string("playerId"))) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.KAKAO_SERVER_NOT_ACCEPTABLE, "only the guild chat's creator can delete it");
            }
            guildChats.remove(guildKey(call));
            return StandInBolt.BoltAnswer.ok(null);
        }));
        bolt.route("/sdk/kickFromKakaoGuildChat.nx", npsn, true, call -> inGuildChat(call, call.string("playerId"), true, chat -> {
            if (!chat.ownerPlayerId.equals(call.string("playerId"))) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.KAKAO_SERVER_NOT_ACCEPTABLE, "only the guild chat's creator can remove users");
            }
            long kicked = Long.parseLong(call.string("kickNpsn"));
            chat.npsns.entrySet().removeIf(member -> {
                boolean remove = member.getValue() == kicked;
                if (remove) {
                    chat.nicknames.remove(member.getKey());
                }
                return remove;
            });
            return StandInBolt.BoltAnswer.ok(null);
        }));
        bolt.route("/sdk/updateKakaoGuildChatProfile.nx", npsn, true, call -> inGuildChat(call, call.string("playerId"), true, chat -> {
            chat.nicknames.put(call.string("playerId"), call.string("playerNickName"));
            return StandInBolt.BoltAnswer.ok(null);
        }));
        bolt.route("/sdk/sendFeedMessageToKakaoGuildChat.nx", npsn, true, call -> inGuildChat(call, call.string("playerId"), true, chat -> {
            chat.messages.add(call.body);
            return StandInBolt.BoltAnswer.ok(null);
        }));
        bolt.route("/sdk/sendTemplateMessageToKakaoGuildChat.nx", npsn, true, call -> inGuildChat(call, call.string("playerId"), true, chat -> {
            chat.messages.add(call.body);
            return StandInBolt.BoltAnswer.ok(null);
        }));

        bolt.route("/sdk/twitch/prime/getOffers.nx", NXToyCryptoType.COMMON, false, call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("offers", twitchOffers.getOrDefault(String.valueOf(call.string("gameId")), new ArrayList<>()));
            return StandInBolt.BoltAnswer.ok(result);
        });
        bolt.route("/sdk/twitch/prime/verifyMembership.nx", npsn, true, call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("isPrimeMember", primeMemberTokens.contains(call.string("token")));
            return StandInBolt.BoltAnswer.ok(result);
        });
    }

    /** Links an SNS or Kakao id to a user, as the user's connect does (a friend who already plays has one). */
    public void link(int memType, String memId, long npsn) {
        links.put(memType + ":" + memId, npsn);
    }

    /** The game (Amazon game id) offers this Twitch Prime reward. */
    public void addTwitchPrimeOffer(String gameId, String offerId, String title) {
        Map<String, Object> offer = new LinkedHashMap<>();
        offer.put("offerId", offerId);
        offer.put("title", title);
        twitchOffers.computeIfAbsent(gameId, id -> Collections.synchronizedList(new ArrayList<>())).add(offer);
    }

    /** The Amazon account of this access token has Twitch Prime. */
    public void addTwitchPrimeMember(String amazonAccessToken) {
        primeMemberTokens.add(amazonAccessToken);
    }

    /**
     * The npsn of each id in order (the user that signs in with it, else 0), and the users each id is linked to.
     */
    private StandInBolt.BoltAnswer getNPSNs(StandInBolt.BoltCall call) {
        int memType = call.integer("memType");
        List<Long> npSNs = new ArrayList<>();
        Map<String, List<Long>> linkWithSNS = new LinkedHashMap<>();
        Object memIds = call.body.get("memIDs");
        for (Object memId : memIds instanceof List ? (List<?>) memIds : new ArrayList<>()) {
            StandInBolt.User user = bolt.findUser(memType, String.valueOf(memId));
            npSNs.add(user == null ? 0L : user.npsn);
            Long linked = links.get(memType + ":" + memId);
            if (linked != null) {
                linkWithSNS.put(String.valueOf(memId), Collections.singletonList(linked));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("npSNs", npSNs);
        result.put("linkWithSNS", linkWithSNS);
        return StandInBolt.BoltAnswer.ok(result);
    }

    private boolean isLinked(StandInBolt.BoltCall call, String playerId) {
        Long owner = links.get(call.integer("memType") + ":" + playerId);
        return owner != null && owner == call.npsn;
    }

    private StandInBolt.BoltAnswer createGuildChat(StandInBolt.BoltCall call) {
        String playerId = call.string("createdChatPlayerId");
        if (!isKakaoPlayer(call, playerId)) {
            return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_NPSN, "the user is not linked to the Kakao player");
        }
        String key = guildKey(call);
        if (guildChats.containsKey(key)) {
            return StandInBolt.BoltAnswer.error(NXToyErrorCode.KAKAO_SERVER_BAD_REQUEST, "the guild already has a chat");
        }
        GuildChat chat = new GuildChat(String.valueOf(Math.abs(key.hashCode())), playerId);
        chat.nicknames.put(playerId, call.string("createdChatPlayerCharacterNickName"));
        chat.npsns.put(playerId, call.npsn);
        guildChats.put(key, chat);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("guildChatId", chat.guildChatId);
        result.put("gameWorldId", call.string("gameWorldId"));
        return StandInBolt.BoltAnswer.ok(result);
    }

    private interface GuildChatRoute {
        StandInBolt.BoltAnswer handle(GuildChat chat);
    }

    /**
     * Runs a guild chat call of a Kakao player linked to the caller: the guild must have a chat (else 36007), and
     * where member is asked the player must be in it (else 36003).
     */
    private StandInBolt.BoltAnswer inGuildChat(StandInBolt.BoltCall call, String playerId, boolean member, GuildChatRoute route) {
        if (!isKakaoPlayer(call, playerId)) {
            return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_NPSN, "the user is not linked to the Kakao player");
        }
        GuildChat chat = guildChats.get(guildKey(call));
        if (chat == null) {
            return StandInBolt.BoltAnswer.error(NXToyErrorCode.KAKAO_SERVER_BAD_REQUEST, "no guild chat for guild " + call.string("gameGuildId"));
        }
        if (member && !chat.nicknames.containsKey(playerId)) {
            return StandInBolt.BoltAnswer.error(NXToyErrorCode.KAKAO_SERVER_NOT_ACCEPTABLE, "the player is not in the guild chat");
        }
        return route.handle(chat);
    }

    private boolean isKakaoPlayer(StandInBolt.BoltCall call, String playerId) {
        Long owner = links.get(NXToyLoginType.LoginTypeKakao.getValue() + ":" + playerId);
        return owner != null && owner == call.npsn;
    }

    private static String guildKey(StandInBolt.BoltCall call) {
        String world = call.string("gameWorldId");
        return (world == null ? "" : world) + "/" + call.string("gameGuildId");
    }
}
