/*
 * Forwards NPTodayListener callbacks from Java to native code through a handle given at
 * construction. onClick passes the URL as is, while onClose serializes the result to JSON first.
 * When the object is collected, finalize hands a still-nonzero handle to the native Finalize. With
 * isNeedFree set, the handle is zeroed after the first forwarded callback, so later callbacks are
 * ignored and finalize skips Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPTodayListener;

public class NXPTodayListenerJNISupport implements NPTodayListener
{
    private long nativePtr;
    /**
     * When true, the handle serves one callback only, so it must be set before either callback
     * fires.
     */
    private boolean isNeedFree = false;

    public NXPTodayListenerJNISupport(long nativePtr) {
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
    public void onClick(String url) {
        if (nativePtr == 0)
            return;

        OnClick(nativePtr, url);

        if (isNeedFree)
            nativePtr = 0;

    }

    @Override
    public void onClose(NXToyCloseResult result)
    {
        if (result == null)
            return;

        if (nativePtr == 0)
            return;

        String jsonResult = "{}";
        try {
            jsonResult = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        OnClose(nativePtr, jsonResult);

        if (isNeedFree)
            nativePtr = 0;
    }

    public static native void Finalize(long nativePtr);
    public static native void OnClick(long nativePtr, String jsonResult);
    public static native void OnClose(long nativePtr, String jsonResult);
}
