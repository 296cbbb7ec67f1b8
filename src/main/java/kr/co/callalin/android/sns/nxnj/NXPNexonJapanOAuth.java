/*
 * Runs one web-dialog authentication, either login or OTP second authentication, and reports its
 * outcome to a listener at most once. signIn or processSecondAuthentication builds an NXPWebInfo
 * for the target page and registers actions for the success and close callback URLs. showWeb opens
 * the dialog and also hooks its close event. Whichever of success, the close scheme or the dialog
 * close fires first is passed on by invokeResult, which clears the listener under lockObject so
 * later events are ignored. dismissDialog clears webDialog the same way, so the dismiss runs once.
 */
package kr.co.callalin.android.sns.nxnj;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

public class NXPNexonJapanOAuth {
    /**
     * The base URL is read from the server configuration once, when each instance is constructed.
     */
    private final String URL_DEFAULT = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NexonJapan);
    private final String URL_LOGIN = URL_DEFAULT + "/login";
    /**
     * The URL-encoded security id is appended directly after this query prefix.
     */
    private final String URL_TPA_OTP = URL_DEFAULT + "/authopenotp?nexonSN=";

    private final String CALLBACK_URL_DEFAULT = "nxptoy://toylogin.jp-portal.example";
    private final String CALLBACK_URL_CLOSE = CALLBACK_URL_DEFAULT + "/webviewclose";
    private final String CALLBACK_URL_AUTH_SUCCESS = CALLBACK_URL_DEFAULT + "/authsuccess";

    private NPAuthListener resultListener;
    private NXPWebDialog webDialog;
    private Object lockObject = new Object();
    private NXToyLocaleManager localeManager;

    public NXPNexonJapanOAuth(NPAuthListener listener) {
        this.resultListener = listener;
        this.localeManager = NXToyLocaleManager.getInstance();
    }

    public void signIn(Activity activity) {
        NXPWebInfo webInfo = new NXPWebInfo(URL_LOGIN);

        webInfo.setFullScreen(true);
        webInfo.addSchemeAction(CALLBACK_URL_AUTH_SUCCESS, getLoginSuccessListener());
        webInfo.addSchemeAction(CALLBACK_URL_CLOSE, getCloseWebListener());

        showWeb(activity, webInfo);
    }

    public void processSecondAuthentication(Activity activity, String securityId) {
        String encodedSecurityId = "";
        try {
            // If encoding throws, the id stays empty and the page opens with an empty value.
            encodedSecurityId = URLEncoder.encode(securityId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NXPWebInfo webInfo = new NXPWebInfo(URL_TPA_OTP + encodedSecurityId);

        webInfo.setFullScreen(true);
        webInfo.addSchemeAction(CALLBACK_URL_AUTH_SUCCESS, getOTPSuccessListener());
        webInfo.addSchemeAction(CALLBACK_URL_CLOSE, getCloseWebListener());

        showWeb(activity, webInfo);
    }

    private void showWeb(Activity activity, NXPWebInfo webInfo) {
        webDialog = NXPWebDialog.newInstance(activity, webInfo);
        webDialog.setSchemeActions(webInfo.getSchemeActions());
        // Any close of the dialog reports 90201 with the localized npres_logincancel text. After a
        // success, invokeResult has already cleared the listener, so the close that dismissDialog
        // causes reports nothing.
        webDialog.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                invokeResult(90201, localeManager.getString(R.string.npres_logincancel), null);
            }
        });

        webDialog.showDialog(activity, "NXPWebDialog");
    }

    private NXPWebSchemeActionListener getLoginSuccessListener() {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String url, String msg) {
                // msg is read as "&"-separated name=value data whose values are not URL-decoded.
                // For example, "memberSN=123&email=a%40b" gives "123" and "a%40b".
                String userId = getValueFromSchemeData("memberSN=", msg);
                String email = getValueFromSchemeData("email=", msg);

                Bundle bundle = new Bundle();
                bundle.putString("KEY_ID", userId);
                // This login never supplies an access token, so the key holds an empty string.
                bundle.putString("KEY_ACCESSTOKEN", "");
                bundle.putString("KEY_EMAIL", email);
                // The result is reported before the dismiss, which is why the close listener finds
                // the listener already cleared.
                invokeResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);

                dismissDialog();
            }
        };
    }

    private NXPWebSchemeActionListener getOTPSuccessListener() {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String url, String msg) {
                String userId = getValueFromSchemeData("memberSN=", msg);

                Bundle bundle = new Bundle();
                bundle.putString("KEY_ID", userId);
                invokeResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);

                dismissDialog();
            }
        };
    }

    private NXPWebSchemeActionListener getCloseWebListener() {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String url, String msg) {
                // Reports the same cancel code and message as the dialog's close listener.
                invokeResult(90201, localeManager.getString(R.string.npres_logincancel), null);

                dismissDialog();
            }
        };
    }

    /**
     * Matches pieces that start with paramName, so a piece like "xmemberSN=1" does not match. If a
     * name appears more than once, the last one wins, and a missing name gives an empty string.
     */
    private String getValueFromSchemeData(String paramName, String msg) {
        String paramValue = "";

        for (String param : msg.split("&")) {
            if (param.startsWith(paramName)) {
                paramValue = param.substring(paramName.length());
            }
        }
        return paramValue;
    }

    private void invokeResult(int code, String message, Bundle data) {
        // The listener is taken and cleared inside the lock, so competing callbacks deliver only
        // one result. The listener's callback also runs while the lock is held.
        synchronized (lockObject) {
            NPAuthListener listener = resultListener;
            resultListener = null;
            if (listener != null) {
                listener.onResult(code, message, data);
            }
        }
    }

    private void dismissDialog() {
        // webDialog is cleared under the same lock before dismiss, so a second call finds null and
        // does nothing.
        synchronized (lockObject) {
            NXPWebDialog dialog = webDialog;
            webDialog = null;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
