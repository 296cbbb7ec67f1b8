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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.NPAccount;

@RunWith(RobolectricTestRunner.class)
public class ToyActivityStartTest {

    /** A game's config, as a game subclasses the SDK's: only the Bolt server moves. */
    public static class GameConfig extends NXPDefaultApplicationConfig {
        private final String boltUrl;

        public GameConfig(String boltUrl) {
            super(NXPApplicationManager.getInstance());
            this.boltUrl = boltUrl;
        }

        @Override
        public String getServerURL(ServerType type) {
            return type == ServerType.Bolt ? boltUrl : super.getServerURL(type);
        }
    }

    @Test
    public void toyActivityStartsTheSdk() {
        ToyActivity activity = Robolectric.buildActivity(ToyActivity.class).setup().get();

        assertSame(RuntimeEnvironment.getApplication(), NXPApplicationManager.getInstance().getApplication());
        assertEquals(NXPDefaultApplicationConfig.BOLT_SERVER_URL,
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
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new GameConfig("http://127.0.0.1:1"));
        NXPApplicationConfigManager.getInstance().initialize(NXPApplicationManager.getInstance());
        assertEquals("http://127.0.0.1:1", NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt));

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
