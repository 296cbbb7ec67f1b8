/*
 * Process-wide mailbox coordinator that queries mailboxes for the logged-in user and forwards
 * new-mail event sets to one observer. Most public entry points run their work on the main thread,
 * either inline or posted to uiHandler, and read the shared initial info and current user at run
 * time. The event tracker's polling receiver drops repeated event sets. Each new set goes to the
 * observer when the activation checker allows, and otherwise waits in pendingEventSet until an
 * activity resumes. Polling starts only once the mailbox is initialized, has initial info and a
 * user, and the app is activated. It stops 700 ms after an activity stops while the app is no
 * longer activated, unless another start cancels that stop.
 */
package kr.co.callalin.npaccount.mailbox;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;
import kr.co.callalin.npaccount.mailbox.internal.ActivationStateChecker;
import kr.co.callalin.npaccount.mailbox.internal.MailboxDataManager;
import kr.co.callalin.npaccount.mailbox.internal.MailboxNewMessagePollingReceiver;
import kr.co.callalin.npaccount.mailbox.internal.MailboxResultDispatchUtil;
import kr.co.callalin.npaccount.mailbox.internal.NXPMailboxEventTracker;
import kr.co.callalin.npaccount.mailbox.internal.NativeActivationStateChecker;
import kr.co.callalin.npaccount.mailbox.internal.UnityActivationStateChecker;
import kr.co.callalin.npaccount.mailbox.internal.UnrealActivationStateChecker;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxInitialInfo;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxUser;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;

public class NXPMailbox extends NXPActivityLifecycleCallbackAdapter {

