/*
 * Keeps one shared registry of login-provider plugins, keyed by the integer value of each
 * NXToyLoginType. initialize hands an InitializationTask to the activity's UI thread. That task
 * checks for each optional SDK by loading one of its classes, creates a plugin only when that
 * class loads, and then always registers the in-house providers. getProvider looks plugins up by
 * login type, and typed getters return the few plugins also kept in fields. The finalizer logs out
 * every connected plugin and empties the map, so getProvider returns nothing until initialize runs
 * again.
 */
package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.amazon.NXPAmazon;
import kr.co.callalin.android.sns.apple.NXPAppleSignIn;
import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.android.sns.naver.NPNaverChannel;
import kr.co.callalin.android.sns.nxarena.NXPArena;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxnet.NPNexonNet;
import kr.co.callalin.android.sns.nxnj.NXPNexonJapan;
import kr.co.callalin.android.sns.twitter.NPTwitter;

/**
 * SNS 라이브러리 연계 KIT로부터 받은 SNS 객체들을 관리한다.
 * 초기화 시 SNS 라이브러리를 검색하고 검색된 라이브러리만 동작하도록 한다.
 *
 */
public class NXPProviderManager {

    /**
     * When run, it needs the application context: if that is null it only logs and leaves the map
     * alone. Otherwise it calls logout, with a null second argument, on each non-null provider
     * whose isConnected is true. It then clears the map. The typed fields below are not reset, so
     * their getters keep returning the old instances.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            Context context = NXPApplicationManager.getInstance().getApplicationContext();
            if(context == null){
                ToyLog.i("NXPProviderManager finalizer is skipped. context is null");
                return;
            }

            Map<Integer, NPAuthPlugin> providerMap = NXPProviderManager.getInstance().providerMap;
            Set<Integer> providerSet = providerMap.keySet();
            for(int key : providerSet) {
                NPAuthPlugin provider = providerMap.get(key);
                if(provider == null)
                    continue;

                if(provider.isConnected()) {
                    provider.logout(context, null);
                }
            }
            providerMap.clear();
        }
    };

    /**
     * Holder-class singleton: the JVM builds the instance once, when getInstance first touches
     * Singleton.
     */
    private static class Singleton {
        private static final NXPProviderManager instance = new NXPProviderManager();
    }

    /**
     * These stay null until InitializationTask runs and the matching SDK class loads;
     * getAllSNSList and the typed getters read them directly.
     */
    private NPFacebook facebookProvider;
    private NPTwitter twitterProvider;
    private NPGoogleGame googleGameProvider;
    private NXPAmazon amazonProvider;
    private NXPKakao kakaoProvider;

    /**
     * Key is NXToyLoginType.getValue(); one plugin may sit under several keys, as Naver does, and
     * a later put for the same key replaces the earlier plugin.
     */
    private Map<Integer, NPAuthPlugin> providerMap = new HashMap<>();

    public static NXPProviderManager getInstance() {
        return Singleton.instance;
    }

    /**
     * runOnUiThread runs the task at once when called on the UI thread and otherwise queues it, so
     * providers may not be registered yet when this returns. Calling it again builds fresh plugin
     * instances and replaces every map entry.
     */
    public void initialize(Activity activity) {
        activity.runOnUiThread(new InitializationTask(activity));
    }


    public NPFacebook getFacebookProvider() {
        return facebookProvider;
    }

    public NPTwitter getTwitterProvider() {
        return twitterProvider;
    }

    public NPGoogleGame getGoogleGameProvider() {
        return googleGameProvider;
    }

    public NXPAmazon getAmazonProvider() {
        return amazonProvider;
    }

    public NXPKakao getKakaoProvider() {
        return kakaoProvider;
    }

    /**
     * Returns only the non-null Facebook, Twitter and Amazon plugins, in that order; before
     * initialization the list is empty.
     */
    public List<NPAuthPlugin> getAllSNSList() {
        List<NPAuthPlugin> list = new ArrayList<>();

        if (facebookProvider != null) {
            list.add(facebookProvider);
        }

        if (twitterProvider != null) {
            list.add(twitterProvider);
        }

        if (amazonProvider != null) {
            list.add(amazonProvider);
        }

        return list;
    }

    /**
     * 로그인 타입에 따른 plugin provider를 반환한다.
     */
    public NPAuthPlugin getProvider(int loginType) {
        // Returns null for a login type that was never registered, whether its SDK class did not
        // load or initialization has not run yet.
        return providerMap.get(loginType);
    }

    /**
     * 사용 가능한 SNS 라이브러리를 검색하여 provider를 등록한다.
     */
    private class InitializationTask implements Runnable {

        /**
         * Held only until run finishes, then set to null at the end of run.
         */
        private Activity activity;

