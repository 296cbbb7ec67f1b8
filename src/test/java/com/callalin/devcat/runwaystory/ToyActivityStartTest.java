package com.callalin.devcat.runwaystory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.android.NXPDefaultApplicationConfig;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.standin.StandInConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.SdkTestBase;

public class ToyActivityStartTest extends SdkTestBase {

    @Test
    public void toyActivityStartsTheSdk() {
        assertSame(RuntimeEnvironment.getApplication(), NXPApplicationManager.getInstance().getApplication());
        assertEquals(server.getUrl() + "/bolt",
                NXPApplicationConfigManager.getInstance(true).getServerURL(NXPApplicationConfigInterface.ServerType.Bolt));
        assertSame(NPAccount.getInstance(), NPAccount.getInstance(activity));
        assertSame(activity, NPAccount.getInstance().getActivity());

        AtomicInteger received = new AtomicInteger();
        NPActivityResultManager.getInstance().registerActivityResultCallback(77,
                (requestCode, resultCode, data) -> received.set(resultCode));
        activity.startActivityForResult(new Intent(activity, ToyActivity.class), 77);
        org.robolectric.Shadows.shadowOf(activity).receiveResult(new Intent(activity, ToyActivity.class), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, received.get());
    }

    @Test
    public void configChoiceIsPersistedAndCleared() {
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new StandInConfig("http://127.0.0.1:1"));
        NXPApplicationConfigManager.getInstance().initialize(NXPApplicationManager.getInstance());
        assertEquals("http://127.0.0.1:1/bolt", NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt));

        NXPApplicationConfigManager.getInstance().setApplicationConfig(null);
        NXPApplicationConfigManager.getInstance().initialize(NXPApplicationManager.getInstance());
        assertEquals(NXPDefaultApplicationConfig.BOLT_SERVER_URL,
                NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt));
    }

    @Test
    public void preferenceValuesOutliveTheInstance() throws Exception {
        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
        String uuid = controller.getUUID();
        assertNotEquals("", uuid);
        assertNotEquals(uuid, controller.getUUID2());
        controller.setAdvertisingId("ad-1");

        Field finalizer = NXToyCommonPreferenceController.class.getDeclaredField("finalizer");
        finalizer.setAccessible(true);
        ((com.callalin.platform.NXPFinalizer) finalizer.get(null)).finalize();
        NXToyCommonPreferenceController next = NXToyCommonPreferenceController.getInstance();
        assertTrue(next != controller);
        next.initialize(RuntimeEnvironment.getApplication());

        assertEquals(uuid, next.getUUID());
        assertEquals("ad-1", next.getAdvertisingId());
        assertNotNull(next.getPreference());
    }
}
