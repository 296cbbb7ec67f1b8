/*
 * Static helpers shared by the Arena screens: styling clickable phrases inside a text, showing an
 * error alert, a toast or an in-app web dialog, and building legal and sign-up URLs. The URL
 * builders chain together: the stored country is mapped to a language code, the language picks a
 * host prefix, and both are formatted into the address. The sign-up URL also adds the configured
 * server URL, service id and the user's stored region.
 */
package kr.co.callalin.android.sns.nxarena.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.android.sns.nxarena.ui.NXPArenaWebDialog;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Arena에서 공통으로 사용되는 유틸 관련 객체
 */
public class NXPArenaUtil {

    /** 아레나 인증 모드 */
    public static final int VERIFY_MODE_S = 2;
    public static final int VERIFY_MODE_N = 1;
    public static final int VERIFY_MODE_C = 0;

    /** Clickable span 정보를 담기 위한 객체 */
    public static class NXClickableSpan {
        String content;
        ClickableSpan clickableSpan;

        public NXClickableSpan(String content, ClickableSpan clickableSpan) {
            this.content = content;
            this.clickableSpan = clickableSpan;
        }

        public String getContent() {
            return content;
        }

        public ClickableSpan getClickableSpan() {
            return clickableSpan;
        }
    }

    /**
     * Spannable 생성
     * @param textContent textContent
     * @param spanArray spanArray
     * @return Spannable
     */
    public static Spannable makeSpannable(String textContent, List<NXClickableSpan> spanArray) {
        Spannable spannable = new SpannableString(textContent);

        // Each phrase must occur in textContent. indexOf finds only the first occurrence, so a
        // repeated phrase is styled once, at its first position.
        for (NXClickableSpan span : spanArray) {
            String content = span.getContent();

            int startIndex = textContent.indexOf(content);
            // For example, with content "Terms" found at index 10, the span range is 10 to 15,
            // end-exclusive.
            int endIndex = startIndex + content.length();

            // Three spans cover the same range: the click handler, an underline, and black text,
            // so the phrase looks and acts like a link.
            spannable.setSpan(span.getClickableSpan(), startIndex, endIndex, Spannable.SPAN_MARK_MARK);
            spannable.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_MARK_MARK);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), startIndex, endIndex, Spannable.SPAN_MARK_MARK);
        }

        return spannable;
    }

    /**
     * 에러 알람창 생성
     * @param activity activity
     * @param message message
     * @param errorCode errorCode
     */
    public static void showErrorAlert(Activity activity, String message, int errorCode) {
        // The error code is shown only for non-success codes. For example, message "Failed" with
        // code 5 becomes "Failed(5)".
        if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
            message = message + "(" + errorCode + ")";
        }

        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(NXLocalizedString.getText(activity, NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_error_alret_confirm), new NXClickListener() {
                    @Override
                    public void onSwallowClick(View v) {
                    }
                });

        builder.create().show();
    }

    /**
     * 토스트 메시지 출력
     * @param activity activity
     * @param message message
     */
    public static void showToastMessage(final Activity activity, final String message) {
        // Posting to the UI thread lets this be called from a background thread. The application
        // context is used for the toast rather than the activity.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                NXToastUtil.show(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 웹연동 페이지 노출
     * @param activity activity
     * @param url url
     */
    public static void showWeb(Activity activity, String url) {
        NXPArenaWebDialog dlg = NXPArenaWebDialog.newInstance(activity, url);
        // The dialog is added through the activity's fragment manager under the tag
        // "NXPArenaWebDialog".
        dlg.show(activity.getFragmentManager(), "NXPArenaWebDialog");
    }

    /**
     * Language반환
     * @return Language
     */
    private static String getLanguage() {
        String lang;
        // The stored country code selects one of eleven language codes. Any other country,
        // including one not listed, falls back to "en".
        switch (NXToyCommonPreferenceController.getInstance().getCountry()) {
            case "TW":
                lang = "zh";
                break;
            case "TH":
                lang = "th";
                break;
            case "RU":
                lang = "ru";
                break;
            case "DE":
                lang = "de";
                break;
            case "ES":
                lang = "es";
                break;
            case "FR":
                lang = "fr";
                break;
            case "IT":
                lang = "it";
                break;
            case "TR":
                lang = "tr";
                break;
            case "PT":
                lang = "pt";
                break;
            case "NL":
                lang = "nl";
                break;
            case "PL":
                lang = "pl";
                break;
            default:
                lang = "en";
                break;
        }

        return lang;
    }

    /**
     * Host 반환
     * @return Host
     */
    private static String getHost() {
        String host;
        // Only "zh", which comes from country "TW", and "th" get their own host prefix. Every
        // other language uses "www".
        switch (getLanguage()) {
            case "zh" :
                host = "tw";
                break;
            case "th" :
                host = "th";
                break;
            default:
                host = "www";
                break;
        }

        return host;
    }

    /**
     * 법적 내용 URL 반환
     * @return 법적 내용 URL
     */
    private static String getLegalURL() {
        // The host prefix and language are inserted into a fixed template. For example, country
        // "TW" gives host "tw" and language segment "zh", while country "DE" gives host "www" and
        // segment "de".
        return String.format("https://%s.gameportal.example/main/%s/legal", getHost(), getLanguage());
    }

    /**
     * 개인정보 처리방침 URL 반환
     * @return 개인정보 처리방침 URL
     */
    public static String getPolicyURL() {
        // The privacy policy path is appended to the legal URL.
        return getLegalURL() + "/privacy";
    }

    /**
     * 이용약관 URL 반환
     * @return 이용약관 URL
     */
    public static String getTermURL() {
        // The terms-of-use path is appended to the same legal URL.
        return getLegalURL() + "/tou";
    }

    /**
     * 회원가입 URL 반환
     * @return 회원가입 URL
     */
    public static String getSignUpURL() {
        String signUpURL = "";

        // The base comes from the configured Arena server URL, not from the host logic used for
        // the legal pages.
        String arenaURL = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Arena);
        String arenaSid = NXPApplicationConfigManager.getInstance().getServiceId();
        int regin = NXToyCommonPreferenceController.getInstance().getUserArenaRegion();
        String lang = getLanguage();

        // The region is formatted with %d as a plain integer. For example, language "de" and
        // region 3 produce a path segment "de" and the query value membership_no=3.
        signUpURL = String.format("%s/account/%s/global/signup?app_type=toy_region&app_id=%s&membership_no=%d", arenaURL, lang, arenaSid, regin);

        return signUpURL;
    }
}
