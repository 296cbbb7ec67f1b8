/*
 * Receives scheme actions from the web layer and forwards the scheme and block id to native code
 * through the handle given at construction. finalize passes a nonzero handle to Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;

public class NXPWebSchemeActionListenerJNISupport implements NXPWebSchemeActionListener
{
    /**
     * No method here changes the handle after construction.
     */
    private long nativePtr;
    private boolean isNeedFree = false;

    public NXPWebSchemeActionListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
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
    public void actionPerformed(String scheme, String blockId) {
        ActionPerformed(nativePtr, scheme, blockId);
    }

    public static native void Finalize(long nativePtr);
    public static native void ActionPerformed(long nativePtr, String scheme, String blockId);
}
