package kr.co.callalin.npaccount.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.npaccount.push.request.v2.NXToyGetPolicyRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyPostPolicyRequest;
import kr.co.callalin.npaccount.push.result.v2.NXToyGetPolicyResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * <b>개요</b><br>
 * {@link NXPPushSetting} 인터페이스 구현 Class <br>
 * <p>
 * 해당 클래스를 통해 NPAClient V2에서 지원되는 {@link NXPPushSetting} 기능들이 수행된다.
 * 동의 설정 결과 중 광고 푸시와 야간 광고 푸시의 동의 여부는 변수에 저장하게 된다 <br>
 */
public class NXPPushSettingImplV2 implements NXPPushSetting {

    /**
     * Server policy keys for the ad and night policies. getPolicy drops any other key found in the
     * push section.
     */
    public static final String KEY_AD_PUSH_POLICY = "1";
    public static final String KEY_NIGHT_PUSH_POLICY = "2";

    public static final String RESPONSE_PUSH = "push";
    public static final String RESPONSE_KIND = "kind";
    public static final String RESPONSE_POLICIES = "policies";
    public static final String RESPONSE_ENABLE = "enable";
    public static final String RESPONSE_NAME = "name";

    /**
     * Static so the cached flags outlive any one instance. null means the state is not known yet;
     * while adPushEnabled is null, setPolicy fetches the policy first.
     */
    private static Boolean adPushEnabled;
    private static Boolean nightPushEnabled;


