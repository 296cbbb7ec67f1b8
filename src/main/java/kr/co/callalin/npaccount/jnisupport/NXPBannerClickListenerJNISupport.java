/*
 * Forwards banner clicks to native code through the pointer given at construction, and releases
 * that pointer through native Finalize when the object is finalized. If setIsNeedFree(true) is
 * called first, the pointer is zeroed after one forwarded click, so later clicks and finalization
 * do nothing.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.npaccount.listener.NPBannerClickListener;

public class NXPBannerClickListenerJNISupport implements NPBannerClickListener {
    /**
     * NDK쪽에서 넘어온 pointer 값을 보관함
     */
    private long nativePtr;
    /**
     * 결과를 끝으로 더이상 사용하지 않는 jni객체인지 여부를 보관함. true인 경우 답을 넘겨준 후 nativePtr을 0으로 변경함
     */
    private boolean isNeedFree = false;

    public NXPBannerClickListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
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

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }

    @Override
    public void onClickBanner(String linkUrl) {
        if (nativePtr == 0) return;

        // Sends an empty string instead of a link that NXStringUtil.isNull flags.
        if (NXStringUtil.isNull(linkUrl)) {
            OnClickBanner(nativePtr, "");
        } else {
            OnClickBanner(nativePtr, linkUrl);
        }

        // Zeroing makes later clicks return early and keeps finalize from calling Finalize on this
        // pointer.
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    public static native void Finalize(long ptr);

    public static native void OnClickBanner(long ptr, String linkUrl);
}
