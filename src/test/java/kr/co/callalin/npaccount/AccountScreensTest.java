package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.standin.StandInBolt;
import com.kakaogame.KGSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyMGTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.android.ui.auth.NXPTermsDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPTermsListDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordDialog;

/**
 * The account's own screens through NPAccount, as the Unity bridge calls them, driven through their views: terms,
 * policies, the plate, data backup and restore, the second password and the account menu.
 */
public class AccountScreensTest extends SdkTestBase {

    /** A person's tap on an enabled view, a second after the last one (the SDK drops double taps). */
    private static void tap(View view) {
        assertTrue("enabled", view.isEnabled());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    /** The alert the SDK showed last (NXPAlertDialog, NXPFullAlertDialog), once it is showing. */
    private static Dialog alert() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof NPLoadingDialog));
        return ShadowDialog.getLatestDialog();
    }

    private StandInBolt.User loggedInUser() {
        return server.bolt.users.get(NXToySessionManager.getInstance().getSession().getNpsn());
    }

    @Test
    public void termsOfAgreeShowsTheTermsAndTheAgreementIsKept() throws InterruptedException {
        guestLogin();
        Result agreed = new Result();
        account.showTermsOfAgree(activity, agreed);
        View screen = screen(NXPTermsDialog.TAG);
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
        // with nothing left to answer the screen answers after a moment, and closes
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return again.value.get() != null;
        });
        NXToyTermResult nothingLeft = (NXToyTermResult) again.value.get();
        assertEquals(0, nothingLeft.errorCode);
        assertTrue(nothingLeft.result.terms.isEmpty());
    }

    @Test
    public void termsOfAgreeBeforeLoginOnlyAnswersTheAgreements() throws InterruptedException {
        Result agreed = new Result();
        account.showTermsOfAgree(activity, agreed);
        tap(screen(NXPTermsDialog.TAG).findViewById(R.id.npterms_agree_all));
        NXToyTermResult result = (NXToyTermResult) agreed.await();
        assertEquals(NXToyRequestTag.SaveTermsOfAgree.getValue(), result.requestTag);
        assertEquals(3, result.result.terms.size());
        assertEquals(1, result.result.terms.get(0).isAgree);
        assertTrue(server.getRequestLog().stream().noneMatch(line -> line.contains("agreeTerms")));
    }

    @Test
    public void termsListOpensAndEachTermOpensItsPage() throws InterruptedException {
        guestLogin();
        account.showTermsList(activity, "Terms");
        View screen = screen(NXPTermsListDialog.TAG);
        assertEquals("Terms", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        ListView list = screen.findViewById(R.id.terms_list);
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());

        tap(list.getChildAt(1));
        screen(NXPWebDialog.TAG);
        WebPages.Page page = WebPages.load(StandInBrowser.webViewOf(shown(NXPWebDialog.TAG).getDialog()));
        assertEquals(200, page.status);
        assertTrue(page.html, page.html.contains("Privacy Policy"));
    }

    /** Types a backup code into the restore screen's four fields and taps restore. */
    private void restoreWith(View screen, String code) {
        int[] fields = {R.id.migrationCodeEditText1, R.id.migrationCodeEditText2, R.id.migrationCodeEditText3, R.id.migrationCodeEditText4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(code.substring(i * 4, i * 4 + 4));
        }
        tap(screen.findViewById(R.id.dataRestoreCodeLoginBtn));
    }

    @Test
    public void backupGivesACodeThatLogsTheBackedUpGuestInOnAnotherDevice() throws InterruptedException {
        long backedUp = ((NXToyLoginResult) guestLogin()).result.npSN;
        Result backup = new Result();
        account.showDataBackup(activity, backup);
        View backupScreen = screen(NPDataBackupDialog.TAG);
        TextView code = backupScreen.findViewById(R.id.mgToken);
        waitFor(() -> code.getText().length() == 16);
        tap(backupScreen.findViewById(R.id.closeBtn));
        NXToyMGTokenResult backupResult = (NXToyMGTokenResult) backup.await();
        assertEquals(0, backupResult.errorCode);
        assertEquals(code.getText().toString(), backupResult.result.mgToken);

        // another device, with its own guest
        activity.getSharedPreferences("toy_pref", Context.MODE_PRIVATE).edit().putString("uuid", "another-device").commit();
        account.logout(new Result());
        long otherGuest = ((NXToyLoginResult) guestLogin()).result.npSN;
        assertNotEquals(backedUp, otherGuest);

        Result restore = new Result();
        account.showDataRestore(activity, restore);
        restoreWith(screen(NPDataRestoreDialog.TAG), backupResult.result.mgToken.toLowerCase());
        tap(alert().findViewById(R.id.fullAlertViewPositiveButton));
        ShadowDialog.reset();
        tap(alert().findViewById(R.id.fullAlertViewPositiveButton));
        NXToyMigrationResult restored = (NXToyMigrationResult) restore.await();
        assertEquals(0, restored.errorCode);
        assertEquals(NXToyRequestTag.DataRestore.getValue(), restored.requestTag);
        assertEquals(backedUp, restored.result.npsn);
        assertEquals(backedUp, NXToySessionManager.getInstance().getSession().getNpsn());
        assertEquals(server.bolt.users.get(backedUp).npToken, NXToySessionManager.getInstance().getSession().getNptoken());
        assertEquals(backedUp, ((NXToyLoginResult) guestLogin()).result.npSN);
    }

    @Test
    public void restoreWithAnUnknownCodeShowsTheErrorAndBackCancels() throws InterruptedException {
        guestLogin();
        Result restore = new Result();
        account.showDataRestore(activity, restore);
        View screen = screen(NPDataRestoreDialog.TAG);
        restoreWith(screen, "AAAABBBBCCCCDDDD");
        TextView error = screen.findViewById(R.id.dataRestoreErrorDescription);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("no backup of that code", error.getText().toString());
        assertNull(restore.value.get());

        tap(screen.findViewById(R.id.closeBtn));
        assertEquals(NXToyErrorCode.RESTORE_CANCEL.getCode(), restore.await().errorCode);
    }

    private static void typeSecondPassword(View screen, String digits) {
        ((EditText) screen.findViewById(R.id.nxp_second_password_verify_password_edit_text)).setText(digits);
    }

    private static String textOf(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void secondPasswordSetThenVerifiedAndAWrongOneIsShownToTryAgain() throws InterruptedException {
        guestLogin();
        Result setup = new Result();
        account.setupSecondPassword(activity, setup);
        View setupScreen = screen(NXPSecondPasswordDialog.TAG);
        typeSecondPassword(setupScreen, "135790");
        assertEquals(activity.getString(R.string.npres_second_password_confirm_title), textOf(setupScreen, R.id.nxp_second_password_verify_title));
        typeSecondPassword(setupScreen, "135790");
        NXToyResult set = setup.await();
        assertEquals(0, set.errorCode);
        assertEquals(NXToyRequestTag.SecondPassword.getValue(), set.requestTag);
        assertEquals("135790", loggedInUser().data.get("secondPassword"));

        Result verify = new Result();
        account.verifySecondPassword(activity, verify);
        View verifyScreen = screen(NXPSecondPasswordDialog.TAG);
        typeSecondPassword(verifyScreen, "000000");
        waitFor(() -> textOf(verifyScreen, R.id.nxp_second_password_verify_description_or_error).startsWith("wrong second password"));
        assertNull(verify.value.get());
        typeSecondPassword(verifyScreen, "135790");
        assertEquals(0, verify.await().errorCode);
    }

    @Test
    public void secondPasswordsThatDifferAreAskedAgainAndCloseCancelsTheSetup() throws InterruptedException {
        guestLogin();
        Result setup = new Result();
        account.setupSecondPassword(activity, setup);
        View screen = screen(NXPSecondPasswordDialog.TAG);
        typeSecondPassword(screen, "111111");
        typeSecondPassword(screen, "222222");
        assertEquals(activity.getString(R.string.npres_second_password_new_title), textOf(screen, R.id.nxp_second_password_verify_title));
        assertEquals(activity.getString(R.string.npres_second_password_mismatch), textOf(screen, R.id.nxp_second_password_verify_description_or_error));
        assertNull(setup.value.get());

        tap(screen.findViewById(R.id.nxp_second_password_verify_close));
        assertEquals(NXToyErrorCode.SECOND_PASSWORD_VERIFY_REGISTER_CANCELLLED.getCode(), setup.await().errorCode);
        assertNull(loggedInUser().data.get("secondPassword"));
    }

    /** The buttons of the account menu's membership grid, laid out as the screen shows them. */
    private static RecyclerView membershipGrid(View screen) {
        RecyclerView grid = screen.findViewById(R.id.midContainer);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid;
    }

    @Test
    public void accountMenuListsTheMembershipsAndItsChangeAndLogoutRun() throws InterruptedException {
        int kakao = NXToyLoginType.LoginTypeKakao.getValue();
        long guest = ((NXToyLoginResult) guestLogin()).result.npSN;
        account.setOptions(new NPOptions(Arrays.asList(NPAccount.LoginTypeGuest, kakao, NPAccount.LoginTypeGoogle)));
        Result menu = new Result();
        account.showAccountMenu(activity, menu);
        View initial = screen(NXPAccountMenuDialog.TAG);
        waitFor(() -> initial.findViewById(R.id.account_menu_etc_link_account_btn) != null);
        View link = initial.findViewById(R.id.account_menu_etc_link_account_btn);
        assertEquals(activity.getString(R.string.npres_account_menu_link_account_btn), ((TextView) link).getText().toString());
        tap(link);

        RecyclerView grid = membershipGrid(initial.getRootView());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.nplogin_type_kakao_btn), ((TextView) grid.getChildAt(1)).getText().toString());
        KGSession.signInOnKakao("kakao-player-9", "member-9", "Mina");
        tap(grid.getChildAt(1));
        NXToyLoginResult linked = (NXToyLoginResult) menu.await();
        assertEquals(linked.errorText, 0, linked.errorCode);
        assertEquals("a guest's link keeps its user", guest, NXToySessionManager.getInstance().getSession().getNpsn());
        assertEquals(kakao, account.getLoginType());
        assertNull(shown(NXPAccountMenuDialog.TAG));

        // in the Arena environment a member's menu logs out
        activity.getSharedPreferences("toy_pref", Context.MODE_PRIVATE).edit().putInt("userArenaRegion", 1).commit();
        Result logout = new Result();
        account.showAccountMenu(activity, logout);
        View member = screen(NXPAccountMenuDialog.TAG);
        waitFor(() -> member.getRootView().findViewById(R.id.account_menu_sign_out_btn) != null
                && member.getRootView().findViewById(R.id.account_menu_sign_out_btn).getVisibility() == View.VISIBLE);
        tap(member.getRootView().findViewById(R.id.account_menu_sign_out_btn));
        assertEquals(NXToyRequestTag.Logout.getValue(), logout.await().requestTag);
        assertFalse(NXToyLoginType.isValidLoginType(account.getLoginType()));
    }

    private static final String PLATE = "{\"title\":\"Menu\",\"group\":7,\"items\":["
            + "{\"code\":\"account\",\"title\":\"My account\"},"
            + "{\"code\":\"game_data_migration_backup\",\"title\":\"Backup\"},"
            + "{\"code\":\"meta_js\",\"title\":\"Event\",\"meta\":{\"event\":\"summer\"}}]}";

    @Test
    public void plateOpensWithTheServersPlateAndItsButtonsReachTheirListeners() throws InterruptedException {
        guestLogin();
        server.account.putPlate(7, PLATE);
        AtomicReference<NXToyResult> handled = new AtomicReference<>();
        AtomicReference<NXToyCloseResult> closed = new AtomicReference<>();
        Result backup = new Result();
        account.showPlate(activity, 7, new HashMap<String, Object>(), closed::set, backup, null, null, handled::set);
        View plate = screen(NXPBasePlateDialog.TAG);
        assertEquals("Menu", textOf(plate, R.id.title));
        GridLayout buttons = plate.findViewById(R.id.baseplate_container);
        assertEquals(3, buttons.getChildCount());

        tap(buttons.getChildAt(0));
        View myAccount = screen(NPUserInfoDialog.TAG);
        assertEquals("My account", textOf(myAccount, R.id.title));
        assertEquals(activity.getString(R.string.nplogin_login_text_msg_guest), textOf(myAccount, R.id.login_text));
        tap(myAccount.findViewById(R.id.closeBtn));

        tap(buttons.getChildAt(1));
        View backupScreen = screen(NPDataBackupDialog.TAG);
        waitFor(() -> textOf(backupScreen, R.id.mgToken).length() == 16);
        tap(backupScreen.findViewById(R.id.closeBtn));
        assertEquals(NXToyRequestTag.DataBackup.getValue(), backup.await().requestTag);

        tap(buttons.getChildAt(2));
        NXToyPlateActionPerformedResult event = (NXToyPlateActionPerformedResult) awaitValue(handled);
        assertEquals(NXToyRequestTag.PlateButtonClick.getValue(), event.requestTag);
        assertEquals("{\"event\":\"summer\"}", event.result);
        assertNull(shown(NXPBasePlateDialog.TAG));

        account.showPlate(activity, 7, new HashMap<String, Object>(), closed::set, backup, null, null, handled::set);
        tap(screen(NXPBasePlateDialog.TAG).findViewById(R.id.closeBtn));
        assertEquals(NXToyRequestTag.PlateClosed.getValue(), awaitValue(closed).requestTag);
    }

    @Test
    public void aPlateTheServerHasNoInfoOfAnswersItsErrorAndOpensNothing() throws InterruptedException {
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        account.showPlate(activity, 99, new HashMap<String, Object>(), answer::set);
        NXToyResult result = awaitValue(answer);
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), result.errorCode);
        assertEquals(NXToyRequestTag.PlateClosed.getValue(), result.requestTag);
        assertNull(shown(NXPBasePlateDialog.TAG));
    }

    /** The funds settlement screen as the bridges open it, before a purchase. */
    private AlertDialog settlementFund(Result answer) throws InterruptedException {
        account.showSettlementFund(activity, "gem", "1,200 KRW", "gem.pack", answer);
        return (AlertDialog) alert();
    }

    @Test
    public void settlementFundRegistersTheTypedBirthMonthAndAGrantedUserSeesNoScreen() throws InterruptedException {
        guestLogin();
        Result granted = new Result();
        AlertDialog screen = settlementFund(granted);
        assertNotNull(StandInBrowser.findByText(screen.getWindow().getDecorView(), "gem (1,200 KRW)\nEnter your birth month (yyyyMM) to buy this item."));
        ((EditText) ((ViewGroup) screen.findViewById(android.R.id.custom)).getChildAt(0)).setText("199005");
        screen.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        NXToyFundsSettlementPolicyResult put = (NXToyFundsSettlementPolicyResult) granted.await();
        assertEquals(0, put.errorCode);
        assertEquals(1, put.result.policy.getStatus());
        assertEquals(YearMonth.of(1990, 5), loggedInUser().data.get("birthDate"));

        Result again = new Result();
        account.showSettlementFund(activity, "gem", "1,200 KRW", again);
        // answered at once: no screen waits for the user
        assertEquals(1, ((NXToyFundsSettlementPolicyResult) again.await()).result.policy.getStatus());
    }

    @Test
    public void settlementFundsDeclineAndCloseAnswerTheirCodes() throws InterruptedException {
        guestLogin();
        Result declined = new Result();
        settlementFund(declined).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.getCode(), declined.await().errorCode);

        Result closed = new Result();
        settlementFund(closed).onBackPressed();
        assertEquals(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode(), closed.await().errorCode);
        assertNull(loggedInUser().data.get("birthDate"));
    }
}
