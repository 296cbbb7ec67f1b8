/*
 * Passes each mailbox result to native as JSON. With isNeedFree set, the first delivered result
 * clears nativePtr, so later results are ignored and finalize no longer calls Finalize. Otherwise
 * every result is delivered, and the native object is released on garbage collection.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.mailbox.NXPMailboxListener;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;

public class NXPMailboxListenerJNISupport implements NXPMailboxListener {
    private long nativePtr;

    private boolean isNeedFree = false;

    public NXPMailboxListenerJNISupport(long ptr) {
        this.nativePtr = ptr;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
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
    public void onResult(NXToyMailboxResult result) {
        // Checked before the pointer, so a null result leaves the listener able to deliver a later
        // one.
        if (result == null) return;

        if (nativePtr == 0) return;

        // Fallback payload if serialization throws; OnResult is called either way.
        String json = "{}";
        try {
            json = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }
        OnResult(nativePtr, json);

        if (isNeedFree) {
            nativePtr = 0;
        }
    }
    public static native void OnResult(long ptr, String jsonString);

    public static native void Finalize(long ptr);
}
