package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import com.callalin.devcat.runwaystory.ToyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.mailbox.NXPMailbox;
import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;
import kr.co.callalin.npaccount.mailbox.NXPMailboxInitialInfo;
import kr.co.callalin.npaccount.mailbox.NXPMailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.NXPNoteMailboxType;
import kr.co.callalin.npaccount.mailbox.result.NXToyMail;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;
import kr.co.callalin.toy.android.ui.auth.NXPTermsDialog;

/**
 * The mailbox as the Unity bridge (NPAccountJNISupport) calls it: JSON from the game, NPAccount's mailbox methods.
 */
public class MailboxTest extends SdkTestBase {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final AtomicReference<NXPMailboxEventSet> event = new AtomicReference<>();
    /** Where each event reached the observer from: "polling", "checkMailbox" or "resume". */
    private final List<String> eventSources = new ArrayList<>();
    private String source = "polling";

    /** The mailbox as a new process has it: the tests share one (Robolectric keeps static state). */
    @Before
    public void uninitializeMailbox() throws Exception {
        for (String name : new String[]{"isInitialized", "initialInfo", "newMailEventObserver", "lastMailboxEventSet", "pendingEventSet"}) {
            Field field = NXPMailbox.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(NXPMailbox.getInstance(), field.getType() == boolean.class ? false : null);
        }
    }

    /** Logging out stops the polling. */
    @After
    public void logout() {
        account.logout(null);
    }

    private long login() throws InterruptedException {
        return ((NXToyLoginResult) guestLogin()).result.npSN;
    }

    /** initializeMailbox as NPAccountJNISupport.initializeMailbox does it. */
    private void initialize(String json) {
        NXPMailboxInitialInfo info = NXJsonUtil.fromObject(json, NXPMailboxInitialInfo.class);
        info.setMailboxEventObserver(eventSet -> {
            event.set(eventSet);
            eventSources.add(source);
        });
        account.initializeMailbox(info);
    }

    private NXToyMailboxResult query(String json) throws InterruptedException {
        AtomicReference<NXToyMailboxResult> result = new AtomicReference<>();
        account.queryMailbox(NXJsonUtil.fromObject(json, NXPMailboxQueryInfo.class), result::set);
        return awaitValue(result);
    }

    private NXToyMailboxResult queryNext(String lastKeys) throws InterruptedException {
        AtomicReference<NXToyMailboxResult> result = new AtomicReference<>();
        account.queryNextMailbox(lastKeys, result::set);
        return awaitValue(result);
    }

    private static List<String> titles(NXToyMailboxResult result) {
        assertEquals(result.errorText, 0, result.errorCode);
        List<String> titles = new ArrayList<>();
        for (NXToyMail mail : result.result.mails) {
            titles.add(mail.title);
        }
        return titles;
    }

    @Test
    public void queryReturnsTheStoredMailsInTheAskedOrderAndPages() throws Exception {
        long npsn = login();
        initialize("{\"characterId\":\"hero\"}");
        server.mailbox.sendMail(npsn, "", "ACCOUNT", "first", 3 * DAY);
        server.mailbox.sendMail(npsn, "", "ACCOUNT", "second", DAY);
        server.mailbox.sendMail(npsn, "", "ACCOUNT", "third", 2 * DAY);
        server.mailbox.sendMail(npsn + 1, "", "ACCOUNT", "someone else's", DAY);

        NXToyMailboxResult page = query("{\"mailboxType\":\"0\",\"sortType\":\"0\",\"pageSize\":2}");
        assertEquals(List.of("third", "second"), titles(page));
        assertEquals(String.valueOf(npsn), page.result.mails.get(0).user.npsn);
        assertNotEquals("", page.result.lastKeys);

        NXToyMailboxResult next = queryNext(page.result.lastKeys);
        assertEquals(List.of("first"), titles(next));
        assertEquals("", next.result.lastKeys);
        assertEquals(NXToyErrorCode.MAILBOX_NO_MORE_MAIL_LIST.getCode(), queryNext(next.result.lastKeys).errorCode);
        assertEquals(NXToyErrorCode.MAILBOX_NOT_FOUND_QUERY_INFO.getCode(), queryNext("eyJtYWlsSWQiOiJ4In0=").errorCode);

        assertEquals(List.of("second", "third", "first"), titles(query("{\"mailboxType\":\"0\",\"sortType\":\"1\"}")));
    }

