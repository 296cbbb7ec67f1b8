package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyWebShopResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.toy.android.ui.board.NPCSDialog;
import kr.co.callalin.toy.android.ui.board.NPEventWebDialog;
import kr.co.callalin.toy.android.ui.board.NPFAQDialog;
import kr.co.callalin.toy.android.ui.board.NPNoticeDialog;
import kr.co.callalin.toy.android.ui.board.NPShopDialog;
import kr.co.callalin.toy.android.ui.board.NPShowTodayDialog;
import kr.co.callalin.toy.android.ui.board.NXPOfferwallDialog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * The web boards through NPAccount, as the Unity bridge calls them: each opens its screen on its page of the
 * stand-in server, and its close reaches the game's listener.
 */
public class BoardsTest extends SdkTestBase {

    /** A close listener that keeps the result it gets. */
    private static class Closed implements NPCloseListener {
        final AtomicReference<NXToyCloseResult> value = new AtomicReference<>();

        @Override
        public void onClose(NXToyCloseResult result) {
            value.set(result);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the screen shown under the tag loads. */
    private WebPages.Page open(String tag) {
        idle();
        assertNotNull(tag + " is not shown", shown(tag));
        return WebPages.load(StandInBrowser.webViewOf(shown(tag).getDialog()));
    }

    /** Taps the screen's close button. */
    private void close(String tag, int closeButtonId) {
        shown(tag).getDialog().findViewById(closeButtonId).performClick();
        idle();
        assertNull(tag + " is still shown", shown(tag));
    }

    @Test
    public void pageBoardsOpenOnTheirPagesAndCloseToTheListener() {
        Closed noticeClosed = new Closed();
        account.showNotice(activity, noticeClosed);
        WebPages.Page notice = open(NPNoticeDialog.TAG);
        assertEquals(200, notice.status);
        assertTrue(notice.html, notice.html.contains("Notice of service 1004"));
        close(NPNoticeDialog.TAG, R.id.btnClose);
        assertEquals("notice", noticeClosed.value.get().screenName);
        assertEquals(NXToyRequestTag.ShowNotice.getValue(), noticeClosed.value.get().requestTag);

        account.showFAQ(activity);
        assertTrue(open(NPFAQDialog.TAG).html.contains("FAQ of service 1004"));
        close(NPFAQDialog.TAG, R.id.btnClose);

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("characterId", "hero-7");
        account.showHelpCenter(activity, params);
        assertTrue(open(NPCSDialog.TAG).html.contains("Help center"));
        String npaInfo = shadowOf(StandInBrowser.webViewOf(shown(NPCSDialog.TAG).getDialog())).getLastEvaluatedJavascript();
        assertTrue(npaInfo, npaInfo.contains("npaInfo") && npaInfo.contains("hero-7"));
        close(NPCSDialog.TAG, R.id.btnClose);

        account.showForum(activity, 7);
        assertTrue(open(NXPWebDialog.TAG).html.contains("Forum 7 of service 1004"));
        close(NXPWebDialog.TAG, R.id.btnClose);

        account.showItemProbability(activity);
        assertTrue(open(NXPWebDialog.TAG).html.contains("Item probability of service 1004"));
        close(NXPWebDialog.TAG, R.id.btnClose);

        account.showGameInfo(activity);
        assertTrue(open(NXPWebDialog.TAG).html.contains("Game info of service 1004"));
        close(NXPWebDialog.TAG, R.id.btnClose);
    }

    @Test
    public void webShopAndEventPagesGetTheUsersSession() throws Exception {
        guestLogin();
        long npsn = com.callalin.core.session.NXToySessionManager.getInstance().getSession().getNpsn();

        Result shop = new Result();
        account.webShop(activity, 3, shop);
        WebPages.Page shopPage = open(NPShopDialog.TAG);
        assertTrue(shopPage.html, shopPage.html.contains("Products of type 3 for " + npsn));
        assertTrue(WebPages.follow(StandInBrowser.webViewOf(shown(NPShopDialog.TAG).getDialog()), shopPage.links().get(0)));
        NXToyResult bought = shop.value.get();
        assertEquals(NXToyRequestTag.WebShop.getValue(), bought.requestTag);
        assertEquals("product-3", ((NXToyWebShopResult) bought).result.meta);
        assertNull(shown(NPShopDialog.TAG));

        account.showEventWeb(activity, server.getUrl() + "/page/event?title=Spring");
        WebPages.Page event = open(NPEventWebDialog.TAG);
        assertTrue(event.html, event.html.contains("Spring") && event.html.contains("Welcome, " + npsn));
        close(NPEventWebDialog.TAG, R.id.btnClose);
    }

    @Test
    public void showWebSchemesReachTheGameAndCloseWebClosesIt() {
        AtomicReference<String> scheme = new AtomicReference<>();
        NXPWebInfo webInfo = new NXPWebInfo(server.getUrl() + "/page/event?title=Reward&link=mygame://reward?item=7");
        webInfo.setTitle("Reward");
        webInfo.addSchemeAction("mygame://reward", (name, data) -> scheme.set(name + " " + data));
        Closed closed = new Closed();
        account.showWeb(activity, webInfo, closed);

        WebPages.Page page = open(NXPWebDialog.TAG);
        assertEquals("Reward", ((TextView) shown(NXPWebDialog.TAG).getDialog().findViewById(R.id.title)).getText().toString());
        assertTrue(WebPages.follow(StandInBrowser.webViewOf(shown(NXPWebDialog.TAG).getDialog()), page.links().get(0)));
        assertEquals("mygame://reward item=7", scheme.get());

        account.closeWeb();
        idle();
        assertNull(shown(NXPWebDialog.TAG));
        assertEquals("web", closed.value.get().screenName);
        assertEquals(NXToyRequestTag.CloseWeb.getValue(), closed.value.get().requestTag);

        account.showWeb(activity, "Guide", server.getUrl() + "/page/event?title=Guide");
        assertTrue(open(NXPWebDialog.TAG).html.contains("Guide"));
        account.closeWeb();
        assertNull(shown(NXPWebDialog.TAG));
    }

    @Test
    public void todayShowsUntilTheUserAsksNotToday() {
        AtomicReference<NXToyCloseResult> closed = new AtomicReference<>();
        NPTodayListener listener = new NPTodayListener() {
            @Override
            public void onClick(String page) {
            }

            @Override
            public void onClose(NXToyCloseResult result) {
                closed.set(result);
            }
        };
        account.showToday(activity, 5, true, listener);
        WebPages.Page today = open(NPShowTodayDialog.TAG);
        assertTrue(today.html.contains("Today's news of group 5"));

        View dontShowToday = shown(NPShowTodayDialog.TAG).getDialog().findViewById(R.id.dontShowTodayLayout);
        assertEquals(View.VISIBLE, dontShowToday.getVisibility());
        dontShowToday.performClick();
        idle();
        assertNull(shown(NPShowTodayDialog.TAG));
        assertEquals("today", closed.get().screenName);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), closed.get().errorCode);

