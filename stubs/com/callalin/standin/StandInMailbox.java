package com.callalin.standin;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the mailbox server (a game service that can't be had here). A game server sends mails to a user's
 * ACCOUNT, CHARACTER or NOTE box ({@link #sendMail}); the SDK pages them in the asked sort, with the key of the
 * page's last mail; newMessage tells which boxes got mail the user hasn't seen since the last enterMail.
 * Requests are plain JSON with the user's npToken (the Bolt user's) in the x-toy-nptoken header.
 * Error codes in the answer: 1 the npToken is no live one, 4 invalid parameter, 8 no mails to show.
 */
public class StandInMailbox {

    private static final int DEFAULT_PAGE_SIZE = 10;

    /** A mail as stored; unseen until the user enters the mailbox. */
    private static class Mail {
        final long seq;
        final String mailboxType;
        final long npsn;
        final String characterId;
        final String title;
        final long sendDateMs;
        final long expireDateMs;
        volatile boolean unseen = true;

        Mail(long seq, String mailboxType, long npsn, String characterId, String title, long sendDateMs, long expireDateMs) {
            this.seq = seq;
            this.mailboxType = mailboxType;
            this.npsn = npsn;
            this.characterId = characterId;
            this.title = title;
            this.sendDateMs = sendDateMs;
            this.expireDateMs = expireDateMs;
        }

        String mailId() {
            return "mail-" + seq;
        }

        boolean isIn(String type, long npsn, String characterId) {
            return mailboxType.equals(type) && this.npsn == npsn && this.characterId.equals(characterId);
        }

        Map<String, Object> toJson() {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("npsn", String.valueOf(npsn));
            user.put("characterId", characterId);
            Map<String, Object> sender = new LinkedHashMap<>();
            sender.put("npsn", "");
            sender.put("name", "game");
            sender.put("characterId", "");
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("mailId", mailId());
            json.put("mailboxType", mailboxType);
            json.put("user", user);
            json.put("sender", sender);
            json.put("title", title);
            json.put("body", "");
            json.put("items", new ArrayList<>());
            json.put("meta", "");
            json.put("sendDateMs", sendDateMs);
            json.put("expireDateMs", expireDateMs);
            return json;
        }
    }

    /** An answer with an error code of the mailbox server. */
    private static class MailboxError extends Exception {
        final int status;
        final int code;

        MailboxError(int status, int code, String text) {
            super(text);
            this.status = status;
            this.code = code;
        }
    }

    private interface MailboxRoute {
        Map<String, Object> handle(StandInBolt.User user, Map<String, Object> body) throws MailboxError;
    }

    private static final Gson gson = new Gson();
    private final StandInServer server;
    private final List<Mail> mails = new CopyOnWriteArrayList<>();
    private final AtomicLong mailSequence = new AtomicLong();

    /** The service's mailbox settings, as the setting path answers them. */
    public final Map<String, Object> setting = new LinkedHashMap<>();

    StandInMailbox(StandInServer server) {
        this.server = server;
        setting.put("useAccountMail", true);
        setting.put("useAccountNoteMail", false);
        setting.put("useCharacterMail", true);
        setting.put("useNoteMail", true);
        setting.put("iconUrl", server.getUrl() + "/mailbox/icon.png");
        Map<String, Object> names = new LinkedHashMap<>();
        names.put("ACCOUNT", "Account mail");
        names.put("CHARACTER", "Character mail");
        names.put("NOTE", "Notes");
        setting.put("mailboxName", names);

        route("mails", this::mails);
        route("setting", (user, body) -> new LinkedHashMap<>(setting));
        route("newMessage", this::newMessage);
        route("enterMail", this::enterMail);
    }

    /**
     * What a game server does: sends a mail to a user's box. characterId names the character of a CHARACTER or
     * NOTE mail ("" for an ACCOUNT mail or an account's note); the mail expires expiresInMs after it is sent.
     * Returns the mail's id.
     */
    public String sendMail(long npsn, String characterId, String mailboxType, String title, long expiresInMs) {
        long now = System.currentTimeMillis();
        Mail mail = new Mail(mailSequence.incrementAndGet(), mailboxType, npsn, characterId, title, now, now + expiresInMs);
        mails.add(mail);
        return mail.mailId();
    }

    private void route(String name, MailboxRoute route) {
        server.route(StandInConfig.prefix(NXPApplicationConfigInterface.ServerType.Mailbox) + "/api/sdk/v1/" + name, call -> {
            Map<String, Object> answer;
            int status = 200;
            try {
                StandInBolt.User user = liveUser(call.header("x-toy-nptoken"));
                Map<String, Object> body = call.body.length == 0 ? new LinkedHashMap<>()
                        : gson.fromJson(call.bodyText(), new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
                answer = route.handle(user, body);
                answer.put("errorCode", 0);
            } catch (MailboxError e) {
                status = e.status;
                answer = new LinkedHashMap<>();
                answer.put("errorCode", e.code);
                answer.put("error", e.getMessage());
                answer.put("errorDescription", e.getMessage());
            }
            return StandInServer.Answer.json(status, gson.toJson(answer));
        });
    }

    private StandInBolt.User liveUser(String npToken) throws MailboxError {
        for (StandInBolt.User user : server.bolt.users.values()) {
            if (user.npToken.equals(npToken) && !user.tokenExpired) {
                return user;
            }
        }
        throw new MailboxError(500, 1, "no live npToken");
    }

    private Map<String, Object> mails(StandInBolt.User user, Map<String, Object> body) throws MailboxError {
        Map<?, ?> mailUser = body.get("user") instanceof Map ? (Map<?, ?>) body.get("user") : null;
        String type = String.valueOf(body.get("mailboxType"));
        String sortType = String.valueOf(body.get("sortType"));
        if (!(body.get("svcId") instanceof Number) || mailUser == null || !isUser(user, mailUser.get("npsn"))) {
            throw new MailboxError(400, 4, "svcId and the npToken's user are needed");
        }
        String characterId = characterIdOf(type, mailUser.get("characterId"));

        Comparator<Mail> order;
        if ("SEND_DATE".equals(sortType)) {
            order = Comparator.comparingLong((Mail mail) -> mail.sendDateMs).thenComparingLong(mail -> mail.seq).reversed();
        } else if ("EXPIRE_DATE".equals(sortType)) {
            order = Comparator.comparingLong((Mail mail) -> mail.expireDateMs).thenComparingLong(mail -> mail.seq);
        } else {
            throw new MailboxError(400, 4, "unknown sortType " + sortType);
        }
        List<Mail> box = new ArrayList<>();
        for (Mail mail : mails) {
            if (mail.isIn(type, user.npsn, characterId)) {
                box.add(mail);
            }
        }
        box.sort(order);

        int from = 0;
        if (body.get("lastKeys") instanceof Map) {
            Object lastMailId = ((Map<?, ?>) body.get("lastKeys")).get("mailId");
            while (from < box.size() && !box.get(from).mailId().equals(lastMailId)) {
                from++;
            }
            if (from == box.size()) {
                throw new MailboxError(400, 4, "unknown lastKeys");
            }
            from++;
        }
        int pageSize = body.get("pageSize") instanceof Number ? ((Number) body.get("pageSize")).intValue() : DEFAULT_PAGE_SIZE;
        List<Mail> page = box.subList(from, Math.min(box.size(), from + pageSize));
        if (page.isEmpty()) {
            throw new MailboxError(404, 8, "no mails");
        }

        Map<String, Object> answer = new LinkedHashMap<>();
        List<Map<String, Object>> json = new ArrayList<>();
        for (Mail mail : page) {
            json.add(mail.toJson());
        }
        answer.put("mails", json);
        if (from + page.size() < box.size()) {
            Map<String, Object> lastKeys = new LinkedHashMap<>();
            lastKeys.put("mailId", page.get(page.size() - 1).mailId());
            answer.put("lastKeys", lastKeys);
        }
        return answer;
    }

    private Map<String, Object> newMessage(StandInBolt.User user, Map<String, Object> body) throws MailboxError {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String type : new String[]{"ACCOUNT", "CHARACTER", "NOTE"}) {
            answer.put(type, false);
        }
        for (Mail mail : boxesOf(user, body)) {
            if (mail.unseen) {
                answer.put(mail.mailboxType, true);
            }
        }
        return answer;
    }

    private Map<String, Object> enterMail(StandInBolt.User user, Map<String, Object> body) throws MailboxError {
        for (Mail mail : boxesOf(user, body)) {
            mail.unseen = false;
        }
        return new LinkedHashMap<>();
    }

    /** The mails of the user's account box and of the character's boxes ({npsn[, characterId]}). */
    private List<Mail> boxesOf(StandInBolt.User user, Map<String, Object> body) throws MailboxError {
        if (!isUser(user, body.get("npsn"))) {
            throw new MailboxError(400, 4, "npsn is not the npToken's user");
        }
        String characterId = body.get("characterId") == null ? "" : String.valueOf(body.get("characterId"));
        List<Mail> found = new ArrayList<>();
        for (Mail mail : mails) {
            if (mail.isIn("ACCOUNT", user.npsn, "") || mail.isIn("NOTE", user.npsn, characterId)
                    || (!characterId.isEmpty() && mail.isIn("CHARACTER", user.npsn, characterId))) {
                found.add(mail);
            }
        }
        return found;
    }

    /** The character a box of this type belongs to: none for ACCOUNT, one needed for CHARACTER. */
    private static String characterIdOf(String type, Object characterId) throws MailboxError {
        String id = characterId == null ? "" : String.valueOf(characterId);
        if ("ACCOUNT".equals(type)) {
            return "";
        }
        if (("CHARACTER".equals(type) && id.isEmpty()) || !("CHARACTER".equals(type) || "NOTE".equals(type))) {
            throw new MailboxError(400, 4, "mailboxType " + type + " needs its character");
        }
        return id;
    }

    private static boolean isUser(StandInBolt.User user, Object npsn) {
        return npsn instanceof Number && ((Number) npsn).longValue() == user.npsn;
    }
}
