/*
 * Shows a sign-in dialog built on NPDialogBase, with an NXPNexonLoginView as its content.
 * createView wires the ID and password fields, fills in the ID passed to newInstance, and enables
 * the login button only while both fields hold text. A login click copies the password into a char
 * array, clears the field, and passes both to signIn. signIn posts an
 * NXToyGetNexonSNByNXKLoginRequest behind a progress dialog. On success resultListener gets an
 * NXPProviderAuthenticationInfo and the dialog closes; back or close reports onFailure to the same
 * listener.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;

import kr.co.callalin.android.sns.nxcom.ui.view.NXPNexonLoginView;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPNXComSignInDialog extends NPDialogBase {

	public static final String TAG = "NXPNXComSignInDialog";
	/**
	 * Argument key under which newInstance stores the ID that createView later writes into the ID
	 * field.
	 */
	public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";
	public static final String KEY_TOY_RESULT = "toyresult";

	private NXPNexonLoginView nexonLoginView;
	private String localeCode;

	/**
	 * Handles the find-ID and find-password links; while null, those links do nothing.
	 */
	private NPNXComLoginDialog.NPNexonComDialogEvent eventHandler;
	/**
	 * Gets the sign-in outcome: onSuccess after a successful request, onFailure when the user
	 * backs out or closes.
	 */
	private NXPProviderAuthenticationListener resultListener;

	/**
	 * Packs the theme from getToyDefaultTheme and the ID to fill in into the arguments Bundle,
	 * which createView reads once the view is built.
	 */
	public static NXPNXComSignInDialog newInstance(Activity activity, String nexonId) {
		NXPNXComSignInDialog dialog = new NXPNXComSignInDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
		args.putString(KEY_NEXON_ACCOUNT_ID, nexonId);

		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View createView() {
		// Inflated with the application context and no parent; the layout root must be an
		// NXPNexonLoginView or the cast throws.
		nexonLoginView = (NXPNexonLoginView) View.inflate(applicationContext, R.layout.nxp_nexon_login_view, null);

		// This locale picks the language of every hint, label, toast and error text looked up
		// below.
		localeCode = NXToyCommonPreferenceController.getInstance().getLocale();

		nexonLoginView.setIdEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_id_hint));
		nexonLoginView.setIdTextChangeListener(new NXInputEditView.NPTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button is enabled only when both fields are non-empty: typing "a" here while
				// the password is empty leaves it disabled.
				if (s.length() == 0) {
					nexonLoginView.setLoginButtonEnabled(false);
				} else {
					boolean isPasswordEmpty = nexonLoginView.getPasswordText().isEmpty();
					nexonLoginView.setLoginButtonEnabled(!isPasswordEmpty);
				}
			}
		});

		nexonLoginView.setPasswordEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_pw_hint));
		nexonLoginView.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any password edit clears the last error, because setErrorMessage shows every
				// error under the password field.
				nexonLoginView.setErrorMessage("");
				if (s.length() == 0) {
					nexonLoginView.setLoginButtonEnabled(false);
				} else {
					boolean isIDEmpty = nexonLoginView.getIdText().isEmpty();
					nexonLoginView.setLoginButtonEnabled(!isIDEmpty);
				}
			}
		});

		// A missing argument yields an empty string, and a blank ID is not written, so the field
		// keeps its hint.
		String nexonId = getArguments().getString(KEY_NEXON_ACCOUNT_ID, "");
		if (NXStringUtil.isNotBlank(nexonId)) {
			nexonLoginView.setIdText(nexonId);
		}

		nexonLoginView.setLoginButton(
				NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_login),
				new NXClickListener() {
					@Override
					protected void onSwallowClick(View v) {

						// With no network the click only shows a toast, and the typed password
						// stays in the field.
						if (NXDeviceUtil.isAvailableNetwork(applicationContext) == false) {
							NXToastUtil.show(
									applicationContext,
									NXLocalizedString.getText(applicationContext, localeCode, R.string.npres_check_network),
									Toast.LENGTH_SHORT);
							return;
						}

						String nexonID = nexonLoginView.getIdText().trim();

						Editable pwEditable = nexonLoginView.getPasswordTextEditable();
						if (pwEditable == null) {
							ToyLog.e("EditText is null.");
							return;
						}

						// The password is copied into a char array rather than a String, so signIn
						// can zero-fill it once it is no longer needed.
						char[] pwCharArray = NXCharUtil.getChars(pwEditable);

						nexonLoginView.clearPasswordText();
						nexonLoginView.setErrorMessage("");

						signIn(nexonID, pwCharArray);
					}
				});

		// Sign-up is hidden in this dialog, and its listener in the view is never set here.
		nexonLoginView.setSignUpVisibility(View.GONE);

		// 아이디 찾기
		nexonLoginView.setSearchIdButton(
				NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchid_btn),
				new NXClickListener() {
					@Override
					public void onSwallowClick(View v) {
						if (eventHandler != null) {
							eventHandler.onSearchID(getActivity());
						}
					}
				});

		// 비밀번호 찾기
		nexonLoginView.setSearchPwButton(
				NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchpw_btn),
				new NXClickListener() {
					@Override
					public void onSwallowClick(View v) {
						if (eventHandler != null) {
							eventHandler.onSearchPassword(getActivity());
						}
					}
				});

		nexonLoginView.setOnCloseButtonClickListener(new NXClickListener() {
			@Override
			public void onSwallowClick(View v) {
				// The close button follows the same path as back, including the cancel report.
				onBackPressed();
			}
		});

		nexonLoginView.setLoginButtonEnabled(false);

		return nexonLoginView;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the progress dialog shows, so a pending sign-in cannot also report
		// a cancel.
		if (isShowingProgressDialog()) {
			return;
		}
		if (resultListener != null) {
			resultListener.onFailure(90201, "user cancel");
		}
		super.onBackPressed();
	}

	@Override
	public void dismiss() {

		// Both fields are emptied before release, and nexonLoginView is nulled so a second dismiss
		// skips this block.
		if (nexonLoginView != null) {
			nexonLoginView.setIdText("");
			nexonLoginView.clearPasswordText();
			nexonLoginView = null;
		}
		super.dismiss();
	}

	public void setResultListener(NXPProviderAuthenticationListener resultListener) {
		this.resultListener = resultListener;
	}

	public void setEventHandler(NPNXComLoginDialog.NPNexonComDialogEvent eventHandler) {
		this.eventHandler = eventHandler;
	}

	/**
	 * Checks the ID first, then the password, and shows the first missing one as an error;
	 * otherwise posts the request. The array is zero-filled on each exit that can hold characters.
	 */
	private void signIn(final String id, final char[] password) {
		if (NXStringUtil.isNullOrBlank(id)) {
			//아이디를 입력해 주세요.
			nexonLoginView.setErrorMessage(
					NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_id));

			if (NXCharUtil.isNotEmpty(password)) {
				Arrays.fill(password, '\0');
			}
			return;
		}

		if (NXCharUtil.isNullOrEmpty(password)) {
			//비밀번호를 입력해 주세요.
			nexonLoginView.setErrorMessage(
					NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_pw));

			return;
		}

		showProgressDialog();
		NXToyGetNexonSNByNXKLoginRequest request = new NXToyGetNexonSNByNXKLoginRequest(id, password);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener()
		{
			@Override
			public void onComplete(NXToyResult result)
			{
				dismissProgressDialog();
				// On a non-success code the server's errorText is shown and the array is wiped;
				// the dialog stays open for another try.
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode())
				{
					Arrays.fill(password, '\0');
					//로그인 실패. 계정정보를 다시 확인해 주세요.
					nexonLoginView.setErrorMessage(result.errorText);
					return;
				}

				if(resultListener != null){
					// onSuccess runs before the zero-fill below, so the array still holds the
					// password while the listener runs.
					NXPProviderAuthenticationInfo authenticationInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.getValue(), id, password);
					resultListener.onSuccess(authenticationInfo);
				}
				Arrays.fill(password, '\0');
				// dismiss also empties both fields, so a successful sign-in leaves no typed
				// credentials in the view.
				dismiss();
			}
		});
	}

}
