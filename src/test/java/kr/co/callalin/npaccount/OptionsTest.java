package kr.co.callalin.npaccount;
import com.google.android.gms.common.ConnectionResult;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;
import com.callalin.standin.StandInConfig;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.npaccount.auth.result.NXToyAdIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyMapResult;
import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;

public class OptionsTest extends SdkTestBase {

    /** What a permission listener was answered. */
    private static class Permissions implements NPRuntimePermissionListener {
        final AtomicReference<Object[]> value = new AtomicReference<>();

        @Override
        public void onResult(int requestCode, String[] permissions, int[] grantResults) {
            value.set(new Object[]{requestCode, permissions, grantResults});
        }
    }

    @Test
    public void optionsSetAreTheOptionsGotAndUnsetFlagsKeepTheirValue() {
        // as NPAccountJNISupport.setOptions / getOptions carry them, in JSON
        account.setOptions(NXJsonUtil.fromObject("{\"loginTypeList\":[9999,103,5],\"useNexonCI\":1}", NPOptions.class));
        NPOptions options = NXJsonUtil.fromObject(NXJsonUtil.toJsonString(account.getOptions()), NPOptions.class);
        assertEquals(Arrays.asList(103, 9999), options.getLoginTypeList()); // 5 is no login type
        assertTrue(options.useNexonCI());
        assertEquals(0, options.getNgsmEnabled());

        // the default login type alone resets the list; a flag not given keeps its value
        account.setOptions(NXJsonUtil.fromObject("{\"loginTypeList\":[1],\"ngsmEnabled\":1}", NPOptions.class));
        options = account.getOptions();
        assertTrue(options.getLoginTypeList().isEmpty());
        assertTrue(options.useNexonCI());
        assertEquals(1, options.getNgsmEnabled());
    }

    @Test
    public void nexonCIOptionPutsTheTitleImageOnTheLoginScreen() throws InterruptedException {
        account.setOptions(NXJsonUtil.fromObject("{\"loginTypeList\":[9999],\"useNexonCI\":1}", NPOptions.class));
        account.login(activity, new Result());
        View view = screen(NXPLoginSelectDialog.TAG);
        assertEquals(View.VISIBLE, view.findViewById(R.id.login_title_image).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tvLoginTitleArea).getVisibility());
    }

    @Test
    public void serviceKeySetIsTheServiceKeyGot() {
        assertFalse(account.setServiceKey("no-key"));
        String serviceKey = account.getServiceKey();

        assertTrue(account.setServiceKey("svc:client:game"));
        assertEquals("svc:client:game", account.getServiceKey());
        assertEquals("svc", account.getServiceId());
        assertFalse(serviceKey.equals(account.getServiceKey()));
        // the game's part points the SDK at the stand-in server again
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new StandInConfig(server.getUrl()));
    }

    @Test
    public void localeAndCountrySetAreReportedAndSentWithTheNextRequest() throws Exception {
        // as NPAccountJNISupport.setLocale / setCountry / getLocale carry them: by code number
        account.setLocale(NXLocale.getLocaleFromCodeNumber(NXLocale.LOCALE.JA_JP.getLocaleCodeNumber()));
        account.setCountry(NXLocale.getCountryFromCodeNumber(392));
        assertEquals(NXLocale.LOCALE.JA_JP.getLocaleCodeNumber(), account.getLocale().getLocaleCodeNumber());
        assertEquals("ja_JP", account.getLocaleLetterCode());
        assertEquals(NXLocale.COUNTRY.Japan, account.getCountry());
        assertEquals("JP", account.getCountryLetterCode());

        Result serviceInfo = new Result();
        account.getServiceInfo(serviceInfo);
        serviceInfo.await();
        assertEquals("ja_JP", server.options.lastCall.header("acceptLanguage"));
        assertEquals("JP", server.options.lastCall.header("acceptCountry"));

        // an unknown code falls back as an unknown letter code does: English, the United States
        account.setLocale(NXLocale.getLocaleFromCodeNumber(-5));
        account.setCountry(NXLocale.getCountryFromCodeNumber(-5));
        assertEquals("en_US", account.getLocaleLetterCode());
        assertEquals("US", account.getCountryLetterCode());
    }

    @Test
    public void serviceInfoLocatedCountryAndPublicIPAreTheServersAnswers() throws Exception {
        server.options.serviceATL.put(account.getServiceId(), 2);
        server.options.countryByAddress.put("127.0.0.1", "JP");

        Result serviceInfo = new Result();
        account.getServiceInfo(serviceInfo);
        assertEquals(2, ((NXToyServiceInfoResult) serviceInfo.await()).result.nxkATL);
        assertEquals(account.getUUID(), server.options.lastCall.header("uuid"));

        Result located = new Result();
        account.loadLocatedCountry(located);
        assertEquals("JP", ((NXToyMapResult) located.await()).result.get("country"));

        Result publicIP = new Result();
        account.getPublicIP(publicIP);
        assertEquals("127.0.0.1", ((NXToyMapResult) publicIP.await()).result.get("ip"));

        server.options.countryByAddress.clear();
        Result notLocated = new Result();
        account.getCountryFromServer(notLocated);
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), notLocated.await().errorCode);
    }

    /** The device's advertising id service, as Play services answers it (id, then the limit-ad-tracking flag). */
    private static class AdvertisingIdService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
            } else {
                reply.writeInt(0);
            }
            return true;
        }
    }

    @Test
    @Config(shadows = PlayServicesAvailable.class)
    public void advertisingIdComesBackFromPlayServices() throws Exception {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdService());

        Result result = new Result();
        account.getAdvertisingId(result);
        NXToyAdIdResult adId = (NXToyAdIdResult) result.await();
        assertEquals(0, adId.errorCode);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", adId.result.adId);
        assertFalse(adId.result.isLimitAdTrackingEnabled);
    }

    @Test
    public void permissionResultReachesTheListenerWithGrantedAndDeniedApart() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Permissions listener = new Permissions();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO};
        account.requestPermissions(activity, asked, 7, "", listener);

        // only what isn't granted yet is asked of Android
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertNull(listener.value.get());

        // the user allows the camera and denies the microphone
        activity.onRequestPermissionsResult(7, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Object[] answer = listener.value.get();
        assertEquals(7, answer[0]);
        assertArrayEquals(asked, (String[]) answer[1]);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED},
                (int[]) answer[2]);
    }

    @Test
    public void permissionInfoIsExplainedFirstAndKeepsTheGrantResults() {
        NXPRequestPermissionInfo info = NXJsonUtil.fromObject("{\"title\":\"Photos\",\"cautionText\":\"to attach pictures\","
                + "\"requestPermissionsHashMap\":{\"android.permission.CAMERA\":{\"permission\":\"android.permission.CAMERA\"}}}",
                NXPRequestPermissionInfo.class);
        Permissions listener = new Permissions();
        account.requestPermissions(activity, info, 9, listener);

        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("to attach pictures", shadowOf(popup).getMessage().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(9, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, (int[]) listener.value.get()[2]);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, info.toArrayRequestPermissionResults());
    }

    @Test
    public void permissionRequestWithNothingToAskAnswersAtOnce() {
        Permissions empty = new Permissions();
        account.requestPermissions(activity, NXJsonUtil.fromObject("", NXPRequestPermissionInfo.class), 3, empty);
        assertEquals(0, ((String[]) empty.value.get()[1]).length);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Permissions granted = new Permissions();
        account.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 4, "why", granted);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, (int[]) granted.value.get()[2]);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
