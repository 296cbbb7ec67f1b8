/*
 * Turns each session message into JSON and passes it to native OnMessage with the pointer given at
 * construction. Unlike the other bridges, there is no pointer check and no one-shot flag. The same
 * pointer is therefore forwarded with every message for the object's whole life.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.mdev.network.session.socket.listener.NXPSessionMessageObserver;
import kr.co.callalin.mdev.network.session.socket.model.NXPSessionMessage;

/**
 * NXPSessionMessageObserver의 리스너 역할을 하고, 수신한 NXPSessionMessage를 JSON으로 NDK에 넘김.
 * nativePtr을 해제하지 않기 때문에 Finalize를 처리하지 않음.
 */
public class NXPSessionMessageObserverJNISupport implements NXPSessionMessageObserver {
    /**
     * Set once in the constructor and never modified.
     */
    private long nativePtr;

    public NXPSessionMessageObserverJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onMessage(NXPSessionMessage message) {
        if (message == null) return;

        // Falls back to "{}" if serialization throws, and native is still called.
        String json = "{}";
        try {
            json = NXJsonUtil.toJsonString(message);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + message);
            e.printStackTrace();
        }
        OnMessage(nativePtr, json);
    }

    public static native void OnMessage(long nativePtr, String nxpSessionMessage);
}
