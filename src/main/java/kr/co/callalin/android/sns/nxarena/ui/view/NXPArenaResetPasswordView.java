/*
 * A custom layout for the Arena password reset screen. It takes a six-digit verification code, a
 * new password and a confirmation of it. initView finds each child view by id, gives it localized
 * text and configures the inputs. Each text listener clears its own field's error and then
 * recomputes whether the reset button is enabled. Outside code attaches click listeners through
 * the setters, reads the entered values and pushes error messages back into the fields. Most
 * setters and getters check their field for null, so they do nothing, or return null or an empty
 * string, when the layout lacks that child or initView has not run.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.NXRightClickableEditTextView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * Arena에서 사용하는 패스워드 리셋 뷰
 */
public class NXPArenaResetPasswordView extends NXPRelativeLayout {
    /** 입력한 코드의 최대치 */
    private static final int INPUT_FILTER_MAX_LENGTH_CODE = 6;

    /** 타이틀 */
    private TextView titleTextView;

    /** 인증코드 입력창 */
    private NXRightClickableEditTextView codeInputEditView;

    /** 새로운 비밀번호 입력창 */
    private NXInputEditView passwordInputEditView;

    /** 새로운 비밀번호 확인 */
    private NXInputEditView confirmPasswordInputEditView;

    /** 리셋 버튼 */
    private Button resetButton;

    /** cancel */
    private TextView orCancelTextView;

    public NXPArenaResetPasswordView(Context context) {
        super(context);
    }

    public NXPArenaResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaResetPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        // The locale is read once and used to look up every localized string below, so all labels
        // follow the same language.
        String language = NXToyCommonPreferenceController.getInstance().getLocale();

        // titleTextView
        titleTextView = (TextView) findViewById(R.id.nexon_arena_reset_password_title);

