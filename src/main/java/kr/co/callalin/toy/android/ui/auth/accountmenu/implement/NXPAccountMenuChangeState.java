/*
 * Drives the change-account screen of the account menu. createView fills every field from the
 * hosting dialog, then builds a view listing the memberships passed in the dialog's arguments, so
 * it must run before any other method. Tapping an entry switches the account to the login type in
 * that entry's tag. The outcome arrives in loginListener, which branches on the error code. A
 * pending withdrawal goes through recoverUser and recoverUserListener, and an already-logged-in
 * conflict is resolved with loginListener as the callback again. A successful switch hands the
 * result to the dialog's listener and closes the menu, either at once or after a confirmation
 * alert.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.ArrayList;

import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuChangeView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAccountMenuChangeState implements NXPAccountMenuState {
    private Activity activity;
    private NXPAccountMenuDialog accountMenuDialog;
    private NXPAccountMenuChangeView changeView;

    private NPListener listener;
    private NXToyLocaleManager localeManager;

    /**
     * Shown before an account change for the listed login types and hidden on every loginListener
     * branch except the pending-withdrawal and already-logged-in ones, which leave it up for the
     * follow-up request.
     */
    private NPLoadingDialog loadingDialog;

    private NPAccount account;

    // 첨음 로그인 상태
    private int currentLoginType;

    @Override
    public View createView(final NXPAccountMenuDialog dialog) {
        // All fields used by the listeners and helpers below are assigned here, so none of them
        // are valid before this runs.
        accountMenuDialog = dialog;
        activity = accountMenuDialog.getActivity();
        listener = accountMenuDialog.getToyResultListener();

        account = NPAccount.getInstance(activity);
        // Captured once, before any change; the success branch compares it with the guest type to
        // decide how to report.
        currentLoginType = account.getLoginType();

        loadingDialog = new NPLoadingDialog(activity);

        Context context = activity.getApplicationContext();

        localeManager = NXToyLocaleManager.getInstance(context);

        LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // The layout's root must be an NXPAccountMenuChangeView, or this cast throws.
        changeView = (NXPAccountMenuChangeView) inflater.inflate(R.layout.nxp_account_menu_change, null);

        NXToyCommonPreferenceController commonController = NXToyCommonPreferenceController.getInstance();

        // show nexon image
        final boolean useTPA = commonController.useTPA();
        final boolean useNexonCI = NPOptionManager.getInstance().getOptions().useNexonCI();
        final boolean gbenv = commonController.isAvailableGbKrpcEnvironment();
        final boolean arenaEnv = commonController.isAvailableGbArenaEnvironment();
        // The title image appears when any one of these three flags is set; the arena flag
        // separately adds the terms and policy links.
        if (gbenv || useTPA || useNexonCI) {
            changeView.setTitleImageVisibility(View.VISIBLE);
        }

        if (arenaEnv) {
            // changeView is already inflated at this point, so the null guard in
            // setTermsAndPrivacyPolicy passes.
            setTermsAndPrivacyPolicy();
        }

        Bundle bundle = accountMenuDialog.getArguments();
        // The list is the one given to NXPAccountMenuDialog.newInstance.
        ArrayList<Integer> membershipList = bundle.getIntegerArrayList(NXPAccountMenuDialog.KEY_MEMBERSHIP);

        changeView.setAccountDescription(currentLoginType);
        changeView.setMembershipList(membershipList);
        changeView.updateMembershipUI(activity);

        // One listener serves every clickable child: the back button returns to the initial
        // screen, and any other view's tag is treated as a login type.
        changeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.backBtn) {
                    onBackButtonPressed(dialog);
                } else {
                    changeAccount(v.getTag());
                }
            }
        });

        return changeView;
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        // Only valid after createView, since changeView is null until then.
        changeView.setCloseButtonClickListener(listener);
    }

    @Override
    public void onBackPressed(NXPAccountMenuDialog dialog) {
        onBackButtonPressed(dialog);
    }

    private void onBackButtonPressed(NXPAccountMenuDialog dialog) {
        // A fresh initial state is created and rendered on each back press.
        dialog.changeState(new NXPAccountMenuInitialState());
    }

    private void showErrorPopup(NXToyResult result) {

        // For example, errorText "Denied" with code 5 gives the message "Denied (5)".
        String message = result.errorText + " (" + result.errorCode + ")";

        // The confirm handler is empty, so the menu stays open after the popup.
        new NXPAlertDialog.Builder(activity).setMessage(message).
                setPositiveButton(localeManager.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).create().show();

        loadingDialog.dismiss();
    }

    /**
     * Confirming and cancelling the alert both pass the same result to the dialog's listener and
     * close the menu.
     */
    private void loginSuccessAlertDialog(final NXToyResult result) {
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
        String positiveText = localeManager.getString(R.string.confirm);

        builder.setMessage(localeManager.getString(R.string.npres_account_menu_desc_login_success));
        builder.setPositiveButton(positiveText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onResult(result);
                accountMenuDialog.dismiss();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onResult(result);
                accountMenuDialog.dismiss();
            }
        });

        builder.create().show();
    }

    // 계정 변경
    private void changeAccount(Object tag) {
        // A view without a tag is logged and ignored, with no spinner and no request.
        if (tag == null) {
            ToyLog.e("loginType Tag is null");
            return;
        }

        // The tag must be an Integer; the raw value, not the enum, is what changeAccount receives.
        Integer value = (Integer) tag;
        NXToyLoginType toyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(value);
        // Only the spinner depends on the type; unlisted types still go on to the account change,
        // just without the loading dialog.
        switch (toyLoginType) {
            case LoginTypeFaceBook:
            case LoginTypeGoogle:
            case LoginTypeTwitter:
            case LoginTypeGuest:
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
            case LoginTypeNXNet:
            case LoginTypeGameCenter:
            case LoginTypeVKontakte:
            case LoginTypeEmail:
            case LoginTypeNXArena:
            case LoginTypeApple:
                loadingDialog.show();
                break;
            default:
                break;
        }

        // Skipped when the dialog had no activity when createView ran.
        if (activity != null) {
            account.changeAccount(activity, value, loginListener);
        }
    }

    /**
     * Also the callback for resolveAlreadyLoginedUser, so one tap can pass through this listener
     * more than once.
     */
    private NPListener loginListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {

            // When the activity is finishing, destroyed or null, the result is dropped without
            // reporting and the spinner is left as is.
            if (!isActivityAvailable(activity)) {
                ToyLog.i("NXPAccountMenuChangeState - activity is not available");
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // 밴
                    if (result.errorCode == NXToyErrorCode.AUTH_BANNED_USER.getCode() && NXToyCommonPreferenceController.getInstance().useBanDialog()) {
                        // With the ban dialog enabled, a banned result only hides the spinner;
                        // nothing is reported and the menu stays open.
                        loadingDialog.dismiss();
                        return;
                    }

                    // 탈퇴 유예 상태
                    if (result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()) {

                        // A plain result carries no withdrawal expiry, so it is reported as is and
                        // the menu closes.
                        if (!(result instanceof NXToyLoginResult)) {
                            listener.onResult(result);
                            accountMenuDialog.dismiss();
                            return;
                        }

                        NXToyLoginResult loginResult = (NXToyLoginResult) result;
                        // Copies the result's withdrawal expiry onto the session's pending auth
                        // info before recovery; skipped when there is none.
                        NXPProviderAuthenticationInfo providerAuthenticationInfo = NXToySessionManager.getInstance().getSession().getPendingAuthInfo();

                        if (providerAuthenticationInfo != null) {
                            providerAuthenticationInfo.setWithdrawExpiresIn(loginResult.result.withdrawExpiresIn);
                        }

                        // The spinner stays visible until recoverUserListener hides it.
                        account.recoverUser(activity, recoverUserListener);
                    }
                    // 이미 본계정 로그인한 상태
                    else if (result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) {
                        // The spinner stays up; the resolution result comes back into this same
                        // listener.
                        resolveAlreadyLoginUser();
                    }
                    else if (result.errorCode == NXToyErrorCode.NEED_CHANNELING_AGREE.getCode()) {
                        // showErrorPopup also hides the spinner, and the menu stays open.
                        showErrorPopup(result);
                    }
                    else if (result.errorCode == 0) {
                        loadingDialog.dismiss();

                        // A successful result that is not a login result cannot carry a result
                        // type, so it is reported directly.
                        if (!(result instanceof NXToyLoginResult)) {
                            listener.onResult(result);
                            accountMenuDialog.dismiss();
                            return;
                        }

                        NXToyLoginResult loginResult = (NXToyLoginResult) result;
                        // 게스트 계정
                        if (currentLoginType == NXToyLoginType.LoginTypeGuest.getValue() &&
                                ( loginResult.result.loginResultType == 0 || loginResult.result.loginResultType == 1)) {
                            // The result type is overwritten before reporting. A guest account
                            // whose type is 0 or 1 is reported as 1 and the menu closes at once.
                            // Every other success becomes 2 and shows the success alert first. For
                            // example, a guest getting type 0 reports 1, while a non-guest getting
                            // type 0 reports 2 after the alert.
                            loginResult.result.loginResultType = 1;
                            listener.onResult(result);
                            accountMenuDialog.dismiss();
                        }else {
                            loginResult.result.loginResultType = 2;
                            loginSuccessAlertDialog(result);
                        }
                    }
                    // 다른 에러
                    else {
                        loadingDialog.dismiss();
                        // For example, errorText "Failed" with code 7 shows the toast "Failed(7)";
                        // the menu stays open for another try.
                        String message = String.format(result.errorText + "(%d)", result.errorCode);
                        NXToastUtil.show(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    };

    // 탈퇴 유예 리스너
    private NPListener recoverUserListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {

            // The same activity check as loginListener; an unavailable activity drops the result.
            if (!isActivityAvailable(activity)) {
                ToyLog.i("NXPAccountMenuChangeState - activity is not available");
                return;
            }

            // The spinner is hidden before any branch, including the ban case that returns right
            // after.
            loadingDialog.dismiss();

            if (result.errorCode == NXToyErrorCode.AUTH_BANNED_USER.getCode() && NXToyCommonPreferenceController.getInstance().useBanDialog()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (result.errorCode == 0) {
                        // Unlike the login path, the result type is not rewritten before the
                        // success alert.
                        loginSuccessAlertDialog(result);
                    } else {
                        String message = String.format(result.errorText + "(%d)", result.errorCode);
                        NXToastUtil.show(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    };


    private View.OnClickListener onLinkButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag holds link text; a null or empty tag does nothing.
            String linkType = (String) v.getTag();
            if (NXStringUtil.isNull(linkType)) {
                return;
            }
            // ‘약관’ 텍스트 클릭
            String url;
            // A tag equal to the localized terms-of-use text opens the terms URL; any other tag
            // opens the privacy policy URL.
            if (linkType.equals(localeManager.getString(R.string.npres_auth_arena_terms_of_use_link))) {
                url = NXPArenaUtil.getTermURL();
            }
            // ‘개인정보 처리방침’ 텍스트 클릭
            else {
                url = NXPArenaUtil.getPolicyURL();
            }

            // Uses the activity NPAccount holds, not the activity field captured in createView.
            Activity activity = account.getActivity();
            NXPWebInfo info = new NXPWebInfo();
            info.setFullScreen(true);
            info.setUrl(url);
            NXBoardManager.getInstance(activity.getApplicationContext()).showWeb(activity, info, null);
        }
    };

    private boolean isActivityAvailable(Activity activity) {
        if (activity == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions check
            // isFinishing alone.
            if (activity.isFinishing() || activity.isDestroyed())
                return false;
            else
                return true;
        } else {
            if (activity.isFinishing())
                return false;
            else
                return true;
        }
    }

    // 이미 본계정 로그인한 상태 , 이미 본계정 로그아웃한 상태
    private void resolveAlreadyLoginUser() {

        // Reads the login type at call time, not currentLoginType. It passes false only when the
        // account is currently a guest, and true otherwise.
        if (account.getLoginType() == NPAccount.LoginTypeGuest) {
            account.resolveAlreadyLoginedUser(activity, false, loginListener);
        } else {
            account.resolveAlreadyLoginedUser(activity, true, loginListener);
        }
    }

    // 아레나 약관 체크
    public void setTermsAndPrivacyPolicy() {

        // Does nothing before createView has inflated the view.
        if (changeView == null) {
            return;
        }

        changeView.setTermsAndPrivacyPolicy(onLinkButtonClickListener);
    }

    public void onConfigurationChanged(Context context) {
        // Relies on createView having run, since changeView is otherwise null.
        changeView.updateMembershipUI(context);
    }
}