        closed.set(null);
        account.showToday(activity, 5, true, listener);
        assertNull(shown(NPShowTodayDialog.TAG));
        assertEquals(NXToyErrorCode.NOT_USED_SHOWTODAY.getCode(), closed.get().errorCode);
    }

    @Test
    public void offerwallOpensWhenTheServiceHasOne() throws InterruptedException {
        Closed refused = new Closed();
        assertFalse(account.isAvailableOfferwall());
        account.showOfferwall(activity, refused);
        assertEquals(NXToyErrorCode.OFFERWALL_INCORRECT_CALL.getCode(), refused.value.get().errorCode);

        // entering the service tells the SDK the service's offerwall
        server.auth.setOfferwall(account.getServiceId(), "ow-1", "Free gems");
        guestLogin();
        Result entered = new Result();
        account.enterToy(activity, entered);
        assertEquals(0, entered.await().errorCode);
        assertTrue(account.isAvailableOfferwall());
        Closed closed = new Closed();
        account.showOfferwall(activity, closed);
        assertTrue(open(NXPOfferwallDialog.TAG).html.contains("Offerwall ow-1 of service 1004"));
        assertEquals("Free gems", ((TextView) shown(NXPOfferwallDialog.TAG).getDialog().findViewById(R.id.title)).getText().toString());

        shown(NXPOfferwallDialog.TAG).getDialog().findViewById(R.id.backBtn).performClick();
        assertTrue(open(NXPOfferwallDialog.TAG).html.contains("Offerwall help"));
        close(NXPOfferwallDialog.TAG, R.id.closeBtn);
        assertEquals(NXToyRequestTag.ShowOfferwall.getValue(), closed.value.get().requestTag);
    }

    @Test
    public void aPageThatFailsToLoadIsReported() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        account.showEventWeb(activity, "http://127.0.0.1:" + closedPort + "/event");
        assertEquals(0, open(NPEventWebDialog.TAG).status);
        idle();
        assertEquals(NXToyLocaleManager.getInstance().getString(R.string.npres_check_network), ShadowToast.getTextOfLatestToast());
    }
}
