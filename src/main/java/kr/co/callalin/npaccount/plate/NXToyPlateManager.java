package kr.co.callalin.npaccount.plate;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.plate.request.NXToyGetPlateInfoRequest;
import kr.co.callalin.npaccount.plate.result.NXToyPlateInfoResult;
import kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPNexonUnregisterDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The plates: menus of buttons the service sets up on its console, opened by their code with the server's plate
 * info; and the screens of the plate's account buttons (Nexon membership withdrawal, Kakao account settings).
 */
public class NXToyPlateManager {
    private static NXToyPlateManager instance;
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    public static NXToyPlateManager getInstance() {
        if (instance == null) {
            synchronized (NXToyPlateManager.class) {
                if (instance == null) {
                    instance = new NXToyPlateManager();
                }
            }
        }
        return instance;
    }

    private NXToyPlateManager() {
    }

    /**
     * Opens the plate of the code; the game's data goes with it to the buttons that take it (the help center).
     * Without the server's plate info the listener hears the server's error, as the plate closed.
     */
    public void showPlate(final Activity activity, int plateCode, final Map<String, Object> data,
                          final NXPBasePlateDialog.NXPPlateViewActionListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetPlateInfoRequest(plateCode), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("showPlate(). no plate info:" + result);
                    result.requestTag = NXToyRequestTag.PlateClosed.getValue();
                    listener.onResult("", result);
                    return;
                }
                NXToyPlateInfoResult.ResultSet plateInfo = ((NXToyPlateInfoResult) result).result;
                if (plateInfo.grbRating != null) {
                    NXToyCommonPreferenceController.getInstance().setGRBRating(plateInfo.grbRating);
                }
                NXPBasePlateDialog dialog = NXPBasePlateDialog.newInstance(activity, NXJsonUtil.toJsonString(plateInfo.plate), NXJsonUtil.toJsonString(data));
                dialog.setPlateListener(listener);
                dialog.showDialog(activity, NXPBasePlateDialog.TAG);
            }
        });
    }

    /**
     * The logged-in user's account, with the button that withdraws the Nexon membership.
     */
    public void showNexonUnregister(Activity activity, String title, NPListener listener) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        NXPNexonUnregisterDialog dialog = NXPNexonUnregisterDialog.newInstance(activity, title, session.getType(), session.getDisplayName());
        dialog.setResultListener(listener);
        dialog.showDialog(activity, "NXPNexonUnregisterDialog");
    }

    /**
     * Kakao's settings of the connected Kakao account (whether it receives the game's messages).
     */
    public void showKakaoAccountSettings(Activity activity) {
        NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakao == null) {
            ToyLog.d("showKakaoAccountSettings(). Kakao is not supported.");
            return;
        }
        kakao.showKakaoMessageSettings(activity, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, Bundle extraInfo) {
                ToyLog.d("showKakaoAccountSettings(). result:" + resultCode + " " + resultMessage);
            }
        });
    }
}
