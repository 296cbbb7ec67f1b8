package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;

/**
 * NexonPlatform SDK와 NDK간의 JNI 통신을 담당.
 * NPCloseListener에 대한 응답을 받아 NDK로 넘겨주는 역할
 */
public class NPCloseListenerJNISupport implements NPCloseListener {
    /**
     * NDK쪽에서 넘어온 pointer 값을 보관함
     */
    private long nativePtr;
    /**
     * 결과를 끝으로 더이상 사용하지 않는 jni객체인지 여부를 보관함. true인 경우 답을 넘겨준 후 nativePtr을 0으로 변경함
     */
    private boolean isNeedFree = false;

    public NPCloseListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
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

    /**
     * A null result is dropped without calling native code, and the pointer stays set, so a later
     * call can still deliver.
     */
    @Override
    public void onClose(NXToyCloseResult result) {
        if (result == null) return;

        //외부에서 Free처리가 되어 더이상 사용할 수 없는 객체
        if (nativePtr == 0) return;

        // If serialization throws, native code is still called, with "{}".
        String json = "{}";
        try {
            json = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }
        OnClose(nativePtr, json);

        // The pointer is cleared only after OnClose returns, so this callback still reaches native
        // code. Afterwards, calls are ignored and finalize skips Finalize.
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    /**
     * NPCloseListener의 결과를 JSON 문자열로 NDK에 전달하는 메서드
     * @param ptr 결과를 전달받을 ptr
     */
    public static native void OnClose(long ptr, String jsonString);

    /**
     * Native Pointer를 해제하기 위한 NDK 메서드
     * @param ptr Finalize 처리 후 삭제 할 ptr
     */
    public static native void Finalize(long ptr);
}
