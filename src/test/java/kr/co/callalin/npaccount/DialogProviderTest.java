package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowSystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;

import org.junit.Test;

import java.time.Duration;

import kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog;
import kr.co.callalin.android.sns.nxcom.ui.NXPNXComSignInDialog;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;


/**
 * Login by the dialog providers (e-mail, Arena, Nexon.com) through NPAccount, their screens driven through their
 * views: the screens sign in themselves, and the session they made is the one in use.
 */
public class DialogProviderTest extends SdkTestBase {

    /** Logs in by a dialog provider, as the bridges call it. */
    private Result login(int loginType) {
        Result result = new Result();
        account.login(activity, loginType, result);
        return result;
    }

    /** The session in use now is the server's user of this membership, of this login type. */
    private void assertSessionOf(int memType, String memId) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(npsnOf(memType, memId), session.getNpsn());
        assertEquals(memType, session.getType());
    }

    private static void type(View screen, int fieldId, String text) {
        StandInBrowser.find(screen.findViewById(fieldId), EditText.class).setText(text);
    }

    /** A person's tap: only on an enabled view, and not as a double tap of the one before. */
    private static void tap(View screen, int id) {
        tap(screen.findViewById(id));
    }

    private static void tap(View view) {
        assertTrue("enabled", view.isEnabled());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    /** The error text an input field of the screen shows. */
    private static String errorOf(View screen, int fieldId) {
        ViewGroup field = (ViewGroup) screen.findViewById(fieldId);
        return ((TextView) field.getChildAt(1)).getText().toString();
    }

    private long npsnOf(int memType, String memId) {
        return server.bolt.findUser(memType, memId).npsn;
    }

    private int requests(String path) {
        int count = 0;
        for (String line : server.getRequestLog()) {
            count += line.contains(path) ? 1 : 0;
        }
        return count;
    }

    private Result emailLogin(String email, String password) throws InterruptedException {
        Result answer = login(NPAccount.LoginTypeEmail);
        View check = screen("NPEmailLoginCheckDialog");
        type(check, R.id.etEmailInput, email);
        tap(check, R.id.btContinue);
        View login = screen("NPEmailLoginDialog");
        type(login, R.id.etPasswordInput, password);
        tap(login, R.id.btLogin);
        return answer;
    }

    @Test
    public void emailSignUpThenLoginEndInTheServersSession() throws InterruptedException {
        assertEquals(0, emailLogin("runner@mail.example", "secret1").await().errorCode);
        assertSessionOf(NPAccount.LoginTypeEmail, "runner@mail.example");

        account.logout(null);
        assertEquals(0, emailLogin("runner@mail.example", "secret1").await().errorCode);
        assertSessionOf(NPAccount.LoginTypeEmail, "runner@mail.example");
    }

    @Test
    public void emailWrongPasswordIsShownOnTheScreen() throws InterruptedException {
        assertEquals(0, emailLogin("runner@mail.example", "secret1").await().errorCode);
        Result answer = emailLogin("runner@mail.example", "wrong");
        View login = screen("NPEmailLoginDialog");
        waitFor(() -> !errorOf(login, R.id.etPasswordInput).isEmpty());
        assertEquals(activity.getString(R.string.np_email_login_check_password_msg), errorOf(login, R.id.etPasswordInput));
        assertNull(answer.value.get());
    }

    @Test
    public void emailCheckRefusesAnInvalidAddressAndSendsNothing() throws InterruptedException {
        login(NPAccount.LoginTypeEmail);
        View check = screen("NPEmailLoginCheckDialog");
        type(check, R.id.etEmailInput, "not an address");
        tap(check, R.id.btContinue);
        assertEquals(activity.getString(R.string.np_email_login_check_email_format_warning_msg), errorOf(check, R.id.etEmailInput));
        assertEquals(0, requests("isRegisteredNPAA"));
    }

    @Test
    public void closingTheEmailScreenAnswersUserCancel() throws InterruptedException {
        Result answer = login(NPAccount.LoginTypeEmail);
        tap(screen("NPEmailLoginCheckDialog"), R.id.closeBtn);
        assertEquals(90201, answer.await().errorCode);
    }

    private Result arenaLogin(String id, String password) throws InterruptedException {
        Result answer = login(NXToyLoginType.LoginTypeNXArena.getValue());
        View login = screen("NXPArenaLoginDialog");
        type(login, R.id.nexon_arena_login_id_edit_text, id);
        assertFalse(login.findViewById(R.id.nexon_arena_login_button).isEnabled());
        type(login, R.id.nexon_arena_login_password_edit_text, password);
        tap(login, R.id.nexon_arena_login_button);
        return answer;
    }

    @Test
    public void arenaLoginEndsInTheServersSession() throws InterruptedException {
        assertEquals(0, arenaLogin("player@arena.example", "password1").await().errorCode);
        assertSessionOf(NXToyLoginType.LoginTypeNXArena.getValue(), "player@arena.example");
    }

    @Test
    public void arenaForgottenPasswordIsResetWithTheMailedCode() throws InterruptedException {
        assertEquals(0, arenaLogin("player@arena.example", "password1").await().errorCode);

        login(NXToyLoginType.LoginTypeNXArena.getValue());
        tap(screen("NXPArenaLoginDialog"), R.id.nexon_arena_login_forgot_password);
        View sendCode = screen("NXPArenaSendCodeDialog");
        type(sendCode, R.id.nexon_arena_send_code_id_edit_text, "player@arena.example");
        tap(sendCode, R.id.nexon_arena_send_code_button);
        View reset = screen("NXPArenaResetPasswordDialog");
        type(reset, R.id.nexon_arena_reset_password_code_edit_text, server.members.mailedArenaCode("player@arena.example"));
        type(reset, R.id.nexon_arena_reset_password_password_edit_text, "password2");
        type(reset, R.id.nexon_arena_reset_password_confirm_edit_text, "password2");
        tap(reset, R.id.nexon_arena_reset_password_reset);
        waitFor(() -> shown("NXPArenaResetPasswordDialog") == null);
        activity.getFragmentManager().beginTransaction().remove(shown("NXPArenaLoginDialog")).commitNow();

        assertEquals(0, arenaLogin("player@arena.example", "password2").await().errorCode);
    }

    /** Signs in on a Nexon.com screen (the login screen, or the Nexon SN screen's sign-in) with an id and password. */
    private void signInOnNexonCom(String tag, String id, String password) throws InterruptedException {
        View screen = screen(tag);
        type(screen, R.id.etIdInput, id);
        type(screen, R.id.etPasswordInput, password);
        tap(screen, R.id.nplogin_login_btn);
    }

    @Test
    public void nexonComLoginEndsInTheServersSessionAndAWrongPasswordIsShownOnTheScreen() throws InterruptedException {
        Result first = login(NPAccount.LoginTypeNXCom);
        signInOnNexonCom("NPNXComLoginDialog", "mina@nexon.example", "secret1");
        assertEquals(0, first.await().errorCode);
        assertSessionOf(NPAccount.LoginTypeNXCom, "mina@nexon.example");

        account.logout(null);
        Result second = login(NPAccount.LoginTypeNXCom);
        View again = screen("NPNXComLoginDialog");
        type(again, R.id.etPasswordInput, "wrong");
        tap(again, R.id.nplogin_login_btn);
        waitFor(() -> !errorOf(again, R.id.etPasswordInput).isEmpty());
        assertEquals("wrong password", errorOf(again, R.id.etPasswordInput));
        assertNull(second.value.get());
        type(again, R.id.etPasswordInput, "secret1");
        tap(again, R.id.nplogin_login_btn);
        assertEquals(0, second.await().errorCode);
        assertSessionOf(NPAccount.LoginTypeNXCom, "mina@nexon.example");
    }

    @Test
    public void nexonSNIsTheOneOfTheNexonComAccountSignedInOnTheNexonSNScreen() throws InterruptedException {
        Result login = login(NPAccount.LoginTypeNXCom);
        signInOnNexonCom("NPNXComLoginDialog", "mina@nexon.example", "secret1");
        assertEquals(0, login.await().errorCode);

        Result answer = new Result();
        account.getNexonSN(activity, answer);
        tap(screen(NPGetNexonSNDialog.TAG).findViewWithTag(NPAccount.LoginTypeNXCom));
        signInOnNexonCom(NXPNXComSignInDialog.TAG, "mina@nexon.example", "secret1");

        NXToyNexonSNResult nexonSN = (NXToyNexonSNResult) answer.await();
        assertEquals(nexonSN.errorText, 0, nexonSN.errorCode);
        assertEquals(server.auth.nexonSNOf(NPAccount.LoginTypeNXCom, "mina@nexon.example").longValue(), nexonSN.result.nexonSN);
        assertEquals(NXToyRequestTag.GetNexonSN.getValue(), nexonSN.requestTag);
    }
}
