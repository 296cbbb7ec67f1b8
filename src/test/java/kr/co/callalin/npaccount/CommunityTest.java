package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;
import com.callalin.standin.StandInBoards;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.result.NXCloseCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXPGoUrlCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXShowCustomWebResult;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityThreadItem;
import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView;
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar;
import kr.co.callalin.toy.android.ui.web.NXPWebView;
import kr.co.callalin.npaccount.web.NXPWeb;
import kr.co.callalin.npaccount.web.NXPWebSettings;

/**
 * The community and the custom web overlay through NPAccount, as the Unity bridge calls it, and the in-app web
 * (NXPWeb) that the bridge drives itself.
 */
public class CommunityTest extends SdkTestBase {

    private static Map<String, Object> thread(long threadId, String title) {
        Map<String, Object> thread = new LinkedHashMap<>();
        thread.put("threadId", threadId);
        thread.put("threadType", "NORMAL");
        thread.put("title", title);
        thread.put("summary", "what changed");
        return thread;
    }

    @Test
    public void theCommunityOpensOnItsHomeAndItsBoards() throws Exception {
        guestLogin();
        long npsn = NXToySessionManager.getInstance().getSession().getNpsn();
        server.boards.putCommunity("1004", "runway").threads.add(thread(31, "Patch notes"));

        AtomicReference<NXToyCloseResult> closed = new AtomicReference<>();
        Result failed = new Result();
        account.showCommunity(activity, meta -> { }, closed::set, failed);
        View decor = screen(NXPCommunityDialog.TAG);
        Dialog dialog = shown(NXPCommunityDialog.TAG).getDialog();
        assertNull(failed.value.get());

        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        NXPCommunityThreadItem threadItem = StandInBrowser.find(decor, NXPCommunityThreadItem.class);
        assertNotNull("the home shows no thread", threadItem);
        threadItem.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        NXPTabBar tabBar = dialog.findViewById(R.id.tabbar);
        assertEquals(1, tabBar.getSelectedTabIndex());
        WebPages.Page page = WebPages.load(visibleWebView(dialog));
        assertTrue(page.html, page.html.contains("board_view of runway for npsn " + npsn));
        assertTrue(page.url, page.url.contains("thread=31"));

        dialog.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(NXPCommunityDialog.TAG));
        assertEquals("community", closed.get().screenName);
        assertEquals(NXToyRequestTag.ShowCommunity.getValue(), closed.get().requestTag);
    }

    /** The web view of the tab shown. */
    private static WebView visibleWebView(Dialog dialog) {
        FrameLayout content = dialog.findViewById(R.id.content_layout);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return StandInBrowser.find(child, WebView.class);
            }
        }
        return null;
    }

    @Test
    public void aServiceWithoutACommunityIsToldSoAndOneUnderMaintenanceSaysSo() throws Exception {
        Result failed = new Result();
        account.showCommunity(activity, meta -> { }, result -> { }, failed);
        NXToyResult result = failed.await();
        assertEquals(NXToyErrorCode.COMMUNITY_UNKNOWN_ERROR.getCode(), result.errorCode);
        assertEquals(NXToyRequestTag.ShowCommunity.getValue(), result.requestTag);

        StandInBoards.Community community = server.boards.putCommunity("1004", "runway");
        community.maintenance = true;
        account.showCommunity(activity, meta -> { }, closedResult -> { }, new Result());
        assertEquals(View.VISIBLE, screen(NXPCommunityDialog.TAG).findViewById(R.id.maintenance_view).getVisibility());
    }

    @Test
    @Config(shadows = WebPages.Progress.class)
    public void theCustomWebOverlayShowsNavigatesAndCloses() throws Exception {
        Result shownResult = new Result();
        account.showCustomWeb(activity, new Rect(10, 20, 30, 40), shownResult);
        assertTrue(shownResult.await() instanceof NXShowCustomWebResult);
        NXPCustomWebView overlay = StandInBrowser.find(activity.getWindow().getDecorView(), NXPCustomWebView.class);
        assertNotNull(overlay);
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        assertEquals(20, margins.topMargin);
        assertEquals(30, margins.rightMargin);

        Result went = new Result();
        account.goCustomWebUrl(server.getUrl() + "/page/event?title=Overlay", null, went);
        WebPages.Page page = WebPages.load(StandInBrowser.find(overlay, WebView.class));
        assertTrue(page.html.contains("Overlay"));
        assertTrue(went.await() instanceof NXPGoUrlCustomWebResult);

        Result closedResult = new Result();
        account.closeCustomWeb(closedResult);
        assertTrue(closedResult.await() instanceof NXCloseCustomWebResult);
        assertNull(StandInBrowser.find(activity.getWindow().getDecorView(), NXPCustomWebView.class));
    }

    @Test
    public void theInAppWebReportsItsPageAndItsClose() throws Exception {
        NXPWeb web = NXPWeb.create(NXJsonUtil.fromObject("{\"margins\":{\"left\":0,\"top\":50,\"right\":0,\"bottom\":0},\"tag\":\"event\"}", NXPWebSettings.class));
        StringBuilder heard = new StringBuilder();
        web.setOnStartedLoadingListener(result -> heard.append("started ").append(result.result.url).append('\n'));
        web.setOnFinishedLoadingListener(result -> heard.append("finished ").append(result.requestTag).append('\n'));
        AtomicReference<NXToyCloseResult> closed = new AtomicReference<>();
        web.setCloseListener(closed::set);

        String url = server.getUrl() + "/page/event?title=Festival";
        web.show(activity, url);
        shadowOf(Looper.getMainLooper()).idle();
        NXPWebView webView = StandInBrowser.find(activity.getWindow().getDecorView(), NXPWebView.class);
        assertEquals(50, ((FrameLayout.LayoutParams) webView.getLayoutParams()).topMargin);
        assertTrue(WebPages.load(StandInBrowser.find(webView, WebView.class)).html.contains("Festival"));
        assertEquals("started " + url + "\nfinished " + NXToyRequestTag.InAppWebView.getValue() + "\n", heard.toString());

        web.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(StandInBrowser.find(activity.getWindow().getDecorView(), NXPWebView.class));
        assertEquals("event", closed.get().screenName);
        assertEquals(NXToyRequestTag.InAppWebView.getValue(), closed.get().requestTag);
    }
}
