/*
 * Forwards each new-mail event set to native as JSON through a fixed nativePtr. There is no
 * one-shot flag and the pointer is never cleared here. Every event is therefore delivered for the
 * life of the object, and finalize calls Finalize whenever the pointer given at construction was
 * nonzero.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.mailbox.NXPMailboxEventObserver;
import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;

public class NXPMailboxEventObserverJNISupport implements NXPMailboxEventObserver {
    private long nativePtr;

    public NXPMailboxEventObserverJNISupport(long ptr) {
        this.nativePtr = ptr;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (nativePtr != 0) {
                Finalize(nativePtr);
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public void onNewMail(NXPMailboxEventSet eventSet) {
        if (eventSet == null) return;

        if (nativePtr == 0) return;

        String json = "{}";
        try {
            // On failure json stays "{}", and native is still notified.
            json = NXJsonUtil.toJsonString(eventSet);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + eventSet);
            e.printStackTrace();
        }
        OnNewMail(nativePtr, json);
    }

    public static native void OnNewMail(long ptr, String jsonString);

    public static native void Finalize(long ptr);
}
