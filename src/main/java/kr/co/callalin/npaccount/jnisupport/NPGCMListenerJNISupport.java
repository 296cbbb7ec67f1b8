package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.npaccount.listener.NPGCMListener;

public class NPGCMListenerJNISupport implements NPGCMListener {
    private long nativePtr;
    /**
     * 결과를 끝으로 더이상 사용하지 않는 jni객체인지 여부를 보관함. true인 경우 답을 넘겨준 후 nativePtr을 0으로 변경함
     */
    private boolean isNeedFree = false;

    public NPGCMListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }

    /**
     * There is no null check because the result is a primitive int, and the code is passed through
     * unchanged.
     */
    @Override
    public void onResult(int result) {
        //외부에서 Free처리가 되어 더이상 사용할 수 없는 객체
        if (nativePtr == 0) return;

        OnResult(nativePtr, result);

        // Once this is cleared, finalize no longer calls Finalize for the pointer.
        if (isNeedFree) {
            nativePtr = 0;
        }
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

    public static native void OnResult(long ptr, int result);

    public static native void Finalize(long ptr);
}
