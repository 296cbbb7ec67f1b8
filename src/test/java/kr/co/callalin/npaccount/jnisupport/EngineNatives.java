package kr.co.callalin.npaccount.jnisupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.NPAForUnreal;

/**
 * Stand-in for the engines' native side (Unity's and Unreal's C++ plug-ins, which are host programs and are not
 * rebuilt here). Robolectric instruments the bridge classes (robolectric.properties) and these shadows take their
 * native functions: each call is recorded and printed as the engine would receive it (pointer, result type, JSON).
 */
public class EngineNatives {

    /** What one native function was handed. */
    public static class Call {
        public final String function;
        public final List<Object> args;

        Call(String function, Object[] args) {
            this.function = function;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            return function + args;
        }
    }

    public static final List<Call> calls = new ArrayList<>();

    static synchronized void record(String function, Object... args) {
        Call call = new Call(function, args);
        calls.add(call);
        System.out.println("[engine] " + call);
    }

    /** The calls made to one native function, oldest first. */
    public static synchronized List<Call> callsOf(String function) {
        List<Call> list = new ArrayList<>();
        for (Call call : calls) {
            if (call.function.equals(function)) {
                list.add(call);
            }
        }
        return list;
    }

    @Implements(NPCloseListenerJNISupport.class)
    public static class NPCloseListenerJNISupportNative {
        @Implementation
        protected static void OnClose(long ptr, String jsonString) {
            record("NPCloseListenerJNISupport.OnClose", ptr, jsonString);
        }
        @Implementation
        protected static void Finalize(long ptr) {
            record("NPCloseListenerJNISupport.Finalize", ptr);
        }
    }

    @Implements(NPGCMListenerJNISupport.class)
    public static class NPGCMListenerJNISupportNative {
        @Implementation
        protected static void OnResult(long ptr, int result) {
            record("NPGCMListenerJNISupport.OnResult", ptr, result);
        }
        @Implementation
        protected static void Finalize(long ptr) {
            record("NPGCMListenerJNISupport.Finalize", ptr);
        }
    }

    @Implements(NXPBannerClickListenerJNISupport.class)
    public static class NXPBannerClickListenerJNISupportNative {
        @Implementation
        protected static void Finalize(long ptr) {
            record("NXPBannerClickListenerJNISupport.Finalize", ptr);
        }
        @Implementation
        protected static void OnClickBanner(long ptr, String linkUrl) {
            record("NXPBannerClickListenerJNISupport.OnClickBanner", ptr, linkUrl);
        }
    }

    @Implements(NXPBannerListenerJNISupport.class)
    public static class NXPBannerListenerJNISupportNative {
        @Implementation
        protected static void Finalize(long ptr) {
            record("NXPBannerListenerJNISupport.Finalize", ptr);
        }
        @Implementation
        protected static void OnBannerClick(long ptr, String event) {
            record("NXPBannerListenerJNISupport.OnBannerClick", ptr, event);
        }
        @Implementation
        protected static void OnFailed(long ptr, String jsonString) {
            record("NXPBannerListenerJNISupport.OnFailed", ptr, jsonString);
        }
        @Implementation
        protected static void OnDismissBanner(long ptr) {
            record("NXPBannerListenerJNISupport.OnDismissBanner", ptr);
        }
    }

    @Implements(NXPEndingBannerListenerJNISupport.class)
    public static class NXPEndingBannerListenerJNISupportNative {
        @Implementation
        protected static void OnExit(long ptr) {
            record("NXPEndingBannerListenerJNISupport.OnExit", ptr);
        }
        @Implementation
        protected static void Finalize(long listenerPtr) {
            record("NXPEndingBannerListenerJNISupport.Finalize", listenerPtr);
        }
        @Implementation
        protected static void OnFailed(long ptr, String jsonString) {
            record("NXPEndingBannerListenerJNISupport.OnFailed", ptr, jsonString);
        }
        @Implementation
        protected static void OnDismissBanner(long ptr) {
            record("NXPEndingBannerListenerJNISupport.OnDismissBanner", ptr);
        }
        @Implementation
        protected static void OnBannerClick(long ptr, String event) {
            record("NXPEndingBannerListenerJNISupport.OnBannerClick", ptr, event);
        }
    }

    @Implements(NXPListenerJNISupport.class)
    public static class NXPListenerJNISupportNative {
        @Implementation
        protected static void Finalize(long ptr) {
            record("NXPListenerJNISupport.Finalize", ptr);
        }
        @Implementation
        protected static void OnResult(long ptr, int resultType, String jsonString) {
            record("NXPListenerJNISupport.OnResult", ptr, resultType, jsonString);
        }
    }

    @Implements(NXPMailboxEventObserverJNISupport.class)
    public static class NXPMailboxEventObserverJNISupportNative {
        @Implementation
        protected static void OnNewMail(long ptr, String jsonString) {
            record("NXPMailboxEventObserverJNISupport.OnNewMail", ptr, jsonString);
        }
        @Implementation
        protected static void Finalize(long ptr) {
            record("NXPMailboxEventObserverJNISupport.Finalize", ptr);
        }
    }

