/*
 * Runs the second step of password recovery: the user enters the emailed verification code and a
 * new password twice, and the dialog posts one of two server requests depending on the mode
 * argument. newInstance stores the theme, mode and email in the arguments bundle, and createView
 * and the click handlers read them back from there. Each server reply either puts an inline error
 * on the view, shows an alert, or on success passes the code, text and email to the result
 * listener and dismisses the dialog. The listener fires at most once, because invokeResult clears
 * it after the first delivery.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCharUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendVerificationCodeForArenaAccountResetPasswordRequest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPVerifyArenaAccountForResetPasswordRequest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPVerifyUnprotectNUserRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaResetPasswordView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 *  비밀번호 재설정 다이얼로그 입니다.
 */
public class NXPArenaResetPasswordDialog extends NPDialogBase {
	public static final String TAG = "NXPArenaResetPasswordDialog";
	private NXPArenaResetPasswordView resetPasswordView;
	private NPAuthListener resultListener;

	/**
	 * Argument key for the mode: 1 selects the reactivation title and the unprotect request, and
	 * any other value (0 when absent) selects the plain reset flow.
	 */
	private final static String KEY_PROTECT_MODE = "mode";

	/**
	 * 비밀번호 재설정 다이얼로그 객체를 생성합니다.
	 * @param activity
	 * @param mode  
	 * @param emailId
	 * @return
	 */
	public static NXPArenaResetPasswordDialog newInstance(Activity activity, int mode, String emailId) {
		NXPArenaResetPasswordDialog resetPasswordDialog = new NXPArenaResetPasswordDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putInt(KEY_PROTECT_MODE, mode);
		// The email is stored under the literal key "KEY_EMAIL_ID", which the click handlers and
		// the success bundle repeat verbatim, so renaming it means changing every occurrence.
		bundle.putString("KEY_EMAIL_ID", emailId);
		resetPasswordDialog.setArguments(bundle);

		return resetPasswordDialog;
	}

