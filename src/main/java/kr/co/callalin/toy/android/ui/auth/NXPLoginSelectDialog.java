/*
 * Shows a login-choice dialog built from a list of login-type integers, starts a login for the
 * tapped button, and reports the outcome through the listener given by setResultListener.
 * newInstance packs the theme and the list into the fragment arguments. createView reads them back
 * and builds the view, and onClick turns a button tag into a login type and calls the account
 * login with loginListener. loginListener either reports success and dismisses, or shows the view
 * again and branches on the error code into a recovery call, a resolve call, an alert or a toast.
 * While the progress dialog shows, button taps and back presses are ignored, so it acts as the
 * busy flag.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginSelectView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPLoginSelectDialog extends NPDialogBase implements NXPLoginSelectView.NXPLoginButtonClickListener {

    /**
     * Bundle key under which newInstance stores the login-type list and createView reads it back.
     */
    public static final String KEY_MEMBERSHIP_INFO = "useMembershipInfo";

    public static final String TAG = "NXPLoginSelectDialog";

    /**
     * Receives the success result from either listener and the cancel result from onBackPressed;
     * when it is null those outcomes are dropped, but the dialog still dismisses as usual.
     */
    private NPListener resultListener;

    /**
     * Login-type integers read from the arguments in createView and handed to the view, which
     * builds its buttons from them.
     */
    private ArrayList<Integer> membershipList;

    private NXToyLocaleManager localeManager;

    /**
     * Handles the outcome of recoverUser; the work is posted to the UI thread because it dismisses
     * dialogs and shows toasts.
     */
    private NPListener recoverUserListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();

                    // A banned user with the ban-dialog option on gets no toast and no listener
                    // call here, so this dialog stays open.
                    if (result.errorCode == NXToyErrorCode.AUTH_BANNED_USER.getCode() && NXToyCommonPreferenceController.getInstance().useBanDialog()) {
                        return;
                    }

                    if (result.errorCode == 0) {
                        // On success both text fields are replaced with the localized
                        // login-success string before the result is passed on.
                        result.errorText = localeManager.getString(R.string.npres_loginsuccess);
                        result.errorDetail = localeManager.getString(R.string.npres_loginsuccess);
                        if (resultListener != null) {
                            resultListener.onResult(result);
                        }

                        dismiss();
                    } else {
                        // The failure toast shows the error text followed by the code in
                        // parentheses, e.g. text "Failed" and code 5 give "Failed(5)".
                        String format = String.format(result.errorText + "(%d)", result.errorCode);
                        NXToastUtil.show(applicationContext, format, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    };

    /**
     * Handles the outcome of a login started by onClick or resolveAlreadyLoginedUser; success is
     * reported and the dialog closes, while a failure keeps the dialog open and picks a follow-up
     * by error code.
     */
    private NPListener loginListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult passedResult) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();

                    if (passedResult.errorCode == 0) {
                        passedResult.errorText = localeManager.getString(R.string.npres_loginsuccess);
                        passedResult.errorDetail = localeManager.getString(R.string.npres_loginsuccess);
                        if (resultListener != null) {
                            resultListener.onResult(passedResult);
                        }
                        dismiss();
                    } else {
                        Activity activity = getActivity();
                        // If the fragment has lost its activity or view, it closes through
                        // onBackPressed; the progress dialog was just dismissed, so that path
                        // reports a cancel to resultListener.
                        if (activity == null || getView() == null) {
                            onBackPressed();
                            return;
                        }
                        // onClick hid the view while the login ran; it is shown again so the user
                        // can choose another option.
                        getView().setVisibility(View.VISIBLE);

                        if (passedResult.errorCode == NXToyErrorCode.AUTH_BANNED_USER.getCode() && NXToyCommonPreferenceController.getInstance().useBanDialog()) {
                            return;
                        }

                        // A withdrawal in progress starts recovery, whose outcome goes to
                        // recoverUserListener; the resolve call reuses this listener, so its
                        // result runs through these same branches again.
                        if (passedResult.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()) {
                            recoverUser(activity);
                        } else if (passedResult.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) {
                            resolveAlreadyLoginedUser(activity);
                        } else if (passedResult.errorCode == NXToyErrorCode.NEED_CHANNELING_AGREE.getCode()) {
                            showErrorPopup(activity, passedResult);
                        } else {
                            String format = String.format(passedResult.errorText + "(%d)", passedResult.errorCode);
                            NXToastUtil.show(applicationContext, format, Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
    };

    /**
     * 약관, 개인정보보호정책 클릭 시 해당 링크를 부르는 리스너
     */
    private View.OnClickListener termsAndPrivacyPolicylinkButtonClickListener = new View.OnClickListener() {
        // The tapped view's tag holds a link label: a tag equal to the localized terms-of-use
        // label opens the terms URL, and any other non-empty tag opens the policy URL.
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (NXStringUtil.isNull(tag)) {
                return;
            }
            String url;
            if (tag.equals(localeManager.getString(R.string.npres_auth_arena_terms_of_use_link))) {
                url = NXPArenaUtil.getTermURL();
            } else {
                url = NXPArenaUtil.getPolicyURL();
            }

            Activity activity = getActivity();
            // The page is opened full screen with no result listener.
            NXPWebInfo webInfo = new NXPWebInfo();
            webInfo.setFullScreen(true);
            webInfo.setUrl(url);
            NXBoardManager.getInstance(activity.getApplicationContext()).showWeb(activity, webInfo, null);
        }
    };

    /**
     * Any List is accepted; one that is not an ArrayList is copied, because the Bundle stores only
     * ArrayList<Integer>.
     */
    public static NXPLoginSelectDialog newInstance(Activity activity, List<Integer> useMembershipInfo) {

        ArrayList<Integer> membershipList;
        if (useMembershipInfo instanceof ArrayList<?>) {
            membershipList = (ArrayList<Integer>) useMembershipInfo;
        } else {
            membershipList = new ArrayList<Integer>(useMembershipInfo);
        }

        NXPLoginSelectDialog fragment = new NXPLoginSelectDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", getToyDefaultTheme(activity));
        arguments.putIntegerArrayList(KEY_MEMBERSHIP_INFO, membershipList);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View createView() {
        // Arguments are read here rather than in a constructor, so each rebuild from
        // onConfigurationChanged starts from the same list.
        membershipList = getArguments().getIntegerArrayList(KEY_MEMBERSHIP_INFO);

        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        NXPLoginSelectView loginSelectView = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_view, null);
        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        boolean isTpa = preferenceController.useTPA();
        boolean isUseNexonCI = NPOptionManager.getInstance().getOptions().useNexonCI();
        boolean isGB = preferenceController.isAvailableGbKrpcEnvironment();
        boolean isArena = preferenceController.isAvailableGbArenaEnvironment();

        /**
         * GB, TPA, Nexon CI 인 경우 타이틀 이미지를 노출
         */
        if (isGB || isTpa || isUseNexonCI) {
            loginSelectView.setTitleTextVisibility(View.GONE);
            loginSelectView.setTitleImageVisibility(View.VISIBLE);
        } else {
            loginSelectView.setTitleText(localeManager.getString(R.string.nplogin_login));
        }

        // Terms and policy links are added only in the arena environment, wired to the link
        // listener above.
        if (isArena) {
            loginSelectView.setTermsAndPrivacyPolicy(termsAndPrivacyPolicylinkButtonClickListener);
        }

        loginSelectView.setDescriptionText(localeManager.getString(R.string.np_login_guide_msg));
        loginSelectView.setMembershipList(membershipList);
        loginSelectView.updateMembershipUI(getActivity());
        // Login buttons call back into onClick(String) of this class with their tag.
        loginSelectView.setOnLoginButtonClickListener(this);
        loginSelectView.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return loginSelectView;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a login or recovery call runs, so no cancel is reported over a
        // pending result.
        if(isShowingProgressDialog()){
            return;
        }

        if (resultListener != null) {
            String resultMessage = localeManager.getString(R.string.npres_logincancel);
            // The cancel is reported with LOGIN_USER_CANCELED and the Login request tag before the
            // base class closes the dialog.
            NXToyResult result = new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), resultMessage, resultMessage, NXToyRequestTag.Login.getValue());
            resultListener.onResult(result);
        }

        super.onBackPressed();
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    private void recoverUser(Activity activity) {
        // Progress is shown first so taps and back presses are blocked until recoverUserListener
        // dismisses it.
        showProgressDialog();
        NPAccount.getInstance(activity).recoverUser(activity, recoverUserListener);
    }

    private void resolveAlreadyLoginedUser(Activity activity) {
        showProgressDialog();
        // The resolve result returns to loginListener, which dismisses the progress and handles
        // success or a further error.
        NPAccount.getInstance(activity).resolveAlreadyLoginedUser(activity, loginListener);
    }

    private void showErrorPopup(Activity activity, NXToyResult result) {
        String message = result.errorText + " (" + result.errorCode + ")";

        NXPAlertDialog dialog = new NXPAlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(localeManager.getString(R.string.confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }
                ).create();
        dialog.show();
    }

    @Override
    public void onClick(String tag) {

        // A second tap during a running login is dropped rather than starting a parallel login.
        if (isShowingProgressDialog()) {
            ToyLog.d("Another Login operation is in progress..");
            return;
        }

        // Starts as the not-logged-in type, so a tag that fails to parse, such as "abc", keeps
        // this value and is then rejected by the validity check.
        int loginType = NXToyLoginType.LoginTypeNotLogined.getValue();

        try {
            loginType = Integer.parseInt(tag);
        } catch (Exception e) {
            ToyLog.d("tag is not number type. exception:" + e.toString());
        }

        if (!NXToyLoginType.isValidLoginType(loginType)) {
            ToyLog.d("login type is invalid!! loginType:" + loginType);
            return;
        }

        // Progress is shown and the view is hidden before the login starts; loginListener
        // dismisses the progress and shows the view again on failure.
        showProgressDialog();

        View view = getView();
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }

        NPAccount.getInstance(getActivity()).login(getActivity(), loginType, loginListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // On a configuration change the whole content view is rebuilt by createView, which
            // re-reads the arguments and creates a new view.
            dialog.setContentView(createView());
        }
    }
}