        // description
        TextView descriptionTextView = (TextView)findViewById(R.id.nexon_arena_reset_password_main_message);
        // Each child is looked up by id and configured only if the inflated layout contains it; a
        // missing view is skipped, not treated as an error.
        if (descriptionTextView != null) {
            descriptionTextView.setText(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_reset_password_verify_description));
        }

        // arena_verify_code_hint
        codeInputEditView = (NXRightClickableEditTextView)findViewById(R.id.nexon_arena_reset_password_code_edit_text);
        if (codeInputEditView != null) {
            // A one-element filter array caps the code at INPUT_FILTER_MAX_LENGTH_CODE (6)
            // characters, which matches the length the enable check requires.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(INPUT_FILTER_MAX_LENGTH_CODE);
            codeInputEditView.setHint(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_verify_code_hint));
            codeInputEditView.setFocus();
            codeInputEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The IME flags are OR-ed into one value: an ASCII keyboard, no full-screen extract
            // editor, and a Done action key.
            codeInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            codeInputEditView.setFilter(filterArray);
            // Any edit to the code clears its stale error message and re-runs the enable check, so
            // the button follows the current contents of all three fields.
            codeInputEditView.setListener(new NXRightClickableEditTextView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    codeInputEditView.setErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });
            // The right-hand button inside the code field is labelled as the resend action; its
            // click handler is attached later through setResendButtonListener.
            codeInputEditView.setRightButtonText(NXLocalizedString.getText(getContext(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_reset_password_resend));
        }

        // arena_new_password_hint
        passwordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_reset_password_password_edit_text);
        if (passwordInputEditView != null) {
            passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInputEditView.setTransformationMethod();
            passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_verify_new_password_hint));
            // As with the code field, typing clears this field's error and re-evaluates the reset
            // button.
            passwordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    passwordInputEditView.setErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        // arena_new_password_confirm_hint
        confirmPasswordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_reset_password_confirm_edit_text);
        if (confirmPasswordInputEditView != null) {
            confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_verify_new_password_hint));
            confirmPasswordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            confirmPasswordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPasswordInputEditView.setTransformationMethod();
            confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_verify_new_password_confirm_hint));
            // Edits to the confirmation field trigger the same clear-and-recheck, so all three
            // inputs count toward the button state.
            confirmPasswordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    confirmPasswordInputEditView.setErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        // resetButton
        resetButton = (Button) findViewById(R.id.nexon_arena_reset_password_reset);
        if (resetButton != null) {
            // The reset button's label uses the verify string resource.
            resetButton.setText(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_verify));
        }

        // Cancel
        orCancelTextView = (TextView) findViewById(R.id.nexon_arena_reset_password_cancel);
        if (orCancelTextView != null) {
            orCancelTextView.setText(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_cancel));
        }
    }

    /**
     * 리셋 패스워드 페이지를 닫을때 클릭 되는 버튼
     * @param listener listener
     */
    public void setCloseButtonListener(NXClickListener listener) {
        // The close button is looked up on each call rather than cached in a field; if the layout
        // has no such id, the listener is silently not set.
        ImageButton imageButton = (ImageButton)findViewById(R.id.closeBtn);
        if (imageButton == null) {
            return;
        }

        imageButton.setOnClickListener(listener);
    }

    /**
     * 리셋 패스워드 페이지가 아닌 이전 페이지로 돌아갈때 클릭 되는 버튼
     * @param listener listener
     */
    public void setBackButtonListener(NXClickListener listener) {
        // The back button is handled the same way as the close button: looked up on each call and
        // skipped if absent.
        ImageButton imageButton = (ImageButton)findViewById(R.id.backBtn);
        if (imageButton == null) {
            return;
        }

        imageButton.setOnClickListener(listener);
    }

    /**
     * Reset Password 버튼에 클릭 리스너 설정
     * @param listener listener
     */
    public void setResetPasswordButtonListener(NXClickListener listener) {
        // resetButton stays null until initView has found it, so a listener passed earlier is
        // dropped.
        if (resetButton == null) {
            return;
        }

        resetButton.setOnClickListener(listener);
    }


    /**
     * 재전송 버튼에 클릭 리스너 설정
     * @param listener listener
     */
    public void setResendButtonListener(NXClickListener listener) {
        if (codeInputEditView == null) {
            return;
        }

        // The resend listener goes to the code field's embedded right button, not to a separate
        // view.
        codeInputEditView.setRightButtonListener(listener);
    }

    /**
     * 캔슬 버튼에 클릭 리스너 설정
     * @param listener listener
     */
    public void setCancelButtonListener(NXClickListener listener) {
        if (orCancelTextView == null) {
            return;
        }

        orCancelTextView.setOnClickListener(listener);
    }

    /**
     * 타이틀 설정
     * @param title 제목
     */
    public void setTitle(String title) {
        if (titleTextView == null) {
            return;
        }

        titleTextView.setText(title);
    }

    /**
     * 새비밀 번호 입력창에 텍스트
     * @return 새비밀 번호
     */
    public Editable getPasswordTextEditable() {
        // Callers must handle null here, which is returned when the password field was not found.
        if (passwordInputEditView == null) {
            return null;
        }

        return passwordInputEditView.getTextEditable();
    }

    /**
     * 새비밀 번호 확인 입력창에 텍스트
     * @return 새비밀 번호 확인창에 입력된 Editable
     */
    public Editable getConfirmPasswordTextEditable() {
        if (confirmPasswordInputEditView == null) {
            return null;
        }

        return confirmPasswordInputEditView.getTextEditable();
    }

    /**
     * 입력한 코드 반환
     * @return 입력한 코드
     */
    public String getCodeText() {
        // An empty string is returned instead of null, so callers can test length directly.
        if (codeInputEditView == null) {
            return "";
        }

        return codeInputEditView.getText();
    }

    /**
     * 입력한 코드 초기화
     */
    public void clearCode() {
        if (codeInputEditView == null) {
            return;
        }

        // Clearing the code resets only the text; any error message or button state is changed
        // separately by the caller or by the text listener.
        codeInputEditView.setText("");
    }

    /**
     * 인증코드 에러 메시지 설정
     * @param message 에러 메시지
     */
    public void setVerificationCodeErrorMessage(String message) {
        if (codeInputEditView == null) {
            return;
        }

        codeInputEditView.setErrorMessage(message);
    }

    /**
     * 비밀번호 확인 에러 메시지 설정
     * @param message 에러 메시지
     */
    public void setConfirmPasswordErrorMessage(String message) {
        if (confirmPasswordInputEditView == null) {
            return;
        }

        confirmPasswordInputEditView.setErrorMessage(message);
    }

    /**
     * 비밀번호 에러 메시지 설정
     * @param message 에러 메시지
     */
    public void setPasswordErrorMessage(String message) {
        if (passwordInputEditView == null) {
            return;
        }

        passwordInputEditView.setErrorMessage(message);
    }

    /**
     * 비밀번호 초기화
     */
    public void clearPasswordText() {
        if (passwordInputEditView == null) {
            return;
        }

        passwordInputEditView.setText("");
    }

    /**
     * 비밀번호 확인 입력 초기화
     */
    public void clearConfirmPasswordText() {
        if (confirmPasswordInputEditView == null) {
            return;
        }

        confirmPasswordInputEditView.setText("");
    }

    /**
     * 패스워드 리셋버튼 enabled 설정
     * @param enabled enabled 여부
     */
    public void setResetPasswordButtonEnabled(boolean enabled) {
        if (resetButton == null) {
            return;
        }

        // Enabling or disabling here sets the button directly, and it holds only until the next
        // text change, when disableButtonIfCharSequenceIsZero recomputes it.
        resetButton.setEnabled(enabled);
    }

    /**
     * 비밀 번호 길이 반환
     * @return 비밀 번호 길이
     */
    public int getPasswordLength() {
        // Unlike the other accessors, this one has no null guard, so it requires initView to have
        // found the password field first.
        return passwordInputEditView.getTextLength();
    }

    /**
     * 비밀번호 확인 길이 반환
     * @return 비밀번호 확인 길이
     */
    public int getConfirmPasswordLength() {
        // Like getPasswordLength, this requires the confirmation field to exist.
        return confirmPasswordInputEditView.getTextLength();
    }

    /**
     * 인증코드가 6자리 미만이거나 비밀번호 입력이 비어 있으면 버튼 비활성화
     */
    private void disableButtonIfCharSequenceIsZero() {
        // Called from all three text listeners. Without a reset button there is nothing to update.
        if (resetButton == null) {
            return;
        }

        // If any input is missing from the layout, the button stays disabled, because the form can
        // never be completed.
        if (codeInputEditView == null || passwordInputEditView == null || confirmPasswordInputEditView == null) {
            resetButton.setEnabled(false);
            return;
        }

        // The code must be longer than 5 characters, which with the 6-character filter means
        // exactly 6, and both passwords must be non-empty. For example, code "12345" disables the
        // button even with passwords typed, while "123456" with both fields filled enables it.
        if (codeInputEditView.getTextLength() > 5 && passwordInputEditView.getTextLength() > 0 && confirmPasswordInputEditView.getTextLength() > 0) {
            resetButton.setEnabled(true);
        } else {
            resetButton.setEnabled(false);
        }
    }
}
