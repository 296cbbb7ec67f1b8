package kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract;

import android.app.Fragment;

/**
 * The second password screen: the view shows the step (title, description or error, the typed digits) and hands
 * the six digits to its presenter, which runs the setup, verify and change flows.
 */
public interface NXPSecondPasswordVerifyContract {

    interface View {
        void setPresenter(Presenter presenter);

        void setFragment(Fragment fragment);

        void onDismiss();

        android.view.View getView();

        void onBackPressed();

        void setDefaultDisplayUI(int orientation, int viewType);

        void setTitle(String title);

        void setErrorText(String errorText);

        void setSubDescriptionText(String subDescriptionText);

        void setChangePasswordButtonText(String changePasswordText);

        void showSoftKeyboard();

        void hideSoftKeyboard();

        void resetInputPassword();
    }

    interface Presenter {
        void onCancel();

        void showChangePasswordView();

        void onVerifySecondPassword(String password);
    }
}
