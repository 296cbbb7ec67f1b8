/*
 * Runs the first step of password recovery: it takes an email, checks its format locally, asks the
 * server to email a verification code, and on success opens the reset dialog in mode 0 with the
 * trimmed email. It then relays the reset dialog's result: success is forwarded to this dialog's
 * own listener and this dialog closes itself, a close from the reset dialog closes this one too,
 * and other codes leave it open for another try. As in the reset dialog, the listener fires at
 * most once.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendVerificationCodeForArenaAccountResetPasswordRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaSendCodeView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 *  이메일 입력을 통하여 비밀번호 재설정 다이얼로그 콜하는 다이얼로그 입니다.
 */
public class NXPArenaSendCodeDialog extends NPDialogBase {
	public static final String TAG = "NXPArenaSendCodeDialog";
	private NXPArenaSendCodeView sendCodeView;
	private NPAuthListener resultListener;

	/**
	 * 인증코드 발송 다이얼로그 객체를 생성합니다.
	 * @param activity 
	 * @return
	 */
	public static NXPArenaSendCodeDialog newInstance(Activity activity) {
		NXPArenaSendCodeDialog sendCodeDialog = new NXPArenaSendCodeDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		sendCodeDialog.setArguments(bundle);
		return sendCodeDialog;
	}

	@Override
	public View createView() {
		sendCodeView = (NXPArenaSendCodeView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_send_code_view, null);

		sendCodeView.setBackButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		sendCodeView.setCloseButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onPressCloseButton();
			}
		});

		sendCodeView.setSendCodeButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				// The format check runs on the raw text, while the request gets the trimmed value.
				if (!NXStringUtil.isValidEmail(sendCodeView.getIdText())) {
					sendCodeView.setIdErrorMessage(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_need_id));
					return;	
				}
				sendVerificationCode(sendCodeView.getIdText().trim());
			}
		});

		sendCodeView.setSendVerificationCodeButtonEnabled(false);

		sendCodeView.setCancelButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		return sendCodeView;
	}

	@Override
	public void onBackPressed() {
		if (progressDialog.isShowing()) {
			return;
		}

		// Back here reports 90204, a different cancel code from the one the reset dialog uses.
		invokeResult(90204, "user cancel", new Bundle());

		super.onBackPressed();
	}

	/**
	 * 다이얼로그 결과 처리할 리스너를 설정합니다.
	 * @param resultListener
	 */
	public void setResultListener(NPAuthListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * 다이얼로그 종료 처리합니다.
	 */
	private void onPressCloseButton() {
		if (isShowingProgressDialog()) {
			return;
		}
		invokeResult(90203, "user close", new Bundle());
		dismiss();
	}

	/**
	 * 인증코드 발송 요청합니다.
	 * @param emailId
	 */
	private void sendVerificationCode(final String emailId) {
		showProgressDialog();
		final NXPSendVerificationCodeForArenaAccountResetPasswordRequest request = new NXPSendVerificationCodeForArenaAccountResetPasswordRequest(emailId,
				NXToyCommonPreferenceController.getInstance().getLocale());
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				dismissProgressDialog();

				int errorCode = result.errorCode;
				// Server-side ID errors are shown inline on the email field; any other failure
				// becomes an alert and the dialog stays open.
				if (errorCode == NXToyErrorCode.ARENA_AUTH_INVALID_ID_FORMAT.getCode() || errorCode == NXToyErrorCode.ARENA_AUTH_NOT_AVAILABLE_ID.getCode()) {
					sendCodeView.setIdErrorMessage(result.errorText);
					return;
				}

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					NXPArenaUtil.showErrorAlert(getActivity(), result.errorText, errorCode);
					return;
				}

				showResetPasswordView(emailId);
			}
		});		
	}

	/**
	 * 비밀번호 재설정 다이얼로그를 호출합니다.
	 * @param emailId
	 */
	private void showResetPasswordView(final String emailId) {
		// The progress dialog stays up while the reset dialog is open, so back and close on this
		// dialog are ignored until the reset dialog reports a result and onResult dismisses it.
		showProgressDialog();

		NXPArenaResetPasswordDialog dialog = NXPArenaResetPasswordDialog.newInstance(getActivity(), 0, emailId);
		dialog.setResultListener(new NPAuthListener() {
			@Override
			public void onResult(int code, String message, Bundle data) {
				dismissProgressDialog();

				if (code == 90204) {
					return;
				}

				// A close in the reset dialog (90203) runs this dialog's close path, which reports
				// 90203 upward and dismisses it; it runs after the progress dialog has been
				// dismissed above.
				if (code == 90203) {
					NXPArenaSendCodeDialog.this.onPressCloseButton();
					return;
				}

				// Any code other than the ones handled above and success returns here and leaves
				// this dialog open, so the user can request a new code.
				if (code != NXToyErrorCode.SUCCESS.getCode()) {
					return;
				}
				// Success is forwarded first; since invokeResult then clears the listener, the
				// onBackPressed call that follows closes the dialog without also reporting 90204.
				invokeResult(code, message, data);

				NXPArenaSendCodeDialog.this.onBackPressed();
			}
		});

		dialog.showDialog(getActivity(), NXPArenaResetPasswordDialog.TAG);
	}

	/**
	 * 다이얼로그 결과를 리스너를 통해 전달합니다.
	 * @param resultCode
	 * @param reulstDescription
	 * @param resultData
	 */
	private void invokeResult(int resultCode, String reulstDescription, Bundle resultData) {
		// Clearing the listener after the first call keeps later back or close presses from
		// sending a second result.
		if (resultListener != null) {
			resultListener.onResult(resultCode, reulstDescription, resultData);
			resultListener = null;
		}
	}

}
