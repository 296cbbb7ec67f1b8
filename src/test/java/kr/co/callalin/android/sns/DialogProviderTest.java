package kr.co.callalin.android.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import org.robolectric.shadows.ShadowSystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.nxarena.NXPArena;
import kr.co.callalin.npaccount.SdkTestBase;
import kr.co.callalin.npaccount.StandInBrowser;

/**
 * The dialog providers' screens, driven through their views: they sign in themselves and answer the toy result
 * and session.
 */
public class DialogProviderTest extends SdkTestBase {

    /** A provider's answer: code, text, bundle. */
    static class Answer implements NPAuthListener {
        final AtomicReference<Object[]> value = new AtomicReference<>();

        @Override
        public void onResult(int code, String text, Bundle data) {
            value.set(new Object[]{code, text, data});
        }

        int code() throws InterruptedException {
            return (Integer) awaitValue(value)[0];
        }

        NXToySession session() {
            return NXJsonUtil.fromObject(((Bundle) value.get()[2]).getString("toysession"), NXToySession.class);
        }
    }

    /** The plugin as NPAccount hands it the current session before login(). */
    private static NPAuthPlugin started(NPAuthPlugin plugin) {
        plugin.setExtraData(NXJsonUtil.toJsonString(NXToySessionManager.getInstance().getSession()));
        return plugin;
    }

    /** The screen the fragment of this tag shows, once the main looper (and the stand-in) got to it. */
    private View screen(String tag) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                return fragment.getDialog().getWindow().getDecorView();
            }
            Thread.sleep(10);
        }

        throw new AssertionError("no screen " + tag);
    }

    private static void type(View screen, int fieldId, String text) {
        StandInBrowser.find(screen.findViewById(fieldId), EditText.class).setText(text);
    }

    /** A person's tap: only on an enabled view, and not as a double tap of the one before. */
    private static void tap(View screen, int id) {
        View view = screen.findViewById(id);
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

    private Answer emailLogin(String email, String password) throws InterruptedException {
        Answer answer = new Answer();
        started(new NPEmail(activity)).login(activity, answer);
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
        Answer signUp = emailLogin("runner@mail.example", "secret1");
        assertEquals(0, signUp.code());
        long npsn = npsnOf(NXToyLoginType.LoginTypeEmail.getValue(), "runner@mail.example");
        assertEquals(npsn, signUp.session().getNpsn());
        assertEquals(NXToyLoginType.LoginTypeEmail.getValue(), signUp.session().getType());

        Answer login = emailLogin("runner@mail.example", "secret1");
        assertEquals(0, login.code());
        assertEquals(npsn, login.session().getNpsn());
    }

    @Test
    public void emailWrongPasswordIsShownOnTheScreen() throws InterruptedException {
        assertEquals(0, emailLogin("runner@mail.example", "secret1").code());
        Answer answer = emailLogin("runner@mail.example", "wrong");
        View login = screen("NPEmailLoginDialog");
        for (int i = 0; i < 300 && errorOf(login, R.id.etPasswordInput).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.np_email_login_check_password_msg), errorOf(login, R.id.etPasswordInput));
        assertNull(answer.value.get());
    }

    @Test
    public void emailCheckRefusesAnInvalidAddressAndSendsNothing() throws InterruptedException {
        started(new NPEmail(activity)).login(activity, new Answer());
        View check = screen("NPEmailLoginCheckDialog");
        type(check, R.id.etEmailInput, "not an address");
        tap(check, R.id.btContinue);
        assertEquals(activity.getString(R.string.np_email_login_check_email_format_warning_msg), errorOf(check, R.id.etEmailInput));
        assertEquals(0, requests("isRegisteredNPAA"));
    }

    @Test
    public void closingTheEmailScreenAnswersUserCancel() throws InterruptedException {
        Answer answer = new Answer();
        started(new NPEmail(activity)).login(activity, answer);
        tap(screen("NPEmailLoginCheckDialog"), R.id.closeBtn);
        assertEquals(90201, answer.code());
    }

    private Answer arenaLogin(String id, String password) throws InterruptedException {
        Answer answer = new Answer();
        started(new NXPArena(activity)).login(activity, answer);
        View login = screen("NXPArenaLoginDialog");
        type(login, R.id.nexon_arena_login_id_edit_text, id);
        assertFalse(login.findViewById(R.id.nexon_arena_login_button).isEnabled());
        type(login, R.id.nexon_arena_login_password_edit_text, password);
        tap(login, R.id.nexon_arena_login_button);
        return answer;
    }

    @Test
    public void arenaLoginEndsInTheServersSession() throws InterruptedException {
        Answer answer = arenaLogin("player@arena.example", "password1");
        assertEquals(0, answer.code());
        assertEquals(npsnOf(NXToyLoginType.LoginTypeNXArena.getValue(), "player@arena.example"), answer.session().getNpsn());
        assertEquals(NXToyLoginType.LoginTypeNXArena.getValue(), answer.session().getType());
    }

    @Test
    public void arenaForgottenPasswordIsResetWithTheMailedCode() throws InterruptedException {
        assertEquals(0, arenaLogin("player@arena.example", "password1").code());

        started(new NXPArena(activity)).login(activity, new Answer());
        tap(screen("NXPArenaLoginDialog"), R.id.nexon_arena_login_forgot_password);
        View sendCode = screen("NXPArenaSendCodeDialog");
        type(sendCode, R.id.nexon_arena_send_code_id_edit_text, "player@arena.example");
        tap(sendCode, R.id.nexon_arena_send_code_button);
        View reset = screen("NXPArenaResetPasswordDialog");
        type(reset, R.id.nexon_arena_reset_password_code_edit_text, server.members.mailedArenaCode("player@arena.example"));
        type(reset, R.id.nexon_arena_reset_password_password_edit_text, "password2");
        type(reset, R.id.nexon_arena_reset_password_confirm_edit_text, "password2");
        tap(reset, R.id.nexon_arena_reset_password_reset);
        for (int i = 0; i < 300 && server.members.mailedArenaCode("player@arena.example") != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        activity.getFragmentManager().beginTransaction().remove(activity.getFragmentManager().findFragmentByTag("NXPArenaLoginDialog")).commitNow();

        assertEquals(0, arenaLogin("player@arena.example", "password2").code());
    }
}
