package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.standin.StandInBolt;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.toy.android.ui.auth.NXPTermsDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPTermsListDialog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * The account's own screens through NPAccount, as the Unity bridge calls them, driven through their views: terms,
 * policies, the plate, data backup and restore, the second password and the account menu.
 */
public class AccountScreensTest extends SdkTestBase {

    /** The screen of the dialog shown under the tag, once the main looper (and the stand-in) got to it. */
    private View shown(String tag) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                return dialog.getDialog().getWindow().getDecorView();
            }
            Thread.sleep(10);
        }
        throw new AssertionError(tag + " is not shown");
    }

    private boolean isShown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentByTag(tag) != null;
    }

    /** A person's tap on an enabled view, a second after the last one (the SDK drops double taps). */
    private static void tap(View view) {
        assertTrue("enabled", view.isEnabled());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    private StandInBolt.User loggedInUser() {
        return server.bolt.users.get(NXToySessionManager.getInstance().getSession().getNpsn());
    }

    @Test
    public void termsOfAgreeShowsTheTermsAndTheAgreementIsKept() throws InterruptedException {
        guestLogin();
        Result agreed = new Result();
        account.showTermsOfAgree(activity, agreed);
        View screen = shown(NXPTermsDialog.TAG);
        ViewGroup terms = screen.findViewById(R.id.npterms_terms);
        assertEquals(3, terms.getChildCount());
        assertEquals("Terms of Service", ((TextView) terms.getChildAt(0).findViewById(R.id.npterms_item_title)).getText().toString());
        assertFalse(screen.findViewById(R.id.npterms_agree_and_start).isEnabled());

        tap(screen.findViewById(R.id.npterms_agree_all));
        NXToyResult result = agreed.await();
        assertEquals(0, result.errorCode);
        assertEquals(NXToyRequestTag.AgreeTerms.getValue(), result.requestTag);
        StandInBolt.User user = loggedInUser();
        assertEquals(1, user.data.get("term:1"));
        assertEquals(1, user.data.get("term:3"));
        assertEquals(user.npToken, NXToySessionManager.getInstance().getSession().getNptoken());
        assertTrue("the agreed phone number term enables its policy", user.data.containsKey("policy:1"));

        Result again = new Result();
        account.showTermsOfAgree(activity, again);
        for (int i = 0; i < 500 && again.value.get() == null; i++) {
            // with nothing left to answer the screen answers after a moment, and closes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        NXToyTermResult nothingLeft = (NXToyTermResult) again.value.get();
        assertEquals(0, nothingLeft.errorCode);
        assertTrue(nothingLeft.result.terms.isEmpty());
    }

    @Test
    public void termsListOpensAndEachTermOpensItsPage() throws InterruptedException {
        guestLogin();
        account.showTermsList(activity, "Terms");
        View screen = shown(NXPTermsListDialog.TAG);
        assertEquals("Terms", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        ListView list = screen.findViewById(R.id.terms_list);
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());

        tap(list.getChildAt(1));
        shown(NXPWebDialog.TAG);
        WebPages.Page page = WebPages.load(WebPages.webViewOf(activity, NXPWebDialog.TAG));
        assertEquals(200, page.status);
        assertTrue(page.html, page.html.contains("Privacy Policy"));
    }

    @Test
    public void settlementFundAnswersThePolicyOfTheServersVersion() throws InterruptedException {
        guestLogin();
        Result fund = new Result();
        account.showSettlementFund(activity, "gem", "1200", fund);
        NXToyFundsSettlementPolicyResult v2 = (NXToyFundsSettlementPolicyResult) fund.await();
        assertEquals(0, v2.errorCode);
        assertEquals(NXToyRequestTag.GetPolicyList.getValue(), v2.requestTag);
        assertEquals(3, v2.result.policy.getType());
        assertEquals(2, v2.result.policy.getStatus());

        server.options.servicePolicyApiVer.put(NXToySessionManager.getInstance().getSession().getServiceId(), 1);
        Result v1Fund = new Result();
        account.showSettlementFund(activity, "gem", "1200", "gem.pack", v1Fund);
        NXToyFundsSettlementPolicyResult v1 = (NXToyFundsSettlementPolicyResult) v1Fund.await();
        assertEquals(NXToyRequestTag.GetPolicy.getValue(), v1.requestTag);
        assertEquals(2, v1.result.policy.getStatus());
    }
}
