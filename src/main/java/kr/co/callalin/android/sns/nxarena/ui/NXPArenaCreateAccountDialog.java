/*
 * Runs the account-creation step of an arena sign-in. The view built in createView collects an
 * email ID and a password, onSignUp posts the sign-up request, and on success
 * showVerificationCodeView opens a verification dialog whose outcome is forwarded to the caller's
 * NPAuthListener. The listener hears at most one result, because invokeResult clears it after the
 * first call. While a progress dialog is showing, the close and back handlers do nothing, so the
 * user cannot leave mid-request.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSignUpArenaAccountRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaCreateAccountView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPArenaCreateAccountDialog extends NPDialogBase {
	public static final String TAG = "NXPArenaCreateAccountDialog";

	private NXPArenaCreateAccountView createAccountView;
	private NPAuthListener resultListener;
	
	/**
	 * Delivers a result only once: the listener is nulled after the call, so any later call is
	 * silently dropped.
	 */
	private void invokeResult(int errorCode, String errorMessage, Bundle data) {
		if(resultListener != null) {
			resultListener.onResult(errorCode, errorMessage, data);
			resultListener = null;
		}
	}
	
	/**
	 * Passes the activity's default dialog theme through the fragment arguments under the
	 * "android:theme" key; the result listener has to be set separately.
	 */
	public static NXPArenaCreateAccountDialog newInstance(Activity activity) {
		NXPArenaCreateAccountDialog dialog = new NXPArenaCreateAccountDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		dialog.setArguments(args);

		return dialog;
	}
	
	private void onPressCloseButton() {
		// While the progress dialog is up this does nothing. Otherwise it reports 90203 with "user
		// close" before dismissing, so the listener is told before the view is cleared.
		if(isShowingProgressDialog() == false) {
			invokeResult(90203, "user close", new Bundle());
			dismiss();
		}	
	}
	
	private void onSignUp(final String id, final byte[] password) {
		showProgressDialog();
		
		NXPSignUpArenaAccountRequest signUpArenaAccountRequest = new NXPSignUpArenaAccountRequest(
				id,
				password,
				NXToyCommonPreferenceController.getInstance().getLocale());
		
		NXToyRequestPostman.getInstance().postRequest(signUpArenaAccountRequest, new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult result) {
				dismissProgressDialog();
				// The password field is emptied after every response, so after an ID or password
				// error the user must type it again. The password bytes given to this method are
				// the ones passed on to verification.
				createAccountView.clearPasswordText();
				
				int errorCode = result.errorCode;
				
				// The four ID-related codes go under the ID field and a wrong-password code under
				// the password field. Any other failure shows an alert, and only success moves on
				// to verification.
				if (errorCode == NXToyErrorCode.ARENA_AUTH_INVALID_ID_FORMAT.getCode()
						|| errorCode == NXToyErrorCode.ARENA_AUTH_NOT_AVAILABLE_ID.getCode()
						|| errorCode == NXToyErrorCode.ARENA_AUTH_ALREADY_EXIST_ID.getCode()
						|| errorCode == NXToyErrorCode.ARENA_AUTH_ALREADY_EXIST_ID_IN_OTHER_MEMBERSHIP.getCode()
						) {
					createAccountView.setIdErrorMessage(result.errorText);
				} else if (errorCode == NXToyErrorCode.ARENA_AUTH_WRONG_PASSWORD.getCode()) {
					createAccountView.setPasswordInputErrorMessage(result.errorText);
				} else if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					NXPArenaUtil.showErrorAlert(getActivity(), result.errorText);
				} else {
					showVerificationCodeView(id, password);
				}
			}
		});
	}
	
	
	private void showVerificationCodeView(final String id, final byte[] password) {
		// This progress dialog stays up until the verification dialog reports back, so back and
		// close on this dialog are ignored meanwhile.
		showProgressDialog();
		
		final NXPArenaVerificationCodeDialog verificationCodeDialog = 
				NXPArenaVerificationCodeDialog.newInstance(getActivity(), id, password);
		
		verificationCodeDialog.setResultListener(new NPAuthListener() {
			
			@Override
			public void onResult(int errorCode, String errorMessage, Bundle data) {
				dismissProgressDialog();

				// 90204 is the code sent with "user cancel" and 90203 the one sent with "user
				// close". A cancel leaves the user on this form; a close also closes this dialog
				// with its own 90203 result.
				if (errorCode == 90204) {
					//do nothing
				} else if(errorCode == 90203) {
					// This works only because the progress dialog was dismissed just above;
					// otherwise onPressCloseButton would return without acting.
					onPressCloseButton();
				} else if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					NXPArenaUtil.showErrorAlert(getActivity(), errorMessage);
				} else {
					// The success is delivered first. onBackPressed then calls invokeResult with
					// 90204, but the listener is already null, so the caller sees only the
					// success.
					invokeResult(errorCode, errorMessage, data);
					onBackPressed();
				}
			}
		});
		
		verificationCodeDialog.showDialog(getActivity(), "NXPArenaVerificationCodeDialog");
	}

	@Override
	public View createView() {
		
		createAccountView = (NXPArenaCreateAccountView)
				View.inflate(applicationContext, R.layout.nxp_nexon_arena_create_account_view, null);
		
		createAccountView.setBackButtonListener(new NXClickListener() {
			
			@Override
			public void onSwallowClick(View view) {
				onBackPressed();
			}
		});
		
		createAccountView.setCloseButtonListener(new NXClickListener() {
			
			@Override
			public void onSwallowClick(View view) {
				onPressCloseButton();
			}
		});
		
		String localCode = NXToyCommonPreferenceController.getInstance().getLocale();
		
		ArrayList<NXPArenaUtil.NXClickableSpan> clickableSpanList = new ArrayList<>();
		// Each span pairs a localized link text with a click action. makeSpannable combines them
		// with the description text, and the two links open the terms-of-use and privacy-policy
		// pages.
		clickableSpanList.add(new NXPArenaUtil.NXClickableSpan(
				NXLocalizedString.getText(getActivity(), localCode, R.string.npres_auth_arena_terms_of_use_link), new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				NXPArenaUtil.showWeb(getActivity(), NXPArenaUtil.getTermURL());
			}
		}));
		
		clickableSpanList.add(new NXPArenaUtil.NXClickableSpan(
				NXLocalizedString.getText(getActivity(), localCode, R.string.npres_auth_arena_privacy_policy_link), new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				NXPArenaUtil.showWeb(getActivity(), NXPArenaUtil.getPolicyURL());
			}
		}));
		
		Spannable spannable = NXPArenaUtil.makeSpannable(NXLocalizedString.getText(getActivity(), localCode, R.string.npres_auth_arena_login_description), clickableSpanList);
		
		createAccountView.setAgreementMessageSpannable(spannable);
		
		createAccountView.setCreateButtonListener(new NXClickListener() {
			
			@Override
			protected void onSwallowClick(View view) {
				// These checks run before any request. The ID must pass isValidEmail and the
				// password needs at least 8 characters, so a 7-character password shows the
				// need-password message and sends nothing. The check uses the ID as typed, while
				// the request gets the trimmed ID.
				if (NXStringUtil.isValidEmail(createAccountView.getIdText()) == false) {
					createAccountView.setIdErrorMessage(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_need_id));
				} else if (createAccountView.getPasswordLength() < 8) {
					createAccountView.setPasswordInputErrorMessage(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_need_pw));
				} else {
					onSignUp(createAccountView.getIdText().trim(), createAccountView.getPasswordTextToBytes());
				}
			}
		});
		
		// The create button starts disabled.
		createAccountView.setCreateAccountButtonEnabled(false);

		return createAccountView;
	}

    @Override
    public void dismiss() {
    	// Clears the typed ID and password before the view reference is dropped. The null check
    	// makes a second dismiss skip this and only call the base class.
    	if(createAccountView != null) {
        	createAccountView.setIdText("");
        	createAccountView.clearPasswordText();
        	createAccountView = null;
    	}
    	super.dismiss();
    }

	@Override
	public void onBackPressed() {
		// Like the close button, this does nothing while a progress dialog is showing. Otherwise
		// it reports 90204 "user cancel" and then lets the base class handle the back press.
		if(isShowingProgressDialog() == false) {
			invokeResult(90204, "user cancel", new Bundle());
			super.onBackPressed();
		}
	}

	public void setResultListener(NPAuthListener resultListener) {
		this.resultListener = resultListener;
	}
	
}