    /**
     * 해당 메서드는 {@link NXToyGetPolicyRequest}를 이용하여 사용자의 광고 수신 설정값을 조회하며
     * 성공과 실패에 해당하는 여부와 푸시 설정값은 각각 {@link NXToyResult} , {@link NXPPushPolicies} 객체가 생성된다.
     * @param context  : NULL이 아닌 Context가 필요하다.
     * @param listener : 서버 응답 결과를 전달하기 위한 리스너 객체이다.
     */
    @Override
    public void getPolicy(Context context, NPListener listener) {
        // Converts the server response into NXPPushPolicies, fills the cache and only then calls
        // the listener, which may be null.
        NXToyGetPolicyRequest policyRequest = new NXToyGetPolicyRequest();
        NXToyRequestPostman.getInstance().postRequest(policyRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult response) {

                if (response.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("get policy failed. errorCode:" + response.errorCode + " , message:" + response.errorText);
                    // A failure is wrapped in the same result type with the GetPushPolicy tag, so
                    // callers always receive one result class.
                    NXToyGetPushPolicyResult policyFailedResult = new NXToyGetPushPolicyResult(response.errorCode, response.errorText, response.errorDetail);
                    policyFailedResult.requestTag = NXToyRequestTag.GetPushPolicy.getValue();

                    if(listener != null) {
                        listener.onResult(policyFailedResult);
                    }
                    return;
                }

                NXPPushPolicies pushPolicies = new NXPPushPolicies();
                // On success the response must be this result type; the cast depends on the
                // request producing it.
                NXToyGetPolicyResult policyResult = (NXToyGetPolicyResult) response;

                NXToyGetPolicyResult.Push push = policyResult.push;
                if (push != null && push.policies != null) {
                    Set<String> adPolicies = push.policies.keySet();

                    for (String privateKey : adPolicies) {
                        NXToyGetPolicyResult.PoliciesAgreeStatement policies = push.policies.get(privateKey);
                        boolean isEnabled = policies.enable;
                        String pushName = policies.name;

                        NXPPushPolicy adPolicy = new NXPPushPolicy(privateKey, isEnabled, pushName);

                        // A key other than "1" or "2" builds a policy that is then discarded.
                        switch (privateKey) {
                            case KEY_AD_PUSH_POLICY:
                                pushPolicies.setAdPolicy(adPolicy);
                                break;
                            case KEY_NIGHT_PUSH_POLICY:
                                pushPolicies.setNightPolicy(adPolicy);
                                break;

                        }
                    }
                }

                NXToyGetPolicyResult.Kind kind = policyResult.kind;
                if (kind != null && kind.policies != null) {
                    Set<String> kindPolicies = kind.policies.keySet();

                    // Every entry in the kind section becomes a game policy, whatever its key.
                    for (String privateKey : kindPolicies) {
                        NXToyGetPolicyResult.PoliciesAgreeStatement policies = kind.policies.get(privateKey);
                        boolean isEnabled = policies.enable;
                        String pushName = policies.name;

                        NXPPushPolicy gamePolicy = new NXPPushPolicy(privateKey, isEnabled, pushName);
                        pushPolicies.putGamePolicy(gamePolicy);
                    }
                }


                NXToyGetPushPolicyResult policyResponse = new NXToyGetPushPolicyResult(NXToyErrorCode.SUCCESS.getCode(), "success");
                policyResponse.requestTag = NXToyRequestTag.GetPushPolicy.getValue();
                policyResponse.result.policies = pushPolicies;

                // The cache is filled before the listener runs, so a setPolicy call made from the
                // listener already sees it.
                cachePushPolicies(pushPolicies);

                if (listener != null) {
                    listener.onResult(policyResponse);
                }
            }
        });
    }


    /**
     * {@link NXToyPostPolicyRequest}를 서버 요청 객체로 사용하여 광고 동의 정보를
     * 설정하기 위한 메서드.
     * 설정하고자 하는 동의값을 추출하고 유효한 설정 정보인지를 검증하게 되는데 {@link #adPushEnabled} 값이 없을 경우에는
     * getPolicy()를 수행하여 해당 정보를 취득하게 된다. 그 이후 설정 정보의 검증을 마친 뒤에는 서버 요청에 진행하고
     * 해당 요청이 성공응답일 경우에는 현재 설정값을 반영할 수 있도록 캐시 정보를 업데이트한다.
     * @param context  : NULL이 아닌 Context 객체가 필요하다.
     * @param pushPolicies : 게임과 토이쪽 푸시에 대한 동의 정보가 포함된 객체이다.
     * @param pushKey : 버전2에서는 사용하지 않는다.
     * @param listener : 서버 응답 결과를 전달하기 위한 리스너 객체이다.
     */
    @Override
    public void setPolicy(Context context, NXPPushPolicies pushPolicies, String pushKey, NPListener listener) {

        // Posted to the main looper in both branches below. Validation and the request therefore
        // always start on the main thread, after setPolicy has returned.
        Runnable setPolicyRunnable = new Runnable() {
            @Override
            public void run() {
                NXToyResult errorResult = validatePolicies(pushPolicies);
                if (errorResult != null) {
                    if (listener != null) {
                        listener.onResult(errorResult);
                    }
                    return;
                }

                Map<String, Object> toyPolicyParams = makeToyPolicyParams(pushPolicies);
                Map<String, Object> gamePolicyParams = makeGamePolicyParams(pushPolicies);

                NXToyPostPolicyRequest policyRequest = new NXToyPostPolicyRequest(toyPolicyParams, gamePolicyParams);

                NXToyRequestPostman.getInstance().postRequest(policyRequest, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        // The tag is set on every result, success or failure, before the listener
                        // sees it.
                        result.requestTag = NXToyRequestTag.SetPushPolicy.getValue();

                        // Only a successful request updates the cache; after a failure the last
                        // known state stays.
                        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            cachePushPolicies(pushPolicies);
                        }

                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                });
            }
        };


        // The runnable runs even when this fetch fails. adPushEnabled then stays null, and
        // validation treats ad push as not agreed.
        if (adPushEnabled == null) {
            getPolicy(context, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(setPolicyRunnable);
                }
            });
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(setPolicyRunnable);
        }

    }


    /**
     * 설정하려는 푸시 동의 정보가 유효한지 검증하기 위한 메서드
     * 광고 푸시가 동의되지 않은 상태에서 야간 광고 푸시만 동의하려는 경우 에러를 반환하고,
     * 광고 푸시가 동의된 상태에서 광고 푸시를 해제하는 경우 야간 광고 푸시도 해제한다.
     * @param pushPolicies : 게임과 토이쪽 푸시에 대한 동의 정보가 포함된 객체이다.
     * @return : 각 조건에 맞는 Error를 반환하거나 성공시 null을 반환한다.
     */
    private NXToyResult validatePolicies(NXPPushPolicies pushPolicies) {
        NXPPushPolicy adPolicy = pushPolicies.getAdPolicy();
        NXPPushPolicy nightPolicy = pushPolicies.getNightPolicy();


        // Example: cached ad push is false or unknown, and the request has ad absent or false with
        // night true; the night violation error is returned. A request that enables both passes,
        // because the ad policy itself is enabled.
        if (adPushEnabled == null || adPushEnabled == false) {
            if (isEmptyOrDisabled(adPolicy) && isEnabledPolicy(nightPolicy)) {
                NXPPushErrorCode pushError = NXPPushErrorCode.PushSettingNightPushViolation;
                return new NXToyResult(pushError.getValue(), pushError.getMessage(), pushError.getMessage(), NXToyRequestTag.SetPushPolicy.getValue());
            }
        } else {
            // Example: cached ad push is true and the request has ad false with night true. Night
            // is switched off in the caller's own object before the params are built, so false is
            // sent for it.
            if (adPolicy != null && !adPolicy.isEnabled()) {
                pushPolicies.setEnableNightPolicy(false);
            }
        }

        return null;
    }

    private boolean isEmptyOrDisabled(NXPPushPolicy pushPolicy) {
        return pushPolicy == null || pushPolicy.isEnabled() == false;
    }

    private boolean isEnabledPolicy(NXPPushPolicy pushPolicy) {
        return pushPolicy != null && pushPolicy.isEnabled() == true;
    }

    /**
     * 서버 요청이 성공했을 경우 로컬에 저장할 {@link NXPPushPolicies}의 캐시 정보를 설정된 내용에 맞게 설정한다.
     * @param policies : 게임과 토이쪽 푸시에 대한 동의 정보가 포함된 객체이다.
     */
    private void cachePushPolicies(NXPPushPolicies policies) {
        // A null policies object leaves both cached flags as they were.
        if (policies == null) {
            return;
        }

        NXPPushPolicy adPolicy = policies.getAdPolicy();
        // Each flag changes only when its policy is present; an absent policy keeps the earlier
        // value.
        if (adPolicy != null) {
            adPushEnabled = adPolicy.isEnabled();
        }

        NXPPushPolicy nightPushPolicy = policies.getNightPolicy();
        if (nightPushPolicy != null) {
            nightPushEnabled = nightPushPolicy.isEnabled();
        }

        ToyLog.d("[cache Info] adPushEnabled:" + adPushEnabled + "  nightPushEnabled:" + nightPushEnabled);
    }

    /**
     * {@link NXPPushPolicies}의 Toy푸시 설정값들을 서버 전송용 파라미터로 변환하기 위한 메서드
     * 토이 광고와 야간 광고를 구분하여 적용한다.
     * @param pushPolicies : 게임과 토이쪽 푸시에 대한 동의 정보가 포함된 객체이다.
     * @return : 서버 전송에 필요한 parameter로 변환한다.
     */
    private Map<String, Object> makeToyPolicyParams(NXPPushPolicies pushPolicies) {

        // Keys are whatever getKey returns for each policy. With both policies absent the map is
        // empty.
        Map<String, Object> toyPolicyParams = new HashMap<>();

        NXPPushPolicy adPolicy = pushPolicies.getAdPolicy();
        NXPPushPolicy nightPolicy = pushPolicies.getNightPolicy();


        ToyLog.d("========  toyPush setting info ======");
        if (adPolicy != null) {
            ToyLog.d("adPolicy index:" + adPolicy.getKey() + "  , isEnabled:" + adPolicy.isEnabled());
            toyPolicyParams.put(adPolicy.getKey(), adPolicy.isEnabled());
        }

        if (nightPolicy != null) {
            ToyLog.d("nightPolicy index:" + nightPolicy.getKey() + "  , isEnabled:" + nightPolicy.isEnabled());
            toyPolicyParams.put(nightPolicy.getKey(), nightPolicy.isEnabled());
        }

        return toyPolicyParams;
    }


    /**
     * {@link NXPPushPolicies}의 Game 설정값들을 서버 전송용 파라미터로 변환하기 위한 메서드
     * @param pushPolicies : 게임과 토이쪽 푸시에 대한 동의 정보가 포함된 객체이다.
     * @return : 서버 전송에 필요한 parameter로 변환한다.
     */
    private Map<String, Object> makeGamePolicyParams(NXPPushPolicies pushPolicies) {
        Map<String, Object> gamePolicyParams = new HashMap<>();
        List<NXPPushPolicy> gamePolicyList = pushPolicies.getGamePolicyList();

        ToyLog.d("========  gamePush setting info ======");
        // Game policies that share a key collapse to the last one in list order.
        for (NXPPushPolicy gamePolicy : gamePolicyList) {
            ToyLog.d("policy index:" + gamePolicy.getKey() + "  , isEnabled:" + gamePolicy.isEnabled());

            gamePolicyParams.put(gamePolicy.getKey(), gamePolicy.isEnabled());
        }

        return gamePolicyParams;
    }

}
