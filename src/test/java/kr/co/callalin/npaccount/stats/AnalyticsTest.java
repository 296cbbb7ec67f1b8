package kr.co.callalin.npaccount.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.nexonanalyticssdk.core.NxScheduler;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.util.NxUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.SdkTestBase;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

/**
 * The analytics jobs as the Unity bridge calls them: NPAccount hands them to NXLog and the analytics SDK, which
 * stores each log in its SQLite store and sends the stored logs to the stand-in's log server.
 */
public class AnalyticsTest extends SdkTestBase {

    @Test
    public void funnelAndNxLogReachTheLogServerWhenTheSchedulerSends() throws Exception {
        assertTrue(account.sendFunnel("Tutorial", "{\"step\":1}"));
        assertTrue(account.sendNXLog("Shop", "{\"item\":\"hat\"}"));
        sendOverTheCounter();

        Map<String, Object> funnel = awaitSentLog("Mobile_Funnel");
        Map<String, Object> body = (Map<String, Object>) funnel.get("Mobile_Funnel");
        assertEquals("Tutorial", body.get("funnelstagename"));
        assertEquals(1.0, ((Map<String, Object>) body.get("funnelinfo")).get("step"));
        assertEquals("runwaystory", funnel.get("serviceid"));

        Map<String, Object> shop = awaitSentLog("Shop");
        assertEquals("hat", ((Map<String, Object>) shop.get("Shop")).get("item"));
        // the send fills in the time and whether it was synced with the server
        assertTrue(((String) shop.get("createdate")).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        assertEquals("true", shop.get("timesync"));
    }

    @Test
    public void aTimeSyncWhoseTimeIsNotTheServersPatternFails() {
        NxScheduler scheduler = new NxScheduler();
        assertFalse(scheduler.parseAndSetWithTimeSyncInfo("{\"time\":\"18 December\"}"));
        assertFalse(scheduler.parseAndSetWithTimeSyncInfo("{\"time\":\"on the eighteenth of December\"}"));
    }

    @Test
    public void stageAndErrorLogsQueueInTheStore() throws Exception {
        assertTrue(account.sendStageLog(7, "opened the shop"));
        assertTrue(account.sendErrorLog(404, "item not found"));

        Map<String, Object> stage = awaitStoredLog("stability", "opened the shop");
        assertEquals(7.0, stage.get("stage"));
        assertEquals(-9999.0, stage.get("errorCode"));
        Map<String, Object> error = awaitStoredLog("stability", "item not found");
        assertEquals(404.0, error.get("errorCode"));
        assertEquals(7.0, error.get("stage"));
    }

    @Test
    public void theSignedInUserIsInTheCommonFieldsUntilLogout() throws Exception {
        long npsn = ((NXToyLoginResult) guestLogin()).result.npSN;
        assertEquals(String.valueOf(npsn), account.getCommonField("npsn"));
        assertTrue(account.sendNXLog("Signed", "{\"in\":true}"));
        awaitStoredLog("Signed", "in");

        account.logout(null);
        assertNull(account.getCommonField("npsn"));
        assertTrue(account.sendNXLog("SignedOut", "{\"in\":false}"));
        sendOverTheCounter();

        Map<String, Object> signedIn = awaitSentLog("Signed");
        assertEquals(npsn, ((Number) signedIn.get("npsn")).longValue());
        assertEquals("um:" + npsn, signedIn.get("umk"));
        assertEquals((double) NPAccount.LoginTypeGuest, signedIn.get("tpatype"));
        assertFalse(awaitSentLog("SignedOut").containsKey("npsn"));
    }

    @Test
    public void crashlyticsCallsReachCrashlytics() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        IllegalStateException exception = new IllegalStateException("broken");

        assertTrue(account.addCrashlyticsLog("entered the shop"));
        assertTrue(account.setCrashlyticsUserID("player-1"));
        assertTrue(account.setCrashlyticsCustomKey("coins", 120L));
        assertTrue(account.setCrashlyticsCustomKey("stage", "forest"));
        assertTrue(account.recordCrashlyticsException(exception));

        assertTrue(crashlytics.logs.contains("entered the shop"));
        assertEquals("player-1", crashlytics.userId);
        assertEquals(120L, crashlytics.customKeys.get("coins"));
        assertEquals("forest", crashlytics.customKeys.get("stage"));
        assertSame(exception, crashlytics.recordedExceptions.get(crashlytics.recordedExceptions.size() - 1));
    }

