/*
 * Shows a login form whose ID field is prefilled from a private preferences file, hashes the typed
 * password with SHA-512 and posts a sign-in request built from the device UUIDs and a session
 * passed in as JSON. The request's error code picks the next step: success or account-resolution
 * codes report a bundle with the result and session to the listener and close the dialog, ID and
 * password errors show inline, and other codes open follow-up dialogs or an error alert. Each
 * child dialog opener shows the progress dialog and the child's result callback hides it.
 * invokeResult clears the listener after one call, so a result is reported at most once.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendEmailForUnprotectNUserRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaLoginView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPArenaLoginDialog extends NPDialogBase {
	public static final String TAG = "NXPArenaLoginDialog";

	/**
	 * Arguments key for the session JSON that getSession parses.
	 */
	private static final String KEY_EXTRA_DATA = "extraData";
	private static final String ARENA_SHARED_PREFERENCE_NAME = "nxarenainfo";
	/**
	 * Holds the last ID whose sign-in returned error code 0; read back in createView to prefill
	 * the form.
	 */
	private static final String ARENA_ACCOUNT_ID_SHARED_KEY = "nxarenaid";

	private NXPArenaLoginView loginView;

	/**
	 * The extra is the session as JSON; call setResultListener before showing, or results are
	 * dropped.
	 */
	public static NXPArenaLoginDialog newInstance(Activity activity, String extra) {
		NXPArenaLoginDialog dialog = new NXPArenaLoginDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", NXPArenaLoginDialog.getToyDefaultTheme(activity));
		bundle.putString(KEY_EXTRA_DATA, extra);
		dialog.setArguments(bundle);

		return dialog;
	}

	@Override
	public View createView() {
		loginView = (NXPArenaLoginView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_login_view, null);

		SharedPreferences sharedPreferences = getArenaSharedPreference();
		// A null preferences object (no application context) falls back to an empty ID.
		String login_id = sharedPreferences == null ? "" : sharedPreferences.getString(ARENA_ACCOUNT_ID_SHARED_KEY, "");
		loginView.setIdText(login_id);

		loginView.setLoginButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				// Without a network the click only shows a toast, and the password field keeps its
				// text.
				if (!NXDeviceUtil.isAvailableNetwork(applicationContext)) {
					NXToastUtil.show(applicationContext, getLocalizedString(R.string.npres_check_network), Toast.LENGTH_SHORT);
					return;
				}

				String id = loginView.getIdText().trim();
				Editable editPwd = loginView.getPasswordTextEditable();
				if (editPwd == null) {
					ToyLog.e("EditText is null.");
					return;
				}

				// The field is cleared as soon as its chars are copied; the plain bytes are
				// overwritten with zeros once hashed, so onLogin and any retry only receive the
				// digest string.
				char[] pwd = NXCharUtil.getChars(editPwd);
				loginView.clearPasswordText();

				byte[] pwdBytes = NXByteUtil.charArrayToBytes(pwd);
				String hashedPwd = NXCrypto.sha512(pwdBytes);
				Arrays.fill(pwdBytes, (byte) 0);

				onLogin(id, hashedPwd);
			}
		});
		loginView.setCreateAccountButtonListener(new NXClickListener() {
			@Override
			public void onSwallowClick(View v) {
				showSignUpView();
			}
		});
		loginView.setForgotPasswordButtonListener(new NXClickListener() {
			@Override
			public void onSwallowClick(View v) {
				showForgotPasswordView();
			}
		});
		loginView.setCloseButtonListener(new NXClickListener() {
			@Override
			public void onSwallowClick(View v) {
				onBackPressed();
			}
		});
		loginView.setBackButtonListener(new NXClickListener() {
			@Override
			public void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		// The button starts disabled, and nothing in this class enables it.
		loginView.setLoginButtonEnabled(false);

		return loginView;
	}

	@Override
	public void onBackPressed() {
		// Ignored while a request or child dialog holds the progress dialog, so no cancel is
		// reported mid-flow.
		if (isShowingProgressDialog())
			return;

		Bundle result = new Bundle();
		// Reports code 90201 with text "user cancel", wrapped as JSON under the same "toyresult"
		// key the login paths use.
		NXToyResult toyResult = new NXToyResult(90201, "user cancel", "user cancel");
		result.putString("toyresult", NXJsonUtil.toJsonString(toyResult));
		invokeResult(toyResult.errorCode, toyResult.errorText, result);

		super.onBackPressed();
	}

	@Override
	public void dismiss() {
		// Empties both fields before dropping the view reference; the null check lets dismiss run
		// more than once.
		if (loginView != null) {
			loginView.setIdText("");
			loginView.clearPasswordText();
			loginView = null;
		}

		super.dismiss();
	}

	//-------------------------------------------------------------------------------------------------
	// 내부 로직
	//-------------------------------------------------------------------------------------------------
	private NPAuthListener resultListener;

	public void setResultListener(NPAuthListener l) {
		resultListener = l;
	}

	private NXToySession getSession() {
		// Arguments come from newInstance; an extra that fails NXStringUtil.isNotNull yields a
		// fresh, empty NXToySession.
		String json = getArguments().getString(KEY_EXTRA_DATA, "");
		if (NXStringUtil.isNotNull(json))
			return NXJsonUtil.fromObject(json, NXToySession.class);
		return new NXToySession();
	}

	private void onLogin(final String id, final String pwd) {
		NXToyCommonPreferenceController con = NXToyCommonPreferenceController.getInstance();
		String uuid = con.getUUID();
		String uuid2 = con.getUUID2();

		final Activity activity = getActivity();
		// Either UUID missing stops here with a toast, before the progress dialog is shown.
		if (NXStringUtil.isNull(uuid) || NXStringUtil.isNull(uuid2)) {
			NXPArenaUtil.showToastMessage(activity, "UUID is null");
			return;
		}

		final NXToySession session = getSession();

		// Stays "0" unless the passed session is a guest login, in which case its npsn is sent,
		// e.g. guest npsn 12345 gives "12345".
		String loginId = "0";
		if (session.getType() == NXToyLoginType.LoginTypeGuest.getValue()) {
			loginId = String.valueOf(session.getNpsn());
		}

		// Hidden again as the first step of onComplete, whatever the result.
		showProgressDialog();

		// pwd is the SHA-512 digest from the click handler, not the typed password.
		NXToySignInRequest request = new NXToySignInRequest(
				loginId,
				id,
				pwd.toCharArray(),
				uuid,
				uuid2,
				NXToyLoginType.LoginTypeNXArena.getValue(),
				new NXToySignInRequestOptionalBody(applicationContext, id, null, null));

		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				dismissProgressDialog();

				final Activity activity = getActivity();
				// The cast relies on NXToySignInRequest completing with an NXToyLoginResult.
				NXToyLoginResult loginResult = (NXToyLoginResult) result;

				// The session fields and the saved ID change only for code 0; every other code,
				// including USING_NPSN_USER, reports the session as it was passed in.
				if (result.errorCode == 0) {
					NXToyLoginResult.ResultSet resultSet = loginResult.result;

					session.setNpsn(resultSet.npSN);
					session.setNPToken(resultSet.npToken);
					session.setUMKey(resultSet.umKey);
					session.setType(NXToyLoginType.LoginTypeNXArena.getValue());
					session.setAccountId(id);

					// The email field is set only when the ID has email form; otherwise only the
					// account ID changes.
					if (NXStringUtil.isValidEmail(id)) {
						session.setEmailId(id);
					}

					SharedPreferences sharedPreferences = getArenaSharedPreference();
					if (sharedPreferences != null) {
						sharedPreferences.edit().putString(ARENA_ACCOUNT_ID_SHARED_KEY, id).apply();
					}
				}

				NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);
				switch (errorCode) {
					case USING_NPSN_USER:
					case SUCCESS: {
						Bundle result_bundle = new Bundle();
						result_bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
						result_bundle.putString("toysession", NXJsonUtil.toJsonString(session));
						invokeResult(result.errorCode, result.errorText, result_bundle);
						NXPArenaLoginDialog.this.dismiss();
						break;
					}

					case WITHDRAWAL_PROCESSING_BY_THE_USER:
					case USING_NPSN_USER_NEED_RESOLVE:
					case ARENA_AUTH_NEED_ARENA_VERIFICATION: {
						// This dialog stays open; a successful verification calls onLogin again
						// with the same ID and digest.
						if (errorCode == NXToyErrorCode.ARENA_AUTH_NEED_ARENA_VERIFICATION) {
							showVerificationCodeView(id, pwd);
							break;
						}

						// For the withdrawal and resolve codes the ID and digest are attached as
						// pending auth info, so the listener receives what it needs to repeat the
						// sign-in.
						NXPProviderAuthenticationInfo authInfo = new NXPProviderAuthenticationInfo(
								NXToyLoginType.LoginTypeNXArena.getValue(), id, pwd.toCharArray(), id);

						session.setPendingAuthInfo(authInfo);

						Bundle result_bundle = new Bundle();
						result_bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
						result_bundle.putString("toysession", NXJsonUtil.toJsonString(session));
						invokeResult(result.errorCode, result.errorText, result_bundle);
						NXPArenaLoginDialog.this.dismiss();
						break;
					}

					// Inline errors keep the dialog open for another try; the password field was
					// already cleared on click.
					case ARENA_AUTH_INVALID_ID_FORMAT:
					case ARENA_AUTH_NOT_AVAILABLE_ID: {
						loginView.setIdErrorMessage(result.errorText);
						break;
					}

					case ARENA_AUTH_WRONG_PASSWORD: {
						loginView.setPasswordErrorMessage(result.errorText);
						break;
					}

					case ARENA_AUTH_PASSWORD_RESET_REQUIRED: {

						// The cancel button does nothing, leaving the login form open; the
						// positive button opens the change-password dialog for this ID.
						NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
						builder.setMessage(getLocalizedString(R.string.npres_auth_arena_password_reset_required_description))
								.setTitle(getLocalizedString(R.string.npres_auth_arena_password_reset_required_title))
								.setNegativeButton(getLocalizedString(R.string.npres_auth_arena_password_reset_required_cancel), new NXClickListener() {
									@Override
									protected void onSwallowClick(View v) {

									}
								})
								.setPositiveButton(getLocalizedString(R.string.npres_auth_arena_password_reset_required_reset_password), new NXClickListener() {
									@Override
									public void onSwallowClick(View v) {
										showResetPasswordViewForSModeUser(id);
									}
								})
								.create().show();

						break;
					}
					case ARENA_AUTH_REACTIVATION_REQUIRED: {

						// Confirming posts the email request; the reset dialog opens only if that
						// request returns code 0.
						NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
						builder.setMessage(getLocalizedString(R.string.npres_auth_arena_reactivation_required))
								.setTitle(getLocalizedString(R.string.npres_auth_arena_reactivation_required_title))
								.setNegativeButton(getLocalizedString(R.string.npres_auth_arena_reactivation_required_cancel), new NXClickListener() {
									@Override
									protected void onSwallowClick(View v) {

									}
								})
								.setPositiveButton(getLocalizedString(R.string.npres_auth_arena_reactivation_required_reactivate), new NXClickListener() {
									@Override
									public void onSwallowClick(View v) {
										sendVerificationCodeForUnprotectNModeUser(id);
									}
								}).create().show();

						break;
					}

					default: {
						// Any code not handled above shows a generic alert and keeps the form
						// open.
						NXPArenaUtil.showErrorAlert(activity, result.errorText, result.errorCode);
						break;
					}
				}
			}
		});
	}

	private String getLocalizedString(int resId) {
		// Uses the locale stored in the common preferences rather than the system locale.
		return NXLocalizedString.getText(applicationContext, NXToyCommonPreferenceController.getInstance().getLocale(), resId);
	}

	private void showSignUpView() {
		Activity activity = getActivity();
		// Opens a web page; no progress dialog and no result reported.
		NXPArenaUtil.showWeb(activity, NXPArenaUtil.getSignUpURL());
	}

	private void showForgotPasswordView() {
		// Stays visible until the child dialog reports back through the listener below.
		showProgressDialog();

		final Activity activity = getActivity();
		final NXPArenaSendCodeDialog dialog = NXPArenaSendCodeDialog.newInstance(activity);
		dialog.setResultListener(new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorText, Bundle data) {
				// Must run before onBackPressed, whose isShowingProgressDialog check would
				// otherwise return without reporting.
				dismissProgressDialog();

				// A child result of 90203 closes this dialog too, reporting the 90201 cancel
				// through onBackPressed.
				if (errorCode == 90203) {
					NXPArenaLoginDialog.this.onBackPressed();
					return;
				}

				if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					if (data == null) {
						return;
					}

					// On success the child may pass an email under "KEY_EMAIL_ID"; it replaces the
					// ID text, and a missing key clears it.
					String email = data.getString("KEY_EMAIL_ID", "");
					loginView.setIdText(email);
				}
			}
		});
		dialog.showDialog(activity, "NXPArenaSendCodeDialog");
	}

	private void showVerificationCodeView(final String id, final String pwd) {
		showProgressDialog();

		final Activity activity = getActivity();
		final NXPArenaVerificationCodeDialog dialog = NXPArenaVerificationCodeDialog.newInstance(activity, id);
		dialog.setResultListener(new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorText, Bundle data) {
				dismissProgressDialog();

				if (errorCode == 90203) {
					NXPArenaLoginDialog.this.onBackPressed();
					return;
				}

				if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					onLogin(id, pwd);
				}
			}
		});
		dialog.showDialog(activity, "NXPArenaVerificationCodeDialog");
	}

	private void sendVerificationCodeForUnprotectNModeUser(final String email) {
		showProgressDialog();

		// The email is sent in the locale from the common preferences.
		String locale = NXToyCommonPreferenceController.getInstance().getLocale();

		NXPSendEmailForUnprotectNUserRequest request = new NXPSendEmailForUnprotectNUserRequest(email, locale);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				dismissProgressDialog();

				// A non-zero code shows an alert and keeps the login form; code 0 moves on to the
				// reset dialog.
				if (result.errorCode != 0) {
					NXPArenaUtil.showErrorAlert(NXPArenaLoginDialog.this.getActivity(), result.errorText, result.errorCode);
					return;
				}

				showResetPasswordViewForNModeUser(email);
			}
		});
	}

	private void showResetPasswordViewForNModeUser(final String email) {
		showProgressDialog();

		final Activity activity = getActivity();
		// Passes mode 1 and the email; NXPArenaChangePasswordDialog is given 2 instead.
		final NXPArenaResetPasswordDialog dialog = NXPArenaResetPasswordDialog.newInstance(activity, 1, email);
		dialog.setResultListener(new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorText, Bundle data) {
				dismissProgressDialog();

				// Any code other than 90203 only hides the progress dialog, leaving the login form
				// for a new attempt.
				if (errorCode == 90203) {
					NXPArenaLoginDialog.this.onBackPressed();
					return;
				}

			}
		});
		dialog.showDialog(activity, "NXPArenaResetPasswordDialog");
	}

	private void showResetPasswordViewForSModeUser(final String email) {
		showProgressDialog();

		final Activity activity = getActivity();
		final NXPArenaChangePasswordDialog dialog = NXPArenaChangePasswordDialog.newInstance(activity, 2, email);
		dialog.setResultListener(new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorText, Bundle data) {
				dismissProgressDialog();

				// As in the reset flow, only 90203 closes this dialog; other codes return to the
				// login form.
				if (errorCode == 90203) {
					NXPArenaLoginDialog.this.onBackPressed();
					return;
				}

			}
		});
		dialog.showDialog(activity, "NXPArenaChangePasswordDialog");
	}

	private void invokeResult(int errorCode, String errorText, Bundle data) {
		// One-shot: the listener is cleared after its call, so a later back press or success
		// cannot report a second result.
		if (resultListener != null) {
			resultListener.onResult(errorCode, errorText, data);
			resultListener = null;
		}
	}

	//-------------------------------------------------------------------------------------------------
	// SharedPreference
	//-------------------------------------------------------------------------------------------------
	private SharedPreferences getArenaSharedPreference() {
		// Null when no application context is available; callers check for null before reading or
		// writing.
		return applicationContext != null ? applicationContext.getSharedPreferences(ARENA_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE) : null;
	}
}
