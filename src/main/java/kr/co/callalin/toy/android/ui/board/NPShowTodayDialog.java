/*
 * Shows a web page in a full-screen dialog with an optional "don't show today" control and
 * handling for two custom schemes. initContent parses the web info from the arguments, inflates
 * the layout, attaches the current WebView, registers the scheme actions and then sets up the
 * control, which needs the inflated views. The control shows only on the root page, meaning one
 * WebView with no back history: page starts hide it, while page finishes and back presses re-check
 * it. Tapping it flips the checkbox, stores today's date or an empty string for the group code in
 * common preferences, and closes the dialog. The scheme listener decodes the data, strips a
 * leading goUrl=, then opens the community at the thread given by the URL or sends the URL to an
 * external view intent.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.NXPCommunityManager;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NPShowTodayDialog extends NPWebDialogFullScreen {
    public static final String TAG = "NPShowTodayDialog";
    /**
     * Pattern of the date stored when the box is checked: year, month and day as eight digits.
     */
    public static final String KEY_DATE_FORMAT = "yyyyMMdd";

    private static final String KEY_GROUP_CODE = "groupCode";
    private static final String KEY_USE_DONTSHOWTODAY = "useDontShowToday";

    /**
     * Both schemes are matched case-insensitively against the action in the listener below.
     */
    private final String SCHEME_COMMUNITY = "nxpToy://community";
    private final String SCHEME_BROWSER = "nxpToy://browser";

    private CheckBox dontShowTodayCheckBox;
    private LinearLayout dontShowTodayLayout;

    /**
     * Receives the meta of a community banner click just before the dialog closes; when it is null
     * the click only closes the dialog.
     */
    private TodayMetaCallbackListener metaCallbackListener;

    public interface TodayMetaCallbackListener {
        void onClick(String meta);
    }
    static public NPShowTodayDialog newInstance(Activity activity, NXPWebInfo webInfo, int groupCode, boolean useDontShowToday) {
        NPShowTodayDialog dialog = new NPShowTodayDialog();
        Bundle arguments = new Bundle();

        arguments.putInt("android:theme", getToyDefaultTheme(activity));
        arguments.putInt(KEY_GROUP_CODE, groupCode);
        arguments.putBoolean(KEY_USE_DONTSHOWTODAY, useDontShowToday);
        arguments.putString("web_info", NXJsonUtil.toJsonString(webInfo));

        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void initContent(Dialog dialog) {

        // A missing web_info argument falls back to the empty JSON object.
        webInfo = NXJsonUtil.fromObject(getArguments().getString("web_info", "{}"), NXPWebInfo.class);

        // 레이아웃 설정
        dialog.setContentView(R.layout.nxp_showtoday_web);

        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        // currentWebView must already exist when initContent runs; it fills the whole container.
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        backButton = dialog.findViewById(R.id.btnBack);
        closeButton = dialog.findViewById(R.id.btnClose);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);

        // NexonPlay SchemeAction 설정
        setCommunitySchemeAction();
        // The control is set up last because it looks up views inside the content set above.
        setDontShowTodayButton(dialog);
    }

    private void setDontShowTodayButton(Dialog dialog) {
        boolean useDontShowToday = getArguments().getBoolean(KEY_USE_DONTSHOWTODAY);
        // getBoolean returns false when the key is absent, so the control stays hidden unless
        // newInstance enabled it.
        if (useDontShowToday == false) {
            ToyLog.d("Don't Show Today button is not Displayed. useDontShowToday : " + useDontShowToday);
            return;
        }

        dontShowTodayCheckBox = (CheckBox) dialog.findViewById(R.id.dontShowTodayCheckBox);
        TextView dontShowTodayText = (TextView) dialog.findViewById(R.id.dontShowTodayText);
        dontShowTodayText.setText(localeManager.getString(R.string.dont_show_today));

        dontShowTodayLayout = (LinearLayout) dialog.findViewById(R.id.dontShowTodayLayout);
        dontShowTodayLayout.setVisibility(View.VISIBLE);
        dontShowTodayLayout.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Group code defaults to 0 when absent; the stored date is keyed by it, so each
                // group is tracked on its own.
                int groupCode = getArguments().getInt(KEY_GROUP_CODE, 0);
                NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();

                // The click is taken on the whole layout, so the checkbox state is flipped by
                // hand: the new state is the inverse of the current one.
                boolean isChecked = !dontShowTodayCheckBox.isChecked();
                dontShowTodayCheckBox.setChecked(isChecked);

                if (isChecked) {
                    commonPreferenceController.setNotShowDateForShowToday(groupCode, NXDateUtil.getCurrentTimeFormat(KEY_DATE_FORMAT));
                } else {
                    // An empty string replaces the stored date, undoing an earlier check.
                    commonPreferenceController.setNotShowDateForShowToday(groupCode, "");
                }
                // The dialog closes after every toggle, whether the box was checked or unchecked.
                dismiss();
            }
        });
    }

    private void setCommunitySchemeAction() {
        // SchemeAction set up
        schemeActions = new ArrayList<>();
        // Both schemes share one listener, which tells them apart by the action string.
        schemeActions.add(new NXPSchemeAction(SCHEME_COMMUNITY, schemeActionListener));
        schemeActions.add(new NXPSchemeAction(SCHEME_BROWSER, schemeActionListener));
    }

    /**
     * As a field initializer this runs at construction, before initContent, so the listener is
     * non-null when setCommunitySchemeAction registers it.
     */
    private final NXPWebSchemeActionListener schemeActionListener = new NXPWebSchemeActionListener() {

        @Override
        public void actionPerformed(String action, String schemeData) {
            if (NXStringUtil.isNullOrEmpty(action))
                return;
            if (NXStringUtil.isNullOrEmpty(schemeData))
                return;
            try {
                // If decoding fails, the raw scheme data is used unchanged.
                schemeData = URLDecoder.decode(schemeData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Only the first goUrl= is removed; for example "goUrl=path%3Fthread%3D42" decodes to
            // "goUrl=path?thread=42", giving "path?thread=42" and a threadId of "42".
            final String linkUrl = schemeData.replaceFirst("goUrl=", "");

            if (NXStringUtil.isNullOrEmpty(linkUrl)){
                return;
            }

            if (SCHEME_COMMUNITY.equalsIgnoreCase(action)) {
                Map<String, String> arguments = new HashMap<>();
                try {
                    // A URL with no thread parameter stores a null threadId; the catch covers
                    // cases such as an opaque URI, where getQueryParameter throws.
                    String threadId = Uri.parse(linkUrl).getQueryParameter("thread");
                    arguments.put("threadId", threadId);
                } catch (Exception e){
                    ToyLog.d("thread Id is invalid format! : " + schemeData);
                }

                NPBannerClickListener listener = new NPBannerClickListener() {
                    @Override
                    public void onClickBanner(String meta) {
                        if (metaCallbackListener != null) {
                            metaCallbackListener.onClick(meta);
                        }
                        dismiss();
                    }
                };

                NPListener errorListener = new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        // Skips the alert once the activity is no longer running, since there is
                        // no window left to show it in.
                        if (isNotRunningActivity()) {
                            return;
                        }

                        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
                        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
                        builder.setMessage(localeManager.getString(R.string.npres_community_error_in_baseplate))
                                .setPositiveButton(localeManager.getString(R.string.confirm), null)
                                .create()
                                .show();
                    }
                };

                NPCloseListener closeListener = new NPCloseListener() {
                    @Override
                    public void onClose(NXToyCloseResult result) {

                    }
                };
                // Banner clicks close this dialog through the listener above, while the close
                // callback does nothing.
                NXPCommunityManager.getInstance().showCommunity(getActivity(), arguments, listener, closeListener, errorListener);
            } else if (SCHEME_BROWSER.equalsIgnoreCase(action)) {
                if (NXStringUtil.isNullOrEmpty(linkUrl)) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                // CLEAR_TOP with SINGLE_TOP reuses a matching activity already on the task's top
                // instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                ToyLog.d("Unknown scheme! : " + action + " / schemeData : " + schemeData);
            }
        }
    };

    @Override
    public WebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hidden while any page loads; onPageFinished decides whether to show it again.
                if (dontShowTodayLayout != null) {
                    dontShowTodayLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                displayDontShowToday();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back steps through history first, then closes an extra window, and only when one WebView
        // with no history is left does it close the dialog; each step re-checks whether the
        // control should be visible.
        hideProgressbar();

        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
            displayDontShowToday();
        } else if (webViewList.size() > 1) {
            closeWindow();
            displayDontShowToday();
        } else {
            // The list is emptied before dismiss, so onDestroy does not find these WebViews in it.
            webViewList.clear();
            dismiss();
        }
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.ShowToday;
    }

    @Override
    public String getDialogName() {
        return "today";
    }

    private void displayDontShowToday() {

        if (dontShowTodayLayout == null) {
            return;
        }

        // Visible only on the root page: exactly one WebView and nothing to go back to; any deeper
        // page or extra window hides it.
        if (webViewList.size() == 1 && !currentWebView.canGoBack()) {
            dontShowTodayLayout.setVisibility(View.VISIBLE);
        } else {
            dontShowTodayLayout.setVisibility(View.INVISIBLE);
        }

    }

    public void setTodayMetaCallbackListener(TodayMetaCallbackListener listener) {
        this.metaCallbackListener = listener;
    }
}