	@Override
	public View createView() {
		resetPasswordView = (NXPArenaResetPasswordView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_reset_password_view, null);
		//프로텍트 or 재설정 뷰 구분
		int protectMode = getArguments().getInt(KEY_PROTECT_MODE, 0);
		// Only the title differs between the modes here; the request chosen on submit is decided
		// separately by the same argument.
		if (protectMode == 1) {
			resetPasswordView.setTitle(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_reactivation_required_title));
		} else {
			resetPasswordView.setTitle(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_reset_password_title));
		}

		resetPasswordView.setBackButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		resetPasswordView.setCloseButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onPressCloseButton();				
			}
		});

		resetPasswordView.setResetPasswordButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				//8자 미만은 리턴
				if (resetPasswordView.getPasswordLength() < 8) {
					resetPasswordView.setPasswordErrorMessage(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_need_pw_length_less_than_eight));
					return;
				}

				//8자 미만은 리턴
				if (resetPasswordView.getConfirmPasswordLength() < 8) {
					resetPasswordView.setConfirmPasswordErrorMessage(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_need_pw_length_less_than_eight));
					return;
				}

				//NULL 인경우 리턴
				Editable mEtPassword = resetPasswordView.getPasswordTextEditable();
				Editable mEtConfirmPassword = resetPasswordView.getConfirmPasswordTextEditable();
				if (mEtPassword == null || mEtConfirmPassword == null) {
					ToyLog.e("EditText is null.");
					return;
				}

				// Each field is copied into a char array and cleared at once, so from here on both
				// fields are empty, even if the mismatch check below fails.
				char[] password = NXCharUtil.getChars(mEtPassword);
				resetPasswordView.clearPasswordText();

				char[] confirmPassword = NXCharUtil.getChars(mEtConfirmPassword);
				resetPasswordView.clearConfirmPasswordText();

				//새 비밀번호와 비밀번호 확인이 일치하지 않으면 리턴
				if (!NXCharUtil.equals(password, confirmPassword)) {
					resetPasswordView.setConfirmPasswordErrorMessage(NXLocalizedString.getText(v.getContext(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_passwords_do_not_match));

					Arrays.fill(password, (char) 0);
					Arrays.fill(confirmPassword, (char) 0);

					return;
				}

				String verificationCode = resetPasswordView.getCodeText();
				String emailId = getArguments().getString("KEY_EMAIL_ID", "").trim();
				// getInt without a default returns 0 when the key is missing, which falls through
				// to the reset request.
				if( getArguments().getInt(KEY_PROTECT_MODE) == 1 ) {
					sendVerificationCodeForUnprotectNUser(verificationCode, emailId, password);
				} else {
					sendVerificationCode(verificationCode, emailId, password);
				}

				// Both arrays are wiped after the chosen send method has built and posted its
				// request.
				Arrays.fill(password, (char) 0);
				Arrays.fill(confirmPassword, (char) 0);
			}
		});

		resetPasswordView.setResendButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				String emailId = getArguments().getString("KEY_EMAIL_ID", "").trim();
				resendVerificationCode(emailId);
			}
		});

		resetPasswordView.setCancelButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		resetPasswordView.setResetPasswordButtonEnabled(false);

		return resetPasswordView;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a request's progress dialog is up, so no cancel result can be
		// reported while a reply is still pending.
		if (progressDialog.isShowing()) {
			return;
		}		

		// Cancel is reported as 90201 with an empty bundle before the base class handles the back
		// press.
		invokeResult(90201, "user cancel", new Bundle());

		super.onBackPressed();
	}

	/**
	 *  인증 결과를 처리할 리스너를 설정합니다.
	 * @param resultListener
	 */
	public void setResultListener(NPAuthListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * 다이얼로그 종료 처리합니다.
	 */
	private void onPressCloseButton() {
		// Close is likewise ignored during a request, and it reports 90203 instead of the cancel
		// code.
		if (isShowingProgressDialog()) {
			return;
		}

		invokeResult(90203, "user close", new Bundle());

		dismiss();
	}

	/**
	 * 인증코드 확인 요청합니다.
	 * @param verificationCode
	 * @param emailId
	 * @param password
	 */
	private void sendVerificationCode(String verificationCode, String emailId, char[] password) {
		// The progress dialog shown here is what makes back and close ignore input until
		// onComplete dismisses it.
		showProgressDialog();

		final String locale = NXToyCommonPreferenceController.getInstance().getLocale();

		final NXPVerifyArenaAccountForResetPasswordRequest verifyArenaAccountRequest = new NXPVerifyArenaAccountForResetPasswordRequest(verificationCode, emailId, password, locale);
		NXToyRequestPostman.getInstance().postRequest(verifyArenaAccountRequest, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				dismissProgressDialog();

				// The code and both password fields are cleared on every reply, success or error,
				// so after any failure the user has to type all three again.
				resetPasswordView.clearCode();

				resetPasswordView.clearPasswordText();
				resetPasswordView.clearConfirmPasswordText();

				int errorCode = result.errorCode;
				// Errors are routed in order: code errors go to the code field, password errors to
				// the confirm field, and any other non-success code to an alert; the dialog stays
				// open in all three cases.
				if (errorCode == NXToyErrorCode.ARENA_AUTH_WRONG_VERIFICATION_CODE.getCode() || errorCode == NXToyErrorCode.ARENA_AUTH_INVALID_VERIFICATION_CODE.getCode()) {
					resetPasswordView.setVerificationCodeErrorMessage(result.errorText);
					return;
				}

				if (errorCode == NXToyErrorCode.ARENA_AUTH_WRONG_PASSWORD.getCode() || errorCode == NXToyErrorCode.ARENA_AUTH_PASSWORD_CURRENTLY_IN_USE.getCode()) {
					resetPasswordView.setConfirmPasswordErrorMessage(result.errorText);
					return;
				}

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					NXPArenaUtil.showErrorAlert(getActivity(), result.errorText, result.errorCode);
					return;
				}

				// The success bundle carries only the email; the result code and text come
				// straight from the server reply.
				Bundle bundle = new Bundle();
				bundle.putString("KEY_EMAIL_ID", emailId);

				invokeResult(result.errorCode, result.errorText, bundle);
				//성공 결과 리턴 후 다이얼로그 종료
				dismiss();
			}
		});
	}

	/**
	 * 인증코드 확인 요청합니다.
	 * @param verificationCode
	 * @param emailId
	 * @param password
	 */
	private void sendVerificationCodeForUnprotectNUser(String verificationCode, String emailId, char[] password) {
		// Same flow as sendVerificationCode but with the unprotect request used in mode 1; the two
		// reply handlers mirror each other and should be changed together.
		showProgressDialog();

		final String locale = NXToyCommonPreferenceController.getInstance().getLocale();

		final NXPVerifyUnprotectNUserRequest unprotectRequest = new NXPVerifyUnprotectNUserRequest(verificationCode, emailId, password, locale);
		NXToyRequestPostman.getInstance().postRequest(unprotectRequest, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				dismissProgressDialog();

				resetPasswordView.clearCode();

				resetPasswordView.clearPasswordText();
				resetPasswordView.clearConfirmPasswordText();

				int errorCode = result.errorCode;
				if (errorCode == NXToyErrorCode.ARENA_AUTH_WRONG_VERIFICATION_CODE.getCode() || errorCode == NXToyErrorCode.ARENA_AUTH_INVALID_VERIFICATION_CODE.getCode()) {
					resetPasswordView.setVerificationCodeErrorMessage(result.errorText);
					return;
				}

				if (errorCode == NXToyErrorCode.ARENA_AUTH_WRONG_PASSWORD.getCode() || errorCode == NXToyErrorCode.ARENA_AUTH_PASSWORD_CURRENTLY_IN_USE.getCode()) {
					resetPasswordView.setConfirmPasswordErrorMessage(result.errorText);
					return;
				}

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					NXPArenaUtil.showErrorAlert(getActivity(), result.errorText, errorCode);
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putString("KEY_EMAIL_ID", emailId);

				invokeResult(result.errorCode, result.errorText, bundle);
				//성공 결과 리턴 후 다이얼로그 종료
				dismiss();
			}
		});
	}

	/**
	 * 이메일로 인증코드를 보내도록 요청합니다.
	 * @param emailId
	 */
	private void resendVerificationCode(String emailId) {
		// Resending reuses the request that the send-code dialog posts, with the email argument
		// passed in as-is.
		showProgressDialog();

		final NXPSendVerificationCodeForArenaAccountResetPasswordRequest request = new NXPSendVerificationCodeForArenaAccountResetPasswordRequest(emailId,
				NXToyCommonPreferenceController.getInstance().getLocale());
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				dismissProgressDialog();

				String message = "";
				// A failure shows the server's text and a success shows the localized
				// confirmation; both go through showErrorAlert together with the result code.
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					message = result.errorText;
				} else {
					message = NXLocalizedString.getText(getActivity(),  NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_send_verification_code_success);
				}

				// The code field is cleared whatever the outcome, since a previously typed code is
				// not kept after a resend.
				resetPasswordView.clearCode();

				NXPArenaUtil.showErrorAlert(getActivity(), message, result.errorCode);
			}
		});
	}

	/**
	 * 리스너를 통해 다이얼로그 결과를 전달합니다.
	 * @param resultCode
	 * @param resultDescription
	 * @param resultData
	 */
	private void invokeResult(int resultCode, String resultDescription, Bundle resultData) {
		// With no listener set the result is dropped, and clearing it makes delivery one-shot:
		// after a success, for example, a later back or close reports nothing more.
		if (resultListener != null) {
			resultListener.onResult(resultCode, resultDescription, resultData);
			resultListener = null;
		}
	}
}