        public InitializationTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {

            // Pattern for every optional provider: Class.forName throws ClassNotFoundException
            // when the SDK is absent. That exception, or any Exception from the plugin
            // constructor, is logged and the provider is skipped, leaving its field and map entry
            // as they were.
            try {
                Class.forName("com.facebook.FacebookSdk");
                facebookProvider = new NPFacebook(activity);
                providerMap.put(NXToyLoginType.LoginTypeFaceBook.getValue(), facebookProvider);
            } catch (Exception e) {
                ToyLog.d("Facebook sdk not found :" + e);
            }

            try {
                Class.forName("twitter4j.Twitter");
                twitterProvider = new NPTwitter(activity);
                providerMap.put(NXToyLoginType.LoginTypeTwitter.getValue(), twitterProvider);
            } catch (Exception e) {
                ToyLog.d("Twitter sdk not found :" + e);
            }

            try {
                Class.forName("com.google.android.gms.common.api.GoogleApiClient");
                googleGameProvider = new NPGoogleGame(activity);
                providerMap.put(NXToyLoginType.LoginTypeGameCenter.getValue(), googleGameProvider);
            } catch (Exception e) {
                ToyLog.d("GoogleApiClient not found :" + e);
            }

            // Checks the same class as the Google game provider, so the two are found or missed
            // together, but each gets its own instance and key.
            try {
                Class.forName("com.google.android.gms.common.api.GoogleApiClient");
                NPGoogleSignIn googleSignInProvider = new NPGoogleSignIn(activity);
                providerMap.put(NXToyLoginType.LoginTypeGoogle.getValue(), googleSignInProvider);
            } catch (Exception e) {
                ToyLog.d("GoogleApiClient not found :" + e);
            }

            try {
                Class.forName("com.nhn.android.naverlogin.OAuthLogin");
                NPNaverChannel naver = new NPNaverChannel(activity);
                providerMap.put(NXToyLoginType.LoginTypeNaverChannel.getValue(), naver);
                // The same Naver instance is stored under both Naver login types, so either type
                // returns one shared plugin.
                providerMap.put(NXToyLoginType.LoginTypeNaver.getValue(), naver);
            } catch (Exception e) {
                ToyLog.d("Naver sdk not found :" + e);
            }

            try {
                // Built only through reflection via a constructor taking Context, with the
                // activity passed in. A missing constructor, a failed constructor or a failed cast
                // to NPAuthPlugin also lands in the catch.
                Class<?> vkclass = Class.forName("com.callalin.platform.auth.NXPVKontakte");
                NPAuthPlugin vkplugin = (NPAuthPlugin)vkclass.getDeclaredConstructor(Context.class).newInstance(activity);
                providerMap.put(NXToyLoginType.LoginTypeVKontakte.getValue(), vkplugin);
            } catch (Exception e) {
                ToyLog.d("VKontakte sdk not found :" + e);
            }

            try {
                Class.forName("com.amazon.identity.auth.device.api.authorization.AuthorizationManager");
                amazonProvider = new NXPAmazon(activity);
                providerMap.put(NXToyLoginType.LoginTypeAmazon.getValue(), amazonProvider);
            } catch (Exception e) {
                ToyLog.d("Amazon sdk not found :" + e);
            }

            try {
                Class.forName("com.kakaogame.KGSession");
                kakaoProvider = new NXPKakao(activity);
                providerMap.put(NXToyLoginType.LoginTypeKakao.getValue(), kakaoProvider);
            } catch (Exception e) {
                ToyLog.d("Kakao sdk not found :" + e);
            }

            // The remaining six providers are registered without a probe or try block, so an
            // exception from one of these constructors stops the registrations after it and leaves
            // run.
            NPNexonCom nxcom = new NPNexonCom(activity);
            providerMap.put(NXToyLoginType.LoginTypeNXCom.getValue(), nxcom);

            NPEmail email = new NPEmail(activity);
            providerMap.put(NXToyLoginType.LoginTypeEmail.getValue(), email);

            NPNexonNet nxNet = new NPNexonNet(activity);
            providerMap.put(NXToyLoginType.LoginTypeNXNet.getValue(), nxNet);

            NXPArena nxArena = new NXPArena(activity);
            providerMap.put(NXToyLoginType.LoginTypeNXArena.getValue(), nxArena);

            NXPAppleSignIn appleSignIn = new NXPAppleSignIn(activity);
            providerMap.put(NXToyLoginType.LoginTypeApple.getValue(), appleSignIn);

            NXPNexonJapan nxNexonJapan = new NXPNexonJapan(activity);
            providerMap.put(NXToyLoginType.LoginTypeNXJapan.getValue(), nxNexonJapan);

            // Drops the activity reference so this task no longer holds the Activity after
            // registration.
            activity = null;
        }
    }
}
