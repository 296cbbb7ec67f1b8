/*
 * Process-wide singleton that wraps a WebSocketInterface implementation and fans its incoming
 * messages out to registered observers. initialize must run first: it loads NXPWebSocketManager by
 * name, sets it up with the stored UUID, applies any debug setting recorded earlier, creates the
 * observer list and hooks the internal observer. Until then, updateUserInfo and the observer
 * methods return early. Their work runs on the main thread, inline when the caller is already
 * there and posted otherwise. Incoming text is parsed into NXPSessionMessage and passed to each
 * observer in registration order.
 */
package kr.co.callalin.mdev.network.session.socket;

import android.os.Handler;
import android.os.Looper;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.socket.WebSocketInterface;
import com.callalin.core.socket.WebSocketTestSupportInterface;
import com.callalin.core.socket.callback.SessionMessageObserver;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.callalin.mdev.network.session.socket.listener.NXPSessionMessageObserver;
import kr.co.callalin.mdev.network.session.socket.model.NXPSessionMessage;

/**
 * [NXPWebSocket] Class NXWebSocket helper class
 */
public class NXPWebSocket {

    private WebSocketInterface webSocket;
    private List<NXPSessionMessageObserver> observerList;

    /**
     * Boxed so that null means no debug setting was requested yet; initialize applies the value
     * only when it is non-null, so a setting made before initialization still takes effect.
     */
    private Boolean debugEnabled = null;
    private boolean isInitialized = false;

    /**
     * Bound to the main looper, and runOnUiThread posts here when it is called from another
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    
    /**
     * Resets the singleton so that the next initialize builds a fresh socket; dispose is called
     * only when the socket implements the test-support interface.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            NXPWebSocket instance = LazyHolder.INSTANCE;
            instance.isInitialized = false;
            if (instance.webSocket instanceof WebSocketTestSupportInterface) {
                ((WebSocketTestSupportInterface) instance.webSocket).dispose();
            }
        }
    };

    /**
     * Holder idiom: INSTANCE is created on first access, and class initialization guarantees that
     * this happens once.
     */
    private static class LazyHolder {
        private static final NXPWebSocket INSTANCE = new NXPWebSocket();
    }

    private NXPWebSocket() {

    }

    public static NXPWebSocket getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void initialize()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                try {
                    // Stops repeat calls from creating a second socket and registering the
                    // internal observer again.
                    if(isInitialized == true)
                    {
                        return;
                    }

                    // The class is loaded reflectively by its fully qualified name, so it needs a
                    // public no-argument constructor. Any failure lands in the catch below and
                    // leaves isInitialized false.
                    webSocket = (WebSocketInterface) Class.forName("kr.co.callalin.mdev.network.session.socket.NXPWebSocketManager").newInstance();
                    webSocket.initialize(NXToyCommonPreferenceController.getInstance().getUUID());
                    if(debugEnabled != null) webSocket.setDebuggingMode(debugEnabled);
                    isInitialized = true;
                    // The copy-on-write list lets onMessage walk the observers while others are
                    // added or removed.
                    observerList = new CopyOnWriteArrayList<NXPSessionMessageObserver>();
                    webSocket.registerMessageObserver(internalSessionMessageObserver);
                } catch(Exception e) {
                    ToyLog.d("failed to create WebSocket class. error:"+e);
                }
            }
        });
    }

    
    public void updateUserInfo()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(isInitialized == false)
                {
                    return;
                }

                // Stays null when there is no NP token, so setUserInfo receives null rather than
                // an empty map; otherwise the map holds the single key npToken.
                Map<String, Object> userInfoJsonObject = null;

                String npToken = NXToySessionManager.getInstance().getSession().getNptoken();
                if(NXStringUtil.isNotEmpty(npToken))
                {
                    userInfoJsonObject = new HashMap<>();
                    userInfoJsonObject.put("npToken",npToken);
                }
                webSocket.setUserInfo(userInfoJsonObject);
            }
        });
    }

    public void registerSessionMessageObserver(final NXPSessionMessageObserver observer)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isInitialized == false || observer == null)
                {
                    return;
                }

                // Duplicates are ignored so that an observer is notified only once per message.
                if(observerList.contains(observer))
                {
                    return;
                }

                observerList.add(observer);
            }
        });
    }


    public void unregisterSessionMessageObserver(final NXPSessionMessageObserver observer)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isInitialized == false || observerList == null || observer == null)
                {
                    return;
                }
                observerList.remove(observer);
            }
        });
    }

    /**
     * On the main thread the work finishes before this returns; from any other thread it is queued
     * and runs later, in posting order.
     */
    private void runOnUiThread(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void setDebugEnabled(final boolean enabled) {
        // Stored before the initialized check so that a setting made before initialize is still
        // applied there.
        debugEnabled = enabled;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isInitialized == false) {
                    return;
                }

                webSocket.setDebuggingMode(enabled);
            }
        });
    }

    private void skipServerAckProcessing(final boolean doSkip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isInitialized == false) {
                    return;
                }
                webSocket.skipServerAckProcessing(doSkip);
            }
        });
    }

    /**
     * Bridge registered on the socket in initialize, which converts raw strings and forwards them
     * to observerList.
     */
    private SessionMessageObserver internalSessionMessageObserver = new SessionMessageObserver() {

        @Override
        public void onMessage(String messageString) {

            NXPSessionMessage sessionMessage = null;

            try
            {
                sessionMessage = NXJsonUtil.fromObject(messageString, NXPSessionMessage.class);
            }
            catch (Exception e)
            {
                ToyLog.d("failed to convert sessionMessage error :"+e);
            }

            // A parse failure still notifies observers, using a DEBUG-type placeholder message in
            // place of the real payload.
            if(sessionMessage == null)
            {
                sessionMessage = new NXPSessionMessage("DEBUG", "Failed to convert sessionMessage");
            }

            for(int i = 0 ; i < observerList.size(); i ++ )
            {
                observerList.get(i).onMessage(sessionMessage);
            }
        }
    };

}
