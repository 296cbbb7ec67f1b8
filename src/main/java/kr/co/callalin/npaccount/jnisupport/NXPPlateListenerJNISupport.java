/*
 * Sends the result of a plate action to native as JSON, together with the resultType supplied at
 * construction. Pointer and one-shot handling match the other bridges: calls after the pointer
 * becomes 0 are ignored, and finalize releases the native side only if the pointer is still set.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.listener.NPPlateListener;

public class NXPPlateListenerJNISupport implements NPPlateListener {
    private long nativePtr;

    private boolean isNeedFree = false;
    /**
     * Passed back unchanged on every callback; this class never branches on its value.
     */
    private int resultType;

    public NXPPlateListenerJNISupport(long ptr, int resultType) {
        this.nativePtr = ptr;
        this.resultType = resultType;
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
    public void onActionPerformedResult(NXToyResult result) {
        if (result == null) return;

        if (nativePtr == 0) return;

        // Stays "{}" when serialization throws, and native is still called.
        String json = "{}";
        try {
            json = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }
        OnActionPerformed(nativePtr, resultType, json);

        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    public static native void OnActionPerformed(long ptr, int resultType, String jsonString);

    public static native void Finalize(long ptr);
}
