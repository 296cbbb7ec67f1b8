package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner.NXToyBannerLandType;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;
import kr.co.callalin.npaccount.promotion.result.NXToyPromotionResult;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NPPromotionDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;

/**
 * The promotion banners through NPAccount, as the Unity bridge calls it: the starting banners of a group, the ending
 * banner and the ad placements' promotions, with what the stand-in server stored for them.
 */
public class BannersTest extends SdkTestBase {

    /** A banner listener that keeps what it hears, one line per event. */
    private static class Heard implements NPBannerListener, NPEndingBannerListener {
        final StringBuilder events = new StringBuilder();
        final AtomicReference<NXToyResult> failed = new AtomicReference<>();

        @Override
        public void onBannerClick(Activity activity, String landInfo) {
            events.append("click ").append(landInfo).append('\n');
        }

        @Override
        public void onDismissBanner() {
            events.append("dismiss\n");
        }

        @Override
        public void onFailed(NXToyResult result) {
            failed.set(result);
        }

        @Override
        public void onExit(Activity activity) {
            events.append("exit\n");
        }
    }

    private String bannerPage() {
        return shadowOf(StandInBrowser.webViewOf(shown(NPFullBannerDialog.TAG).getDialog())).getLastLoadedUrl();
    }

    @Test
    public void showBannerShowsTheGroupsBannersAndCountsTheirClicks() throws Exception {
        server.boards.addBanner(1, 11, "Spring sale", NXToyBannerLandType.META.getValue(), "", "reward-11", "Go");
        server.boards.addBanner(1, 12, "Notice", NXToyBannerLandType.NONE.getValue(), "", "", "");

        Result banners = new Result();
        account.getBanners(1, banners);
        List<NXToyBanner> bannerList = ((NXToyBannerListResult) banners.await()).result.bannerList;
        assertEquals(2, bannerList.size());
        assertEquals(11, bannerList.get(0).sn);
        assertEquals("reward-11", bannerList.get(0).landInfo);

        Heard heard = new Heard();
        account.showBanner(activity, 1, heard);
        waitFor(() -> shown(NPFullBannerDialog.TAG) != null);
        assertEquals(server.boards.imageUrl("banner-11"), bannerPage());
        View workOn = shown(NPFullBannerDialog.TAG).getDialog().findViewById(R.id.banner_work_on_button);
        assertEquals(View.VISIBLE, workOn.getVisibility());

        workOn.performClick();
        waitFor(() -> server.boards.clickCount("1", 11, 1) == 1);
        assertEquals("click reward-11\n", heard.events.toString());
        assertNull(shown(NPFullBannerDialog.TAG));
    }

    @Test
    public void aBannerHiddenForTodayIsNotShownAgainAndAnEmptyGroupAnswersSo() throws Exception {
        server.boards.addBanner(1, 11, "Spring sale", NXToyBannerLandType.META.getValue(), "", "reward-11", "Go");
        server.boards.addBanner(1, 12, "Notice", NXToyBannerLandType.NONE.getValue(), "", "", "Read");

        Heard heard = new Heard();
        account.showBanner(activity, 1, heard);
        waitFor(() -> shown(NPFullBannerDialog.TAG) != null);
        shown(NPFullBannerDialog.TAG).getDialog().findViewById(R.id.banner_dont_show_today_check_box).performClick();
        shown(NPFullBannerDialog.TAG).getDialog().findViewById(R.id.banner_close_button).performClick();
        assertEquals(server.boards.imageUrl("banner-12"), bannerPage());
        assertEquals(View.GONE, shown(NPFullBannerDialog.TAG).getDialog().findViewById(R.id.banner_work_on_button).getVisibility());
        // a second tap on the same button, a moment later (a quicker one is taken for a double tap)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shown(NPFullBannerDialog.TAG).getDialog().findViewById(R.id.banner_close_button).performClick();
        assertNull(shown(NPFullBannerDialog.TAG));
        assertEquals("dismiss\n", heard.events.toString());

        account.showBanner(activity, 1, new Heard());
        waitFor(() -> shown(NPFullBannerDialog.TAG) != null);
        assertEquals(server.boards.imageUrl("banner-12"), bannerPage());

        Heard empty = new Heard();
        account.showBanner(activity, 9, empty);
        NXToyResult failed = awaitValue(empty.failed);
        assertEquals(NXToyErrorCode.NOT_REGISTERED_BANNER.getCode(), failed.errorCode);
        assertEquals(NXToyRequestTag.GetBannerList.getValue(), failed.requestTag);
    }

    @Test
    public void theEndingBannerShowsItsImageAndAnswersItsButtonsAndClose() throws Exception {
        server.boards.addBanner(0, 21, "See you", NXToyBannerLandType.META.getValue(), "", "ending-21", "Visit");
        // entering the service keeps its ending banner
        guestLogin();
        Result entered = new Result();
        account.enterToy(activity, entered);
        assertEquals(0, entered.await().errorCode);

        Heard heard = new Heard();
        account.showEndingBanner(activity, heard);
        waitFor(() -> shown(NXPClosingBannerDialog.TAG) != null
                && ((ImageView) shown(NXPClosingBannerDialog.TAG).getDialog().findViewById(R.id.closing_banner_image_view)).getDrawable() instanceof BitmapDrawable);
        assertTrue(server.getRequestLog().contains("GET /page/image 200"));

        shown(NXPClosingBannerDialog.TAG).getDialog().findViewById(R.id.closing_banner_custom_button).performClick();
        waitFor(() -> server.boards.clickCount("0", 21, 1) == 1);
        assertEquals("click ending-21\n", heard.events.toString());
        assertNull(shown(NXPClosingBannerDialog.TAG));

        account.showEndingBanner(activity, heard);
        waitFor(() -> shown(NXPClosingBannerDialog.TAG) != null);
        shown(NXPClosingBannerDialog.TAG).getDialog().findViewById(R.id.closing_banner_exit_button).performClick();
        shown(NXPClosingBannerDialog.TAG).getDialog().findViewById(R.id.closing_banner_close_button).performClick();
        assertNull(shown(NXPClosingBannerDialog.TAG));
        assertEquals("click ending-21\nexit\ndismiss\n", heard.events.toString());
    }

    @Test
    public void promotionsOfAPlacementAreGotAndShown() throws Exception {
        server.boards.putPromotion("lobby", "promo-1", server.boards.imageUrl("promo-1"), server.getUrl() + "/page/event?title=Sale");

        Result got = new Result();
        account.getPromotion(activity, "lobby", got);
        NXToyPromotionResult promotion = (NXToyPromotionResult) got.await();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), promotion.errorCode);
        assertEquals("promo-1", promotion.result.promotionId);
        assertEquals(NXToyRequestTag.GetPromotion.getValue(), promotion.requestTag);

        Result shownResult = new Result();
        account.showPromotion(activity, "lobby", shownResult);
        waitFor(() -> shown(NPPromotionDialog.TAG) != null);
        ImageView image = shown(NPPromotionDialog.TAG).getDialog().findViewById(R.id.promotion_image_view);
        assertNotNull(image.getDrawable());
        shown(NPPromotionDialog.TAG).getDialog().findViewById(R.id.promotion_close_button).performClick();
        NXToyResult closed = shownResult.await();
        assertEquals(NXToyRequestTag.ShowPromotion.getValue(), closed.requestTag);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), closed.errorCode);

        Result none = new Result();
        account.getPromotion(activity, "shop", true, none);
        assertEquals(NXToyErrorCode.PROMOTION_DATA_EMPTY.getCode(), none.await().errorCode);
    }
}
