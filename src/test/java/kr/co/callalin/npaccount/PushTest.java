package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;
import com.callalin.standin.StandInConfig;
import com.callalin.standin.StandInPush;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.NXPPushPolicy;
import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.toy.android.ui.baseplate.NXPPushSettingDialog;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListSwitchItem;

/**
 * Push registration, policies and the push setting screens, as the Unity bridge calls them through NPAccount.
 */
public class PushTest extends SdkTestBase {

    /** A game that uses push version 1 (its config says so). */
    public static class PushVersion1Config extends StandInConfig {
        public PushVersion1Config(String baseUrl) {
            super(baseUrl);
        }

        @Override
        public int getPushVersion() {
            return 1;
        }
    }

    @Test
    @Config(shadows = PlayServicesAvailable.class)
    public void gcmInitHandsTheTokenOnAndRegistersItAndUnregisterRemovesIt() throws Exception {
        long npsn = ((NXToyLoginResult) guestLogin()).result.npSN;
        String udid = NXToyCommonPreferenceController.getInstance().getUUID2();

        AtomicReference<String> token = new AtomicReference<>();
        AtomicInteger gcmResult = new AtomicInteger(-1);
        account.gcmInit(activity, token::set, gcmResult::set, false, "sender-1");
        waitFor(() -> gcmResult.get() != -1 && server.push.pushUser(npsn).tokens.containsKey(udid));
        assertEquals(ConnectionResult.SUCCESS, gcmResult.get());
        assertEquals(token.get(), server.push.pushUser(npsn).tokens.get(udid));

        Result unregister = new Result();
        account.unregisterPush(unregister);
        assertEquals(0, unregister.await().errorCode);
        assertEquals(NXToyRequestTag.UnregisterPush.getValue(), unregister.value.get().requestTag);
        assertFalse(server.push.pushUser(npsn).tokens.containsKey(udid));

        Result register = new Result();
        account.registerPush(register);
        assertEquals(0, register.await().errorCode);
        waitFor(() -> token.get().equals(server.push.pushUser(npsn).tokens.get(udid)));

        // logged out, the push server refuses the token
        account.logout(null);
        Result refused = new Result();
        account.registerPush(refused);
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), refused.await().errorCode);
        assertEquals(NXToyRequestTag.RegisterPush.getValue(), refused.value.get().requestTag);
    }

    @Test
    public void policySetIsThePolicyGotAndAgreementSetsTheAdPolicy() throws Exception {
        long npsn = ((NXToyLoginResult) guestLogin()).result.npSN;

        NXPPushPolicies policies = new NXPPushPolicies();
        policies.setAdPolicy(new NXPPushPolicy("1", true, ""));
        policies.setNightPolicy(new NXPPushPolicy("2", true, ""));
        policies.putGamePolicy(new NXPPushPolicy("7", true, ""));
        Result set = new Result();
        account.setPushPolicy(policies, set);
        assertEquals(0, set.await().errorCode);

        NXPPushPolicies got = getPolicies();
        assertTrue(got.getAdPolicy().isEnabled());
        assertTrue(got.getNightPolicy().isEnabled());
        assertEquals("7", got.getGamePolicyList().get(0).getKey());
        assertTrue(got.getGamePolicyList().get(0).isEnabled());

        // withdrawing the ad push withdraws the night ad push with it
        Result agreement = new Result();
        account.setPushAgreement(0, agreement);
        assertEquals(0, agreement.await().errorCode);
        assertFalse(server.push.pushUser(npsn).toyPolicies.get("1"));
        assertFalse(server.push.pushUser(npsn).toyPolicies.get("2"));
        assertFalse(getPolicies().getNightPolicy().isEnabled());
    }

    @Test
    public void nightAdPushWithoutTheAdPushIsRefused() throws Exception {
        long npsn = ((NXToyLoginResult) guestLogin()).result.npSN;
        Result agreement = new Result();
        account.setPushAgreement(0, agreement);
        agreement.await();

        NXPPushPolicies policies = new NXPPushPolicies();
        policies.setNightPolicy(new NXPPushPolicy("2", true, ""));
        Result set = new Result();
        account.setPushPolicy(policies, set);
        assertEquals(NXToyErrorCode.CODE_PUSH_SETTING_NIGHT_PUSH_VIOLATION.getCode(), set.await().errorCode);
        assertEquals(NXToyRequestTag.SetPushPolicy.getValue(), set.value.get().requestTag);
        assertFalse(server.push.pushUser(npsn).toyPolicies.get("2"));
    }

    @Test
    public void smsEnabledAnswersTheServicesPhoneNumberPolicy() throws Exception {
        guestLogin();
        Result sms = new Result();
        account.getSmsEnabled(activity, sms);
        NXToyPhoneNumberPolicyResult result = (NXToyPhoneNumberPolicyResult) sms.await();
        assertEquals(0, result.errorCode);
        assertNotNull(result.result.policy);
    }

    @Test
    public void pushCallsWithoutLoginAnswerNotLoggedIn() throws Exception {
        Result policy = new Result();
        account.getPushPolicy(policy);
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), policy.await().errorCode);
        assertEquals(NXToyRequestTag.GetPushPolicy.getValue(), policy.value.get().requestTag);

        Result menu = new Result();
        account.showPushMenu(activity, menu);
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), menu.await().errorCode);
        assertEquals(NXToyRequestTag.ShowPushMenu.getValue(), menu.value.get().requestTag);

        Result unregister = new Result();
        account.unregisterPush(unregister);
        assertEquals(NXToyErrorCode.NOT_USED_GUEST_USER_OR_NOT_LOGINED_USER.getCode(), unregister.await().errorCode);
    }

    @Test
    public void pushMenuShowsTheAgreementsAndItsSwitchesSetThem() throws Exception {
        long npsn = ((NXToyLoginResult) guestLogin()).result.npSN;

        Result menu = new Result();
        account.showPushMenu(activity, menu);
        NXPPushSettingDialog dialog = openedDialog("NXPPushSettingDialog");
        assertEquals(activity.getString(R.string.npres_advertisement_receiption_setting_title),
                ((android.widget.TextView) dialog.getView().findViewById(R.id.nxp_push_setting_title)).getText().toString());

        ListView list = dialog.getView().findViewById(R.id.nxp_push_setting_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        NXPSimpleListSwitchItem adSwitch = (NXPSimpleListSwitchItem) list.getAdapter().getView(0, null, list);
        ((CompoundButton) adSwitch.findViewById(R.id.nxp_simple_list_item_switch)).performClick();
        waitFor(() -> ((NXPAdInformationItem) list.getAdapter().getItem(0)).isChecked());
        assertTrue(server.push.pushUser(npsn).toyPolicies.get("1"));

        dialog.onBackPressed();
        NXToyResult result = menu.await();
        assertEquals(0, result.errorCode);
        assertEquals(NXToyRequestTag.SetPushPolicy.getValue(), result.requestTag);

        Result setting = new Result();
        account.showPushNSmsSetting(activity, setting);
        NXPPushSettingDialog settingDialog = openedDialog("NXPPushSettingDialog");
        ListView settingList = settingDialog.getView().findViewById(R.id.nxp_push_setting_list);
        waitFor(() -> settingList.getAdapter().getCount() > 0);
        NXPSimpleListSwitchItem pushSwitch = (NXPSimpleListSwitchItem) settingList.getAdapter().getView(0, null, settingList);
        CompoundButton button = pushSwitch.findViewById(R.id.nxp_simple_list_item_switch);
        assertTrue(button.isChecked());
        button.performClick();
        waitFor(() -> !((NXPAdInformationItem) settingList.getAdapter().getItem(0)).isChecked());
        assertFalse(server.push.pushUser(npsn).toyPolicies.get("1"));
        settingDialog.onBackPressed();
        assertEquals(0, setting.await().errorCode);
    }

    @Test
    public void pushVersion1TurnsPushOnAndOffThroughTheBoltApi() throws Exception {
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new PushVersion1Config(server.getUrl()));
        long npsn = ((NXToyLoginResult) guestLogin()).result.npSN;
        StandInPush.PushUser pushUser = server.push.pushUser(npsn);

        Result on = new Result();
        account.setPushAgreement(1, on);
        NXToyOnPushResult onResult = (NXToyOnPushResult) on.await();
        assertEquals("on", onResult.result.status);
        assertEquals(pushUser.pushStatusAt, onResult.result.createdAt);
        assertTrue(pushUser.pushOn);

        Result off = new Result();
        account.setPushAgreement(0, off);
        assertEquals("off", ((NXToyOffPushResult) off.await()).result.status);
        assertFalse(pushUser.pushOn);
    }

    private NXPPushPolicies getPolicies() throws InterruptedException {
        Result get = new Result();
        account.getPushPolicy(get);
        NXToyGetPushPolicyResult result = (NXToyGetPushPolicyResult) get.await();
        assertEquals(0, result.errorCode);
        return result.result.policies;
    }

    @SuppressWarnings("deprecation")
    private NXPPushSettingDialog openedDialog(String tag) throws InterruptedException {
        waitFor(() -> shown(tag) != null && shown(tag).getView() != null);
        NXPPushSettingDialog dialog = (NXPPushSettingDialog) shown(tag);
        assertNotNull(dialog);
        return dialog;
    }
}
