package com.callalin.standin;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for what the boards load: the Bolt paths of the banners (the banners the console stored for a group,
 * their click counts) and of the ad placements' promotions; the page server's pages (notice, FAQ, help center,
 * today, offerwall, forum, item probability, game info, the game's own event pages) and images; the web shop's
 * page; the community's info request and pages. Pages are plain HTML computed from the request.
 */
public class StandInBoards {

    /** A community of a service, as its console set it up. */
    public static class Community {
        public final String alias;
        public volatile boolean maintenance;
        public final List<Map<String, Object>> banners = Collections.synchronizedList(new ArrayList<>());
        public final List<Map<String, Object>> threads = Collections.synchronizedList(new ArrayList<>());

        Community(String alias) {
            this.alias = alias;
        }
    }

    /** The placeholder art of every image the stand-in serves: a 320x180 teal PNG in the test resources. */
    private static final byte[] PLACEHOLDER_PNG = placeholderImage();

    private static final Gson gson = new Gson();

    private final StandInServer server;
    private final Map<Integer, List<Map<String, Object>>> bannerGroups = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> clickCounts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> promotions = new ConcurrentHashMap<>();
    private final Map<String, Community> communities = new ConcurrentHashMap<>();

    StandInBoards(StandInServer server) {
        this.server = server;
        StandInBolt bolt = server.bolt;

        bolt.route("/sdk/getBannerList.nx", NXToyCryptoType.COMMON, false, call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("bannerList", banners(call.integer("groupCode")));
            return StandInBolt.BoltAnswer.ok(result);
        });
        bolt.route("/sdk/incrBannerClickCount.nx", NXToyCryptoType.COMMON, false, call -> {
            clickCounts.computeIfAbsent(call.string("groupCode") + ":" + call.integer("sn") + ":" + call.integer("clickLoc"), key -> new AtomicInteger()).incrementAndGet();
            return StandInBolt.BoltAnswer.ok(null);
        });
        bolt.route("/sdk/getPromotion.nx", NXToyCryptoType.COMMON, false, call -> {
            Map<String, Object> promotion = promotions.get(call.string("placementId"));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("placementId", call.string("placementId"));
            if (promotion != null) {
                result.putAll(promotion);
            }
            return StandInBolt.BoltAnswer.ok(result);
        });

        String page = StandInConfig.prefix(ServerType.Page);
        server.route(page + "/notice", call -> board(call, "Notice", true));
        server.route(page + "/faq", call -> board(call, "FAQ", true));
        server.route(page + "/cc", call -> html(200, "Help center", "<p>Ask us anything.</p>"));
        server.route(page + "/forum", call -> board(call, "Forum " + query(call, "forum_id"), false));
        server.route(page + "/probability", call -> board(call, "Item probability", false));
        server.route(page + "/gameinfo", call -> board(call, "Game info", false));
        server.route(page + "/offerwall", call -> board(call, "Offerwall " + query(call, "offerwall_id"), false));
        server.route(page + "/offerwall/help", call -> html(200, "Offerwall help", "<p>How the offerwall works.</p>"));
        server.route(page + "/today", this::today);
        server.route(page + "/event", this::event);
        server.route(page + "/image", call -> new StandInServer.Answer(200, "image/png", PLACEHOLDER_PNG));
        server.route(StandInConfig.prefix(ServerType.WebShop) + "/shop", this::shop);

        String community = StandInConfig.prefix(ServerType.Community);
        server.route(community + "/api/v1/community", this::communityInfo);
        for (String path : new String[]{"board_main", "board_view", "board_list", "board_write", "profile", "fail"}) {
            server.route(community + "/sdk/" + path, call -> communityPage(call, path));
        }
    }

    private static byte[] placeholderImage() {
        try (InputStream in = StandInBoards.class.getResourceAsStream("/standin-image.png")) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- what the console stores ----

    /** Stores a banner of the group; its image is an image of the page server. */
    public Map<String, Object> addBanner(int groupCode, int sn, String bannerName, int landType, String landURL, String landInfo, String buttonText) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("sn", sn);
        banner.put("bannerName", bannerName);
        banner.put("imgURL", imageUrl("banner-" + sn));
        banner.put("buttonText", buttonText);
        banner.put("landType", landType);
        banner.put("landURL", landURL);
        banner.put("landInfo", landInfo);
        banner.put("imgLandType", landType);
        banner.put("imgLandURL", landURL);
        banner.put("imgLandInfo", landInfo);
        bannerGroups.computeIfAbsent(groupCode, key -> Collections.synchronizedList(new ArrayList<>())).add(banner);
        return banner;
    }

    /** The banners the console stored for the group, in order. */
    public List<Map<String, Object>> banners(int groupCode) {
        return bannerGroups.getOrDefault(groupCode, Collections.emptyList());
    }

    /** The clicks counted on a banner of the group ("1" starting, "0" ending) at a place (0 image, 1 button). */
    public int clickCount(String groupCode, int sn, int clickLoc) {
        AtomicInteger count = clickCounts.get(groupCode + ":" + sn + ":" + clickLoc);
        return count == null ? 0 : count.get();
    }

    /** Stores the promotion of an ad placement. */
    public void putPromotion(String placementId, String promotionId, String imgURL, String landURL) {
        Map<String, Object> promotion = new LinkedHashMap<>();
        promotion.put("promotionId", promotionId);
        promotion.put("imgURL", imgURL);
        promotion.put("landURL", landURL);
        promotions.put(placementId, promotion);
    }

    /** Sets up the community of a service (client id). */
    public Community putCommunity(String clientId, String alias) {
        Community community = new Community(alias);
        communities.put(clientId, community);
        return community;
    }

    public String imageUrl(String name) {
        return server.getUrl() + StandInConfig.prefix(ServerType.Page) + "/image?name=" + name;
    }

    // ---- pages ----

    /** A board of the service: the client id must be given (and, for the SDK's own boards, sent as a header too). */
    private StandInServer.Answer board(StandInServer.Call call, String title, boolean toyHeaders) {
        String clientId = query(call, "client_id");
        if (clientId == null || clientId.isEmpty() || (toyHeaders && !clientId.equals(call.header("x-toy-client-id")))) {
            return html(400, "Bad request", "<p>unknown service</p>");
        }
        String locale = call.header("x-toy-locale");
        return html(200, title, "<p>" + title + " of service " + clientId + (locale == null ? "" : " in " + locale) + "</p>");
    }

    /** The today page of a group: a link to a community thread and one to the browser. */
    private StandInServer.Answer today(StandInServer.Call call) {
        String group = query(call, "group");
        String thread = server.getUrl() + StandInConfig.prefix(ServerType.Community) + "/sdk/board_view?thread=" + group;
        return html(200, "Today " + group, "<p>Today's news of group " + group + "</p>"
                + "<a href=\"nxpToy://community?goUrl=" + encode(thread) + "\">thread</a>"
                + "<a href=\"nxpToy://browser?goUrl=" + encode(server.getUrl() + "/news") + "\">news</a>");
    }

    /** A page of the game's own (event web, showWeb): its links come from the query; an event page greets the user. */
    private StandInServer.Answer event(StandInServer.Call call) {
        StringBuilder body = new StringBuilder();
        String npsn = call.header("x-toy-npsn");
        if (npsn != null) {
            body.append("<p>Welcome, ").append(npsn).append(" (").append(call.header("x-toy-os")).append(")</p>");
        }
        for (String link : queryAll(call, "link")) {
            body.append("<a href=\"").append(link).append("\">link</a>");
        }
        return html(200, String.valueOf(query(call, "title")), body.toString());
    }

    /** The web shop: only for a signed-in user; each product links back to the game with its meta. */
    private StandInServer.Answer shop(StandInServer.Call call) {
        String npsn = call.header("x-toy-npsn");
        StandInBolt.User user = npsn == null ? null : server.bolt.users.get(parseLong(npsn));
        if (user == null || !user.npToken.equals(call.header("x-toy-nptoken"))) {
            return html(401, "Web shop", "<p>sign in first</p>");
        }
        String productType = query(call, "product_type");
        return html(200, "Web shop", "<p>Products of type " + productType + " for " + npsn + "</p>"
                + "<a href=\"webshop://shop.mp.callalin.com?linktype=META&link=product-" + productType + "\">buy</a>");
    }

    private StandInServer.Answer communityInfo(StandInServer.Call call) {
        Community community = communities.get(String.valueOf(query(call, "clientId")));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (community == null) {
            answer.put("errorCode", 1);
            answer.put("error", "no community");
            return StandInServer.Answer.json(200, gson.toJson(answer));
        }
        answer.put("errorCode", community.maintenance ? 99 : 0);
        answer.put("alias", community.alias);
        Map<String, Object> place = new LinkedHashMap<>();
        place.put("banners", community.banners);
        place.put("threads", community.threads);
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("communityHomeType", "TYPE1");
        home.put("place1", place);
        answer.put("home", home);
        return StandInServer.Answer.json(200, gson.toJson(answer));
    }

    private StandInServer.Answer communityPage(StandInServer.Call call, String path) {
        Community community = communities.get(String.valueOf(query(call, "clientID")));
        if (community == null) {
            return html(404, "Community", "<p>no community</p>");
        }
        return html(200, community.alias + " " + path, "<p>" + path + " of " + community.alias + " for npsn " + query(call, "npsn") + "</p>");
    }

    // ---- helpers ----

    private static StandInServer.Answer html(int status, String title, String body) {
        String page = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        return new StandInServer.Answer(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String query(StandInServer.Call call, String name) {
        return StandInStore.form(call.query == null ? "" : call.query).get(name);
    }

    private static List<String> queryAll(StandInServer.Call call, String name) {
        List<String> values = new ArrayList<>();
        for (String pair : (call.query == null ? "" : call.query).split("&")) {
            String value = StandInStore.form(pair).get(name);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    private static String encode(String value) {
        return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
