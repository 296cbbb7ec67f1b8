package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.NXPFinalizer;
import com.callalin.standin.StandInPush;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kr.co.callalin.mdev.network.session.socket.NXPWebSocket;
import kr.co.callalin.mdev.network.session.socket.model.NXPSessionMessage;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class SessionSocketTest extends SdkTestBase {

    /** The socket is the process's: the one an earlier program opened is disposed, as the SDK's disposal does. */
    @Before
    @After
    public void disposeSessionSocket() throws Exception {
        Field finalizer = NXPWebSocket.class.getDeclaredField("finalizer");
        finalizer.setAccessible(true);
        ((NXPFinalizer) finalizer.get(null)).finalize();
    }

    @Test
    public void sessionSocketLinksTheLoggedInUserAnswersPingsAndDeliversMessages() throws Exception {
        long npsn = ((NXToyLoginResult) guestLogin()).result.npSN;
        String uuid = NXToyCommonPreferenceController.getInstance().getUUID();

        waitForRetrying(() -> server.push.sessions.containsKey(uuid) && server.push.sessions.get(uuid).linkedNpsn == npsn);
        StandInPush.Session session = server.push.sessions.get(uuid);
        assertTrue(session.received.get(0).contains("\"LINK\""));
        assertTrue(session.received.get(0).contains(NXToySessionManager.getInstance().getSession().getNptoken()));

        server.push.ping(uuid);
        waitForRetrying(() -> session.pongs.get() > 0);

        List<NXPSessionMessage> messages = new CopyOnWriteArrayList<>();
        NXPWebSocket.getInstance().registerSessionMessageObserver(messages::add);
        String id = server.push.sendMessage(uuid, "{\"event\":\"hello\"}");
        waitForRetrying(() -> !messages.isEmpty() && session.acknowledged.contains(id));
        assertEquals("UNICAST", messages.get(0).type);
        assertEquals("{\"event\":\"hello\"}", messages.get(0).payload);

        // a withdrawal ends the session as a logout does: the socket's user is updated
        Result withdrawal = new Result();
        account.unregisterService(withdrawal);
        withdrawal.await();
        waitForRetrying(() -> session.linkedNpsn == 0);
    }

    /**
     * Runs the main looper until the condition holds (20 s at most). Every 2 s without it, the clock moves on 10 s:
     * a connection the host dropped is tried again after 10 s, as the socket's manager schedules it.
     */
    private static void waitForRetrying(BooleanSupplier condition) throws InterruptedException {
        long[] nextRetry = {System.currentTimeMillis() + 2000};
        waitFor(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > nextRetry[0]) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                nextRetry[0] = System.currentTimeMillis() + 2000;
            }
            return false;
        }, 20000);
    }
}
