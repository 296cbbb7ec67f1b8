package kr.co.callalin.npaccount.jnisupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import kr.co.callalin.npaccount.NPAForUnreal;
import kr.co.callalin.npaccount.SdkTestBase;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner.NXToyBannerLandType;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;

/**
 * The jobs as the engines call them: through NPAccountJNISupport (Unity) and NPAForUnreal (Unreal), with the
 * engines' listeners; what reaches the engines' native side is what EngineNatives recorded.
 */
public class BridgeTest extends SdkTestBase {

    @Before
    public void forgetEngineCalls() {
        EngineNatives.calls.clear();
    }

    private static EngineNatives.Call awaitCall(String function, long ptr) throws InterruptedException {
        waitFor(() -> find(function, ptr) != null);
        return find(function, ptr);
    }

    private static EngineNatives.Call find(String function, long ptr) {
        for (EngineNatives.Call call : EngineNatives.callsOf(function)) {
            if (call.args.get(0).equals(ptr)) {
                return call;
            }
        }
        return null;
    }

    @Test
    public void unityGetsEachJobFamilysResultAsTheGameReadsIt() throws Exception {
        // login: the npsn arrives as a string
        NPAccountJNISupport.login(account, activity, NXToyLoginTypeGuest(), new NXPListenerJNISupport(1, 10));
        EngineNatives.Call login = awaitCall("NXPListenerJNISupport.OnResult", 1L);
        long npsn = NXToySessionManager.getInstance().getSession().getNpsn();
        assertEquals(10, login.args.get(1));
        assertTrue(login.toString(), ((String) login.args.get(2)).contains("\"npSN\":\"" + npsn + "\""));

        // account: the user info's npsn as a string too
        NPAccountJNISupport.getUserInfo(account, new NXPListenerJNISupport(2, 20));
        assertTrue(((String) awaitCall("NXPListenerJNISupport.OnResult", 2L).args.get(2)).contains("\"npsn\":\"" + npsn + "\""));

        // social, billing, boards, push: each answers its listener
        NPAccountJNISupport.getSnsConnectionStatus(account, activity, new NXPListenerJNISupport(3, 30));
        NPAccountJNISupport.billingRequestProducts(account, "[\"gem_100\"]", new NXPListenerJNISupport(4, 40));
        server.boards.addBanner(7, 71, "Sale", NXToyBannerLandType.META.getValue(), "", "reward-71", "Go");
        NPAccountJNISupport.getBanners(account, 7, new NXPListenerJNISupport(5, 50));
        NPAccountJNISupport.getPushPolicy(account, new NXPListenerJNISupport(6, 60));
        for (long ptr = 3; ptr <= 6; ptr++) {
            assertTrue(((String) awaitCall("NXPListenerJNISupport.OnResult", ptr).args.get(2)).contains("\"requestTag\""));
        }
        assertTrue(((String) find("NXPListenerJNISupport.OnResult", 5L).args.get(2)).contains("reward-71"));

        // mailbox: its own listener
        NPAccountJNISupport.initializeMailbox(account, "{\"serviceId\":1003}", null);
        NPAccountJNISupport.queryMailbox(account, "{\"mailboxType\":\"ACCOUNT\",\"pageSize\":10}", new NXPMailboxListenerJNISupport(8));
        awaitCall("NXPMailboxListenerJNISupport.OnResult", 8L);

        // analytics: the engine reads the answer at once
        assertTrue(NPAccountJNISupport.sendNXLog(account, "bridge", "{\"step\":1}"));

        // permissions: granted and denied apart
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NPAccountJNISupport.requestPermissions(account, activity, "[\"android.permission.CAMERA\"]", 9, "", new NXPRuntimePermissionListenerJNISupport(9));
        assertTrue(((String) awaitCall("NXPRuntimePermissionListenerJNISupport.OnResult", 9L).args.get(1)).contains("android.permission.CAMERA"));
    }

    @Test
    public void unrealGetsLoginAndBannerResultsWithTheirRequestTags() throws Exception {
        server.boards.addBanner(1, 11, "Sale", NXToyBannerLandType.META.getValue(), "", "reward-11", "Go");
        NPAForUnreal.login(activity, NXToyLoginTypeGuest());
        waitFor(() -> !EngineNatives.callsOf("NPAForUnreal.onResult").isEmpty());
        EngineNatives.Call login = EngineNatives.callsOf("NPAForUnreal.onResult").get(0);
        assertEquals(NXToyRequestTag.Login.getValue(), login.args.get(0));
        assertEquals(0, login.args.get(1));

        NPAForUnreal.showBanner(activity, 1);
        waitFor(() -> shown(NPFullBannerDialog.TAG) != null);
        shown(NPFullBannerDialog.TAG).getDialog().findViewById(R.id.banner_work_on_button).performClick();
        waitFor(() -> EngineNatives.callsOf("NPAForUnreal.onResult").size() == 2);
        EngineNatives.Call click = EngineNatives.callsOf("NPAForUnreal.onResult").get(1);
        assertEquals(NXToyRequestTag.BannerClick.getValue(), click.args.get(0));
        assertTrue(((String) click.args.get(2)).contains("reward-11"));

        NPAForUnreal.getBanners(1);
        waitFor(() -> EngineNatives.callsOf("NPAForUnreal.onResult").size() == 3);
        EngineNatives.Call banners = EngineNatives.callsOf("NPAForUnreal.onResult").get(2);
        assertEquals(NXToyRequestTag.GetBannerList.getValue(), banners.args.get(0));
        assertTrue(((String) banners.args.get(2)).contains("reward-11"));
    }

    @Test
    public void aOneShotListenerAnswersOnceAndFreesItsPointer() throws Exception {
        NXPListenerJNISupport listener = new NXPListenerJNISupport(21, 1);
        listener.setIsNeedFree(true);
        NPAccountJNISupport.login(account, activity, NXToyLoginTypeGuest(), listener);
        awaitCall("NXPListenerJNISupport.OnResult", 21L);
        NPAccountJNISupport.logout(account, listener);
        shadowOf(Looper.getMainLooper()).idle();
        List<EngineNatives.Call> calls = EngineNatives.callsOf("NXPListenerJNISupport.OnResult");
        assertEquals(1, calls.size());

        // a banner click without a link frees it too
        NXPBannerClickListenerJNISupport click = new NXPBannerClickListenerJNISupport(22);
        click.setIsNeedFree(true);
        click.onClickBanner(null);
        click.onClickBanner("https://shop.example/sale");
        assertEquals(1, EngineNatives.callsOf("NXPBannerClickListenerJNISupport.OnClickBanner").size());
    }

    private static int NXToyLoginTypeGuest() {
        return kr.co.callalin.npaccount.NPAccount.LoginTypeGuest;
    }
}
