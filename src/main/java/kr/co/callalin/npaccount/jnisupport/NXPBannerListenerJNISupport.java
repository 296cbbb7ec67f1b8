package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.listener.NPBannerListener;

/**
 * Bridges three banner callbacks (click, failure and dismissal) to native functions that share one
 * nativePtr. Each callback returns early when the pointer is 0. When isNeedFree is set, whichever
 * callback fires first clears the pointer, so later callbacks and the Finalize in finalize are
 * skipped. Failure results are serialized to JSON before they cross to native.
 */
public class NXPBannerListenerJNISupport implements NPBannerListener {
    /**
     * NDK쪽에서 넘어온 pointer 값을 보관함
     */
    private long nativePtr;
    /**
     * 결과를 끝으로 더이상 사용하지 않는 jni객체인지 여부를 보관함. true인 경우 답을 넘겨준 후 nativePtr을 0으로 변경함
     */
    private boolean isNeedFree = false;

    public NXPBannerListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs on garbage collection and releases the native object only if no final callback has
        // already cleared the pointer; super.finalize runs even if the native call throws.
        try {
            if (nativePtr != 0) {
                Finalize(nativePtr);
            }
        } finally {
            super.finalize();
        }
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }

    @Override
    public void onBannerClick(Activity activity, String event) {
        if (nativePtr == 0) return;

        // The activity argument is not forwarded; only the event string reaches native.
        OnBannerClick(nativePtr, event);

        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    @Override
    public void onFailed(NXToyResult result) {
        // A null result is dropped before the pointer check, so it neither reaches native nor
        // clears the pointer.
        if (result == null) return;

        if (nativePtr == 0) return;

        // If serialization throws, native is still called, with this empty object as the payload.
        String json = "{}";
        try {
            json = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }
        OnFailed(nativePtr, json);

        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    @Override
    public void onDismissBanner() {
        if (nativePtr == 0) return;

        OnDismissBanner(nativePtr);

        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    public static native void Finalize(long ptr);

    public static native void OnBannerClick(long ptr, String event);

    public static native void OnFailed(long ptr, String jsonString);

    public static native void OnDismissBanner(long ptr);
}
