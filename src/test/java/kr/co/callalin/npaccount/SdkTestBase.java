package kr.co.callalin.npaccount;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.devcat.runwaystory.ToyActivity;
import com.callalin.standin.StandInConfig;
import com.callalin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kr.co.callalin.toy.listener.NPListener;

/**
 * Starts the stand-in server, points the SDK at it as the start does, and launches ToyActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected StandInServer server;
    protected ToyActivity activity;
    protected NPAccount account;

    @Before
    public void startProgram() throws Exception {
        server = StandInServer.start();
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new StandInConfig(server.getUrl()));
        // every device has an ANDROID_ID (the analytics logs carry it); Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f6a2c1b9d8e7f60");
        // each test runs in a new Application (a new process on a device): the SDK's activity callbacks belong to it
        Field callbacks = NXPActivityLifecycleCallbackManager.class.getDeclaredField("lifeCycleCallbacks");
        callbacks.setAccessible(true);
        callbacks.set(NXPActivityLifecycleCallbackManager.getInstance(), null);
        // the SDK's part of the Application starts again with the config, as at the next launch (the config is kept):
        // what reads it at the start (analytics: its service and host) takes the stand-in's
        NXPApplicationManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(ToyActivity.class).setup().get();
        account = NPAccount.getInstance(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A listener that keeps the result it gets. */
    protected static class Result implements NPListener {
        final AtomicReference<NXToyResult> value = new AtomicReference<>();

        @Override
        public void onResult(NXToyResult result) {
            value.set(result);
        }

        /** Runs the main looper until the result arrives (10 s at most). */
        public NXToyResult await() throws InterruptedException {
            return awaitValue(value);
        }
    }

    /** Runs the main looper, where Volley and the SDK deliver, until the value is set (10 s at most). */
    protected static <T> T awaitValue(AtomicReference<T> value) throws InterruptedException {
        idleUntil(() -> value.get() != null, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        return value.get();
    }

    /** Runs the main looper until the condition holds; fails if it doesn't within 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 10000);
    }

    /** Runs the main looper until the condition holds; fails if it doesn't within the time given. */
    protected static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        assertTrue("the condition did not hold within " + millis + " ms", idleUntil(condition, millis));
    }

    private static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return true;
    }

    /** The dialog fragment shown under the tag once the main looper got to it; null if there is none. */
    @SuppressWarnings("deprecation")
    protected DialogFragment shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The screen of the dialog shown under the tag, once the main looper (and the stand-in) got its dialog showing. */
    protected View screen(String tag) throws InterruptedException {
        waitFor(() -> shown(tag) != null && shown(tag).getDialog() != null && shown(tag).getDialog().isShowing());
        return shown(tag).getDialog().getWindow().getDecorView();
    }

    protected NXToyResult guestLogin() throws InterruptedException {
        Result result = new Result();
        account.login(activity, NPAccount.LoginTypeGuest, result);
        return result.await();
    }
}