    @Implements(NXPMailboxListenerJNISupport.class)
    public static class NXPMailboxListenerJNISupportNative {
        @Implementation
        protected static void OnResult(long ptr, String jsonString) {
            record("NXPMailboxListenerJNISupport.OnResult", ptr, jsonString);
        }
        @Implementation
        protected static void Finalize(long ptr) {
            record("NXPMailboxListenerJNISupport.Finalize", ptr);
        }
    }

    @Implements(NXPMailboxSettingListenerJNISupport.class)
    public static class NXPMailboxSettingListenerJNISupportNative {
        @Implementation
        protected static void OnResult(long ptr, String jsonString) {
            record("NXPMailboxSettingListenerJNISupport.OnResult", ptr, jsonString);
        }
        @Implementation
        protected static void Finalize(long ptr) {
            record("NXPMailboxSettingListenerJNISupport.Finalize", ptr);
        }
    }

    @Implements(NXPPlateListenerJNISupport.class)
    public static class NXPPlateListenerJNISupportNative {
        @Implementation
        protected static void OnActionPerformed(long ptr, int resultType, String jsonString) {
            record("NXPPlateListenerJNISupport.OnActionPerformed", ptr, resultType, jsonString);
        }
        @Implementation
        protected static void Finalize(long ptr) {
            record("NXPPlateListenerJNISupport.Finalize", ptr);
        }
    }

    @Implements(NXPRuntimePermissionListenerJNISupport.class)
    public static class NXPRuntimePermissionListenerJNISupportNative {
        @Implementation
        protected static void OnResult(long ptr, String jsonString) {
            record("NXPRuntimePermissionListenerJNISupport.OnResult", ptr, jsonString);
        }
        @Implementation
        protected static void Finalize(long ptr) {
            record("NXPRuntimePermissionListenerJNISupport.Finalize", ptr);
        }
    }

    @Implements(NXPSessionMessageObserverJNISupport.class)
    public static class NXPSessionMessageObserverJNISupportNative {
        @Implementation
        protected static void OnMessage(long nativePtr, String nxpSessionMessage) {
            record("NXPSessionMessageObserverJNISupport.OnMessage", nativePtr, nxpSessionMessage);
        }
    }

    @Implements(NXPTodayListenerJNISupport.class)
    public static class NXPTodayListenerJNISupportNative {
        @Implementation
        protected static void Finalize(long nativePtr) {
            record("NXPTodayListenerJNISupport.Finalize", nativePtr);
        }
        @Implementation
        protected static void OnClick(long nativePtr, String jsonResult) {
            record("NXPTodayListenerJNISupport.OnClick", nativePtr, jsonResult);
        }
        @Implementation
        protected static void OnClose(long nativePtr, String jsonResult) {
            record("NXPTodayListenerJNISupport.OnClose", nativePtr, jsonResult);
        }
    }

    @Implements(NXPTwitchPrimeMembershipListenerJNISupport.class)
    public static class NXPTwitchPrimeMembershipListenerJNISupportNative {
        @Implementation
        protected static void Finalize(long nativePtr) {
            record("NXPTwitchPrimeMembershipListenerJNISupport.Finalize", nativePtr);
        }
        @Implementation
        protected static void OnResult(long nativePtr, String jsonResult) {
            record("NXPTwitchPrimeMembershipListenerJNISupport.OnResult", nativePtr, jsonResult);
        }
    }

    @Implements(NXPTwitchPrimeOffersListenerJNISupport.class)
    public static class NXPTwitchPrimeOffersListenerJNISupportNative {
        @Implementation
        protected static void Finalize(long nativePtr) {
            record("NXPTwitchPrimeOffersListenerJNISupport.Finalize", nativePtr);
        }
        @Implementation
        protected static void OnResult(long nativePtr, String jsonResult) {
            record("NXPTwitchPrimeOffersListenerJNISupport.OnResult", nativePtr, jsonResult);
        }
    }

    @Implements(NXPUnreal.class)
    public static class NXPUnrealNative {
        @Implementation
        protected static void OnReceivePushNotification(String jsonResult) {
            record("NXPUnreal.OnReceivePushNotification", jsonResult);
        }
    }

    @Implements(NXPWebListenerJNISupport.class)
    public static class NXPWebListenerJNISupportNative {
        @Implementation
        protected static void Finalize(long nativePtr) {
            record("NXPWebListenerJNISupport.Finalize", nativePtr);
        }
        @Implementation
        protected static void OnResult(long nativePtr, String jsonResult) {
            record("NXPWebListenerJNISupport.OnResult", nativePtr, jsonResult);
        }
    }

    @Implements(NXPWebSchemeActionListenerJNISupport.class)
    public static class NXPWebSchemeActionListenerJNISupportNative {
        @Implementation
        protected static void Finalize(long nativePtr) {
            record("NXPWebSchemeActionListenerJNISupport.Finalize", nativePtr);
        }
        @Implementation
        protected static void ActionPerformed(long nativePtr, String scheme, String blockId) {
            record("NXPWebSchemeActionListenerJNISupport.ActionPerformed", nativePtr, scheme, blockId);
        }
    }

    @Implements(NPAForUnreal.class)
    public static class NPAForUnrealNative {
        @Implementation
        protected static void onResult(int requestTag, int errorCode, String resultStr) {
            record("NPAForUnreal.onResult", requestTag, errorCode, resultStr);
        }
    }
}
