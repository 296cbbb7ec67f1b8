package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;

/**
 * login(activity, listener) as the Unity bridge calls it: the login select screen, or the stored session again.
 */
public class LoginSelectTest extends SdkTestBase {

    /** The login type of each button the screen shows, by its tag. */
    private static Set<Object> loginTypesShown(View screen) {
        ViewGroup grid = screen.findViewById(R.id.midContainer);
        Set<Object> types = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            types.add(grid.getChildAt(i).findViewById(R.id.login_button).getTag());
        }
        return types;
    }

    /** A person's tap, not taken for a double tap of the one before. */
    private static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    @Test
    public void withoutSessionTheScreenOffersTheOptionsLoginTypesAndGuestLogsIn() throws InterruptedException {
        account.setOptions(NXJsonUtil.fromObject("{\"loginTypeList\":[9999,11]}", NPOptions.class));
        Result result = new Result();
        account.login(activity, result);

        View screen = screen(NXPLoginSelectDialog.TAG);
        assertNotNull("the login select screen", screen);
        assertEquals(new HashSet<Object>(Arrays.asList(NPAccount.LoginTypeGuest, NPAccount.LoginTypeEmail)), loginTypesShown(screen));

        ViewGroup grid = screen.findViewById(R.id.midContainer);
        View guest = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View button = grid.getChildAt(i).findViewById(R.id.login_button);
            guest = Integer.valueOf(NPAccount.LoginTypeGuest).equals(button.getTag()) ? button : guest;
        }
        tap(guest);

        NXToyResult login = result.await();
        assertEquals(0, login.errorCode);
        long npsn = ((NXToyLoginResult) login).result.npSN;
        assertNotNull(server.bolt.users.get(npsn));
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(npsn, session.getNpsn());
        assertEquals(NPAccount.LoginTypeGuest, session.getType());
        assertNull("the screen is closed", shown(NXPLoginSelectDialog.TAG));
    }

    @Test
    public void aStoredSessionLogsInAgainWithoutTheScreen() throws InterruptedException {
        long npsn = ((NXToyLoginResult) guestLogin()).result.npSN;

        Result result = new Result();
        account.login(activity, result);

        NXToyResult login = result.await();
        assertEquals(0, login.errorCode);
        assertEquals(npsn, ((NXToyLoginResult) login).result.npSN);
        assertEquals(NPAccount.LoginTypeGuest, account.getLoginType());
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPLoginSelectDialog.TAG));
    }

    @Test
    public void closingTheScreenAnswersUserCancelAndLogsNoOneIn() throws InterruptedException {
        account.setOptions(NXJsonUtil.fromObject("{\"loginTypeList\":[9999]}", NPOptions.class));
        Result result = new Result();
        account.login(activity, result);

        tap(screen(NXPLoginSelectDialog.TAG).findViewById(R.id.closeBtn));

        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), result.await().errorCode);
        assertFalse(NXToyLoginType.isValidLoginType(account.getLoginType()));
        assertNull("the screen is closed", shown(NXPLoginSelectDialog.TAG));
    }
}