    // static register LifecycleCallback
    private static NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback =
            new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
                // The singleton joins activity lifecycle callbacks only when the application
                // onCreate callback fires, not when the class loads.
                @Override
                public void onCreate(Application application) {
                    NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(getInstance());
                }
            };

    static {
        // Runs once, when NXPMailbox is first loaded, and registers only the application-level
        // callback above.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    /**
     * LazyHolder creates the instance on the first call to getInstance. JVM class initialization
     * makes sure it is built once, even when first calls come from several threads.
     */
    public static NXPMailbox getInstance() {
        return LazyHolder.INSTANCE;
    }

    private NXPMailboxEventObserver newMailEventObserver;
    /**
     * Volatile because checkMailbox and other callers may read it off the main thread, while the
     * posted runnables write it on the main thread.
     */
    private volatile MailboxInitialInfo initialInfo = null; // Initial Mailbox Info
    private volatile MailboxUser currentMailboxUser = null; // Current Logged-In Mailbox User Info
    private NXPMailboxEventTracker eventTracker;
    private MailboxDataManager mailBoxDataManager;
    /**
     * Set to true by initialize and never reset. Every query and tracking path checks it first.
     */
    private boolean isInitialized;
    private Handler uiHandler;

    private volatile NXPMailboxEventSet lastMailboxEventSet; // Latest received mailbox event set
    /**
     * Holds only the most recent undelivered set. It is cleared when onActivityResumed delivers it
     * or when the character changes.
     */
    private volatile NXPMailboxEventSet pendingEventSet; // Latest received mailbox event set(Activate Waiting)

    /**
     * Field initializers, including the polling receiver and the activation checker, run before
     * this body, so the receiver handed to the tracker is already non-null.
     */
    private NXPMailbox() {
        // initialize
        eventTracker = NXPMailboxEventTracker.getInstance();
        eventTracker.setMailBoxNewEventPollingReceiver(mailboxNewMessagePollingReceiver);

        mailBoxDataManager = new MailboxDataManager();
        isInitialized = false;

        uiHandler = new Handler(Looper.getMainLooper());
    }

    private static class LazyHolder {
        private static final NXPMailbox INSTANCE = new NXPMailbox();
    }

    /**
     * Chosen once per instance. Unity is checked first, then Unreal, and the native checker is
     * used when neither engine class is present.
     */
    private ActivationStateChecker activationStateChecker = createActivationStateChecker();

    private ActivationStateChecker createActivationStateChecker() {
        if (NXPUnity.getUnityPlayerClass() != null) {
            return new UnityActivationStateChecker();
        } else if (NXPUnreal.getUnrealClass() != null) {
            return new UnrealActivationStateChecker();
        } else {
            return new NativeActivationStateChecker();
        }
    }


    private MailboxNewMessagePollingReceiver mailboxNewMessagePollingReceiver = new MailboxNewMessagePollingReceiver() {
        @Override
        public void onReceiveEvent(NXPMailboxEventSet newMailboxEventSet) {

            // Delivers only sets that flag something new and differ from the previous one. For
            // example, {true,false,false} followed by the same set is delivered once. If
            // {false,false,false} then arrives, a later {true,false,false} is delivered again.
            if (newMailboxEventSet.hasNewEvent() && !newMailboxEventSet.equals(lastMailboxEventSet)) {
                handleNewEvent(newMailboxEventSet);
            }

            // Updated even when nothing new is flagged, so the next comparison and checkMailbox
            // both see the latest poll.
            lastMailboxEventSet = newMailboxEventSet;
        }
    };

    /**
     * When events cannot be received, a newer set overwrites any earlier pending one.
     */
    private void handleNewEvent(NXPMailboxEventSet eventSet) {
        if (activationStateChecker.canReceiveEvent()) {
            if (newMailEventObserver != null) {
                newMailEventObserver.onNewMail(eventSet);
            }
        } else {
            pendingEventSet = eventSet;
        }
    }

    /**
     * @param mailboxUser Current Logged-In Mailbox User Info
     */
    public void setCurrentMailboxUser(final MailboxUser mailboxUser) {
        ToyLog.d("setCurrentMailboxUser :" + mailboxUser);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tracking restarts only on a real user change, so the tracker picks up the new
                // npsn and token.
                boolean isChangedUser = updateCurrentMailboxUser(mailboxUser);
                if (isChangedUser) {
                    refreshEventTracking();
                }
            }
        });
    }

    private boolean updateCurrentMailboxUser(MailboxUser mailboxUser) {
        // Two nulls count as no change. A switch between null and a user always counts as a
        // change, and two users are compared with equals.
        if(currentMailboxUser == null && mailboxUser == null)
            return false;

        boolean isChangedUser = (currentMailboxUser == null || mailboxUser == null) || !currentMailboxUser.equals(mailboxUser);
        currentMailboxUser = mailboxUser;
        ToyLog.d("isChangedUser:" + isChangedUser);

        return isChangedUser;
    }


    /**
     * @param mailboxinitialInfo  Mailbox initialize info
     * @param newMailEventObserver mailbox event observer
     */
    public void initialize(final MailboxInitialInfo mailboxinitialInfo, final NXPMailboxEventObserver newMailEventObserver) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calling initialize again replaces the info and the observer and restarts
                // tracking.
                initialInfo = mailboxinitialInfo;
                NXPMailbox.this.newMailEventObserver = newMailEventObserver;
                isInitialized = true;
                refreshEventTracking();
            }
        });
    }

    /**
     * @param mailboxQueryInfo mailbox query info
     * @param listener         mailbox result listener
     */
    public void queryMailbox(final MailboxQueryInfo mailboxQueryInfo, final NXPMailboxListener listener) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Initialization is checked before login, so an uninitialized mailbox reports
                // MAILBOX_NOT_INITIALIZED even when no user is set.
                if (!isInitialized || initialInfo == null) {
                    MailboxResultDispatchUtil.dispatchResult(listener, new NXToyMailboxResult(NXToyErrorCode.MAILBOX_NOT_INITIALIZED.getCode(), "mailbox not initialized", "mailbox not initialized"));
                    return;
                }

                if (currentMailboxUser == null) {
                    MailboxResultDispatchUtil.dispatchResult(listener, new NXToyMailboxResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user"));
                    return;
                }

                // Values are read when the runnable runs on the main thread, so a user or
                // character change queued earlier is already applied.
                int serviceId = initialInfo.serviceId;
                long npSn = currentMailboxUser.npsn;
                String npToken = currentMailboxUser.npToken;
                String characterId = initialInfo.characterId;

                mailBoxDataManager.queryMailbox(serviceId, npSn, npToken, characterId, mailboxQueryInfo, listener);
            }
        });
    }

    /**
     * @param lastKeys mailbox query last keys
     * @param listener mailbox result listener
     */
    public void queryNextMailbox(final String lastKeys, final NXPMailboxListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Same two guards and error results as queryMailbox.
                if (!isInitialized || initialInfo == null) {
                    MailboxResultDispatchUtil.dispatchResult(listener, new NXToyMailboxResult(NXToyErrorCode.MAILBOX_NOT_INITIALIZED.getCode(), "mailbox not initialized", "mailbox not initialized"));
                    return;
                }

                if (currentMailboxUser == null) {
                    MailboxResultDispatchUtil.dispatchResult(listener, new NXToyMailboxResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user"));
                    return;
                }

                int serviceId = initialInfo.serviceId;
                long npSn = currentMailboxUser.npsn;
                String npToken = currentMailboxUser.npToken;
                String characterId = initialInfo.characterId;

                mailBoxDataManager.queryNextMailbox(serviceId, npSn, npToken, characterId, lastKeys, listener);
            }
        });

    }

    /**
     * check new mail observer
     */
    public void checkMailbox() {
        // Not posted to the UI handler, so the observer is called on the caller's thread.
        if (!isInitialized) {
            ToyLog.d("NXPMailbox not initialized");
            return;
        }

        // A local copy keeps the null check and the delivery on the same set, even if a poll
        // replaces the field in between.
        NXPMailboxEventSet mailboxEventSet = lastMailboxEventSet;

        if (newMailEventObserver != null && mailboxEventSet != null && mailboxEventSet.hasNewEvent()) {
            newMailEventObserver.onNewMail(mailboxEventSet);
        }
    }

    /**
     * @param characterId Mailbox character id.
     */
    public void changeCharacterLinkedMailbox(final String characterId) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized || initialInfo == null) {
                    ToyLog.e("mailbox not initialized");
                    return;
                }

                // update character id
                int serviceId = initialInfo.serviceId;
                // Keeps the serviceId and swaps only the character id. Any other fields the
                // earlier MailboxInitialInfo carried are not copied.
                initialInfo = new MailboxInitialInfo(serviceId, characterId);
                pendingEventSet = null;
                // Both sets are cleared so that the first poll for the new character is delivered
                // even if it equals the old character's last set.
                lastMailboxEventSet = null;

                refreshEventTracking();
            }
        });
    }


    /**
     * Getting mailbox setting info
     *
     * @param listener mailbox setting result listener
     */
    public void getMailboxSettingInfo(final NXPMailboxSettingListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Needs only a logged-in user's token, so it works even before initialize.
                if (currentMailboxUser == null) {
                    MailboxResultDispatchUtil.dispatchResult(listener, new NXToyMailboxSettingResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user"));
                    return;
                }

                String npToken = currentMailboxUser.npToken;
                mailBoxDataManager.getMailboxSettingInfo(npToken, listener);
            }
        });
    }

    private void refreshEventTracking() {
        // Stopping first makes sure a task running with old credentials is replaced instead of
        // kept, because start skips when a task is already running.
        stopEventTracking();
        startEventTrackingIfAvailable();
    }

    private void startEventTrackingIfAvailable() {
        // Returns quietly, with only a debug log, when any precondition is missing. Later
        // lifecycle or user events retry the start.
        if (!isInitialized || (initialInfo == null) || currentMailboxUser == null) {
            ToyLog.d("can not start eventTracking. initialInfo:" + initialInfo + ", mailboxUser:" + currentMailboxUser);
            return;
        }

        if(!activationStateChecker.isActivated()) {
            ToyLog.d("application is not activated.");
            return;
        }

        // Cancels a stop queued by onActivityStopped. For example, if an activity stops and a new
        // one starts within 700 ms, polling keeps running.
        uiHandler.removeCallbacks(delayedStopEventTrackingRunnable);

        long npsn = currentMailboxUser.npsn;
        String npToken = currentMailboxUser.npToken;
        String characterId = initialInfo.characterId;

        if (!eventTracker.isRunningTask()) {
            eventTracker.startEventTracking(npsn, npToken, characterId);
        }
    }

    private void stopEventTracking() {
        if (eventTracker.isRunningTask()) {
            eventTracker.stopEventTracking();
        }
    }

    private Runnable delayedStopEventTrackingRunnable = new Runnable() {
        @Override
        public void run() {
            stopEventTracking();
        }
    };

    private void runOnUiThread(Runnable runnable) {
        // Calls made on the main thread run inline. Calls from other threads are queued, so their
        // results arrive later and in posting order.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The checker is updated before the start attempt because startEventTrackingIfAvailable
        // reads isActivated.
        activationStateChecker.onActivityStarted(activity);

        startEventTrackingIfAvailable();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activationStateChecker.onActivityResumed(activity);

        if(!isInitialized || !activationStateChecker.canReceiveEvent())
            return;

        // A local copy keeps the check and the delivery on the same set.
        NXPMailboxEventSet eventSet = pendingEventSet;
        if(eventSet != null && newMailEventObserver != null) {
            // Cleared before the observer runs, so the same pending set is delivered once.
            pendingEventSet = null;

            newMailEventObserver.onNewMail(eventSet);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activationStateChecker.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activationStateChecker.onActivityStopped(activity);
        if (isInitialized && !activationStateChecker.isActivated()) {
            // The 700 ms delay gives a following onActivityStarted time to cancel the stop through
            // removeCallbacks.
            uiHandler.postDelayed(delayedStopEventTrackingRunnable, 700);
        }
    }
}