    @Test
    public void settingInfoComesBack() throws Exception {
        login();
        AtomicReference<NXToyMailboxSettingResult> result = new AtomicReference<>();
        account.getMailboxSettingInfo(result::set);
        NXToyMailboxSettingResult setting = awaitValue(result);

        assertEquals(0, setting.errorCode);
        assertEquals(server.getUrl() + "/mailbox/icon.png", setting.result.iconUrl);
        assertEquals("Account mail", setting.result.account.name);
        assertEquals("Character mail", setting.result.character.name);
        assertEquals("Notes", setting.result.note.name);
        assertEquals(NXPNoteMailboxType.CHARACTER, setting.result.note.type);
    }

    @Test
    public void pollingNoticesANewMailAndRaisesTheEvent() throws Exception {
        long npsn = login();
        initialize("{\"characterId\":\"hero\"}");
        server.mailbox.sendMail(npsn, "hero", "CHARACTER", "a sword", DAY);

        // the first newMessage goes out 3 s after tracking starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        NXPMailboxEventSet news = awaitValue(event);
        assertTrue(news.character);
        assertFalse(news.account || news.note);
    }

    @Test
    public void whileTheUnityActivityIsPausedTheEventWaitsForItsResume() throws Exception {
        ActivityController<ToyActivity> game = Robolectric.buildActivity(ToyActivity.class).setup();
        long npsn = login();
        initialize("{}");
        game.pause();
        server.mailbox.sendMail(npsn, "", "ACCOUNT", "a gift", DAY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // only checkMailbox, which re-sends the last event set, shows the answer while the game is paused
        waitFor(() -> {
            if (!eventSources.isEmpty()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            source = "checkMailbox";
            account.checkMailbox();
            source = "polling";
            return false;
        });
        assertEquals(List.of("checkMailbox"), eventSources);
        assertTrue(event.get().account);

        source = "resume";
        game.resume();
        assertEquals(List.of("checkMailbox", "resume"), eventSources);
    }

    @Test
    public void changingTheCharacterQueriesThatCharactersMails() throws Exception {
        long npsn = login();
        initialize("{\"characterId\":\"hero\"}");
        server.mailbox.sendMail(npsn, "hero", "CHARACTER", "hero's", DAY);
        server.mailbox.sendMail(npsn, "mage", "CHARACTER", "mage's", DAY);
        assertEquals(List.of("hero's"), titles(query("{\"mailboxType\":\"1\",\"sortType\":\"0\"}")));

        account.changeCharacterLinkedMailbox("{\"characterId\":\"mage\"}");
        assertEquals(List.of("mage's"), titles(query("{\"mailboxType\":\"1\",\"sortType\":\"0\"}")));
    }

    @Test
    public void queriesAnswerTheMailboxErrors() throws Exception {
        long npsn = login();
        assertEquals(NXToyErrorCode.MAILBOX_NOT_INITIALIZED.getCode(), query("{\"mailboxType\":\"0\"}").errorCode);

        // mailbox server errors 1, 4 and 8 are shifted into the SDK's mailbox range
        initialize("{}");
        assertEquals(NXToyErrorCode.MAILBOX_SERVER_NO_CONTENT.getCode(), query("{\"mailboxType\":\"0\"}").errorCode);
        assertEquals(NXToyErrorCode.MAILBOX_SERVER_INVALID_PARAMETER.getCode(), query("{\"mailboxType\":\"1\"}").errorCode);
        server.bolt.expireToken(npsn);
        assertEquals(NXToyErrorCode.MAILBOX_SERVER_UNKNOWN_ERROR.getCode(), query("{\"mailboxType\":\"0\"}").errorCode);

        // a withdrawal ends the session as a logout does: the mailbox has no user
        Result withdrawal = new Result();
        account.unregisterService(withdrawal);
        assertEquals(0, withdrawal.await().errorCode);
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), query("{\"mailboxType\":\"0\"}").errorCode);
        assertNull(event.get());
    }

    @Test
    public void afterTheTermsAreAgreedTheMailboxAsksWithTheNewNpToken() throws Exception {
        long npsn = login();
        initialize("{}");
        server.mailbox.sendMail(npsn, "", "ACCOUNT", "welcome", DAY);
        Result agreed = new Result();
        account.showTermsOfAgree(activity, agreed);
        screen(NXPTermsDialog.TAG).findViewById(R.id.npterms_agree_all).performClick();
        assertEquals(0, agreed.await().errorCode);
        assertEquals(List.of("welcome"), titles(query("{\"mailboxType\":\"0\",\"sortType\":\"0\"}")));
    }
}
