/*
 * Delivers NXPWeb results to native code. onResult serializes the result to JSON and calls
 * OnResult with the handle stored at construction. Null results and a zero handle are ignored, and
 * finalize passes a nonzero handle to Finalize when the object is collected.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.web.listener.NXPWebListener;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

public class NXPWebListenerJNISupport implements NXPWebListener
{
    private long nativePtr;
    /**
     * When set, the handle is zeroed after the first delivered result, which makes this a one-shot
     * listener.
     */
    private boolean isNeedFree = false;

    public NXPWebListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }

    @Override
    protected void finalize() throws Throwable
    {
        try {
            if (nativePtr != 0) {
                Finalize(nativePtr);
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public void onResult(NXPToyWebResult result)
    {
        if (result == null)
            return;

        if (nativePtr == 0)
            return;

        // Fallback payload if JSON conversion throws; the native call still happens.
        String jsonResult = "{}";
        try {
            jsonResult = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        OnResult(nativePtr, jsonResult);

        if (isNeedFree)
            nativePtr = 0;
    }

    public static native void Finalize(long nativePtr);
    public static native void OnResult(long nativePtr, String jsonResult);
}