    @Test
    public void logsStayQueuedWhileTheServerFailsAndAreDeletedOnlyAfterItTakesThem() throws Exception {
        // the logs stored before are sent first
        sendOverTheCounter();
        waitFor(() -> storedLogs("Filler").isEmpty());

        server.analytics.logServerDown = true;
        assertTrue(account.sendNXLog("Kept", "{\"k\":1}"));
        sendOverTheCounter();
        waitFor(() -> findLog(server.analytics.refusedLogs, "Kept") != null);
        assertNotNull(awaitStoredLog("Kept", "k"));

        server.analytics.logServerDown = false;
        assertTrue(NXLog.getInstance().restartLogSender());
        assertEquals(1.0, ((Map<String, Object>) awaitSentLog("Kept").get("Kept")).get("k"));
        waitFor(() -> storedLogs("Kept").isEmpty());
    }

    @Test
    public void withoutAnAnalyticsServiceEveryCallAnswersFalse() {
        // the manifest's config names no analytics service
        NXPApplicationConfigManager.getInstance().setApplicationConfig(null);
        NXLog log = new NXLog();
        log.initialize(RuntimeEnvironment.getApplication());

        assertFalse(log.sendFunnel("Tutorial", null));
        assertFalse(log.sendNXLog("Shop", "{}"));
        assertFalse(log.enqueueLog("Shop", "{}"));
        assertFalse(log.enqueueLogOnlyOnce("Shop", "{}"));
        assertFalse(log.enqueueStageLog(1, "stage"));
        assertFalse(log.enqueueErrorLog(1, "error"));
        assertFalse(log.setUserExtraInfo("key", "value"));
        assertFalse(log.setNexonAnalyticsDevLogLevel(1));
        assertFalse(log.sendDevLog(1, "dev"));
        assertFalse(log.enqueueSystemInfoLog("{}"));
        assertFalse(log.assignInfoUser("key", "value"));
        assertFalse(log.restartLogSender());
        assertNull(log.getCommonField("mid"));
    }

    /** Past 100 stored logs, the scheduler's sender runs at once. */
    private void sendOverTheCounter() {
        for (int i = 0; i <= 100; i++) {
            assertTrue(account.sendLog("Filler", "{\"n\":" + i + "}"));
        }
    }

    private Map<String, Object> awaitSentLog(String type) throws InterruptedException {
        waitFor(() -> findLog(server.analytics.logs, type) != null);
        return findLog(server.analytics.logs, type);
    }

    private Map<String, Object> awaitStoredLog(String type, String bodyKey) throws InterruptedException {
        waitFor(() -> storedLog(type, bodyKey) != null);
        return storedLog(type, bodyKey);
    }

    private Map<String, Object> storedLog(String type, String bodyKey) {
        for (Map<String, Object> log : storedLogs(type)) {
            Map<String, Object> body = (Map<String, Object>) log.get(type);
            if (body.containsKey(bodyKey) || body.containsValue(bodyKey)) {
                return body;
            }
        }
        return null;
    }

    /** The logs of a type in the SDK's SQLite store. */
    private List<Map<String, Object>> storedLogs(String type) {
        List<Map<String, Object>> logs = new ArrayList<>();
        try (Cursor cursor = NxDatabase.getInstance(activity).getReadableDatabase()
                .rawQuery("SELECT contents FROM log WHERE log_type = ?", new String[]{type})) {
            while (cursor.moveToNext()) {
                logs.add(NxUtils.fromJson(cursor.getString(0)));
            }
        }
        return logs;
    }

    private static Map<String, Object> findLog(List<Map<String, Object>> logs, String type) {
        for (Map<String, Object> log : logs) {
            if (type.equals(log.get("type"))) {
                return log;
            }
        }
        return null;
    }
}
