/*
 * Lays out a login form with ID and password fields, a login button, sign-up, find-ID and
 * find-password links, a close button and three third-party login buttons. It offers null-guarded
 * setters so a host can fill in texts and store handlers. initView sets up the fields, then
 * initClickableView points every clickable child at the single onSwallowClickListener, and
 * setMembershipList adds the third-party buttons to three slots. That listener dispatches by view
 * ID to whichever handler the host stored; any other view is dispatched by its numeric tag to
 * tpaClickListener. Handlers may be set or replaced at any time, because dispatch reads the fields
 * at click time.
 */
package kr.co.callalin.android.sns.nxcom.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPNexonLoginView extends NXPRelativeLayout {

	private TextView titleTextView;
	private View topContainer;
	private View midContainer;

	private NXInputEditView idInputView;
	private NXInputEditView passwordInputView;

	private Button loginButton;
	private View signUpLayout;
	private TextView signUpButtonTextView;
	private TextView searchIdButtonTextView;
	private TextView searchPwButtonTextView;

	private View bottomContainerLayout;
	private ImageButton closeButton;

	/**
	 * Host handlers, read only when a click arrives; each may stay null, and that click is then
	 * ignored.
	 */
	private View.OnClickListener closeButtonClickListener;
	private View.OnClickListener loginButtonClickListener;
	private View.OnClickListener signUpButtonClickListener;
	private View.OnClickListener searchIdButtonClickListener;
	private View.OnClickListener searchPwButtonClickListener;
	private NXPTAPButtonClickListener tpaClickListener;

	/**
	 * Gets the login type value stored as a third-party button's tag.
	 */
	public interface NXPTAPButtonClickListener {
		void onClick(int loginType);
	}

	public NXPNexonLoginView(Context context) {
		super(context);
	}

	public NXPNexonLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPNexonLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView() {
		titleTextView = (TextView) findViewById(R.id.title);
		topContainer = findViewById(R.id.topContainer);
		midContainer = findViewById(R.id.midContainer);

		idInputView = (NXInputEditView) findViewById(R.id.etIdInput);
		// Both fields force ASCII input, skip the fullscreen extract UI in landscape, and show a
		// Done action on the keyboard.
		idInputView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		idInputView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		idInputView.setFocus();

		passwordInputView = (NXInputEditView) findViewById(R.id.etPasswordInput);
		passwordInputView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		// setTransformationMethod on NXInputEditView masks the password characters.
		passwordInputView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInputView.setTransformationMethod();

		signUpLayout = findViewById(R.id.signup_layout);
		bottomContainerLayout = findViewById(R.id.bottomContainer);

		// Made invisible rather than gone, so it still takes its space in the layout.
		View backButton = findViewById(R.id.backBtn);
		if (backButton != null) {
			backButton.setVisibility(View.INVISIBLE);
		}

		initClickableView();
	}

	private void initClickableView() {

		// Each button gets the shared dispatcher only if the layout contains it. When it is
		// missing, the field stays null and the matching setter below does nothing.
		closeButton = (ImageButton) findViewById(R.id.closeBtn);
		if (closeButton != null) {
			closeButton.setOnClickListener(onSwallowClickListener);
		}

		loginButton = (Button) findViewById(R.id.nplogin_login_btn);
		if (loginButton != null) {
			loginButton.setOnClickListener(onSwallowClickListener);
		}

		signUpButtonTextView = (TextView) findViewById(R.id.nplogin_join_btn);
		if (signUpButtonTextView != null) {
			signUpButtonTextView.setOnClickListener(onSwallowClickListener);
		}

		searchIdButtonTextView = (TextView) findViewById(R.id.nplogin_searchid_btn);
		if (searchIdButtonTextView != null) {
			searchIdButtonTextView.setOnClickListener(onSwallowClickListener);
		}

		searchPwButtonTextView = (TextView) findViewById(R.id.nplogin_searchpw_btn);
		if (searchPwButtonTextView != null) {
			searchPwButtonTextView.setOnClickListener(onSwallowClickListener);
		}

		// Third-party buttons are added after the fixed ones; slot0 to slot2 are cast and used
		// without a null check.
		setMembershipList();
	}

	public void setOnCloseButtonClickListener(View.OnClickListener listener) {
		this.closeButtonClickListener = listener;
	}

	private void setTopContainerVisibility(int visibility) {
		if (topContainer != null) {
			topContainer.setVisibility(visibility);
		}
	}

	private void setMidContainerVisibility(int visibility) {
		if (midContainer != null) {
			midContainer.setVisibility(visibility);
		}
	}

	/**
	 * 타이틀 영역의 텍스트를 설정한다.
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}

	/**
	 * ID를 EditText 영역에 입력한다.
	 *
	 * @param text
	 */
	public void setIdText(String text) {
		if (idInputView != null) {
			idInputView.setText(text);
		}
	}

	/**
	 * ID EditText에서 현재 표시되는 텍스트를 반환한다.
	 *
	 * @return
	 */
	public String getIdText() {
		// Returns an empty string rather than null when the field is absent, which the dialog's
		// trim and isEmpty calls rely on.
		if (idInputView != null) {
			return idInputView.getText();
		}
		return "";
	}

	/**
	 * ID EditText에 에러메세지를 설정한다.
	 *
	 * @param message
	 */
	public void setIdErrorMessage(String message) {
		if (idInputView != null) {
			idInputView.setErrorMessage(message);
		}
	}

	/**
	 * ID EditText가 비어있을 때 보여지고 사용자에게 입력을 유도하는 텍스트를 설정한다.
	 *
	 * @param hint
	 */
	public void setIdEditHint(String hint) {
		if (idInputView != null) {
			idInputView.setHint(hint);
		}
	}

	/**
	 * ID EditText EditorActionListener
	 *
	 * @param listener
	 */
	public void setIdEditorActionListener(TextView.OnEditorActionListener listener) {

		if (idInputView != null) {
			idInputView.setEditorActionListener(listener);
		}
	}

	/**
	 * 패스워드 EditText EditorActionListener
	 *
	 * @param listener
	 */
	public void setPasswordEditorActionListener(TextView.OnEditorActionListener listener) {
		if (passwordInputView != null) {
			passwordInputView.setEditorActionListener(listener);
		}
	}

	/**
	 * 입력된 패스워드 정보를 {@link android.text.Editable} 객체에 접근할 수 있도록 반환한다.
	 *
	 * @return
	 */
	public Editable getPasswordEditable() {
		if (passwordInputView != null) {
			return passwordInputView.getEditable();
		}

		return null;
	}

	public String getPasswordText() {
		if (passwordInputView != null) {
			return passwordInputView.getText();
		}

		return "";
	}

	/**
	 * Returns null when the field is absent; the dialog checks for this before copying the
	 * password.
	 */
	public Editable getPasswordTextEditable() {
		if (passwordInputView != null) {
			return passwordInputView.getTextEditable();
		}

		return null;
	}

	public void clearPasswordText() {
		if (passwordInputView != null) {
			passwordInputView.clearText();
		}
	}

	/**
	 * Password EditText에 에러메세지를 설정한다.
	 *
	 * @param message
	 */
	public void setErrorMessage(String message) {
		// The error text is always shown on the password field, whatever it concerns; the dialog
		// also uses it for a missing ID and server errors.
		if (passwordInputView != null) {
			passwordInputView.setErrorMessage(message);
		}
	}

	/**
	 * Password EditText가 비어있을 때 사용자에게 입력을 유도하는 텍스트를 설정한다.
	 *
	 * @param hint
	 */
	public void setPasswordEditHint(String hint) {
		if (passwordInputView != null) {
			passwordInputView.setHint(hint);
		}
	}

	/**
	 * ID EditText에 입력된 문자열 변화를 체크하고 싶을 때 사용한다.
	 *
	 * @param listener
	 */
	public void setIdTextChangeListener(NXInputEditView.NPTextChangedListener listener) {
		if (idInputView != null) {
			idInputView.setListener(listener);
		}
	}

	/**
	 * Password EditText에 입력된 문자열 변화를 체크하고 싶을 때 사용한다.
	 *
	 * @param listener
	 */
	public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener listener) {
		if (passwordInputView != null) {
			passwordInputView.setListener(listener);
		}
	}

	/**
	 * 로그인 버튼에 보여질 텍스트와 클릭 시 호출될 리스너를 설정한다.
	 *
	 * @param text
	 * @param listener
	 */
	public void setLoginButton(String text, View.OnClickListener listener) {
		// The listener is stored, not attached, because the button already carries
		// onSwallowClickListener, which forwards to it. Without a button, neither the text nor the
		// listener is kept. The sign-up, find-ID and find-password setters work the same way.
		if (loginButton != null) {
			loginButton.setText(text);
			loginButtonClickListener = listener;
		}
	}

	/**
	 * 로그인 버튼의 활성화 여부를 설정한다.
	 *
	 * @param enabled 활성화의 true/false 여부를 나타낸다.
	 */
	public void setLoginButtonEnabled(boolean enabled) {
		if (loginButton != null) {
			loginButton.setEnabled(enabled);
		}
	}

	/**
	 * 회원가입 버튼이 포함된 레이어의 표시 여부를 설정한다.
	 *
	 * @param visibility View.VISIBLE, View.INVISIBLE, View.GONE
	 */
	public void setSignUpVisibility(int visibility) {
		if (signUpLayout != null) {
			signUpLayout.setVisibility(visibility);
		}
	}

	/**
	 * 회원가입 버튼에 보여질 텍스트와 클릭 시 호출될 리스너를 설정한다.
	 *
	 * @param text
	 * @param listener
	 */
	public void setSignUpButton(String text, View.OnClickListener listener) {
		if (signUpButtonTextView != null) {
			signUpButtonTextView.setText(text);
			signUpButtonClickListener = listener;
		}
	}

	/**
	 * 아이디 찾기 텍스트 뷰가 클릭되었을 때 사용될 리스너를 설정한다.
	 *
	 * @param listener
	 */
	public void setSearchIdButton(String text, View.OnClickListener listener) {
		if (searchIdButtonTextView != null) {
			searchIdButtonTextView.setText(text);
			searchIdButtonClickListener = listener;
		}
	}

	/**
	 * 비밀번호 찾기 텍스트 뷰가 클릭되었을 때 사용될 리스너를 설정한다.
	 *
	 * @param listener
	 */
	public void setSearchPwButton(String text, View.OnClickListener listener) {
		if (searchPwButtonTextView != null) {
			searchPwButtonTextView.setText(text);
			searchPwButtonClickListener = listener;
		}
	}

	/**
	 * Shows or hides the container holding the third-party login buttons.
	 */
	public void setTPALoginVisibility(int vaivility) {
		if (bottomContainerLayout != null) {
			bottomContainerLayout.setVisibility(vaivility);
		}
	}

	/**
	 * Inflates the wide or normal button layout, then takes its background selector and label from
	 * NPLoginUIUtil for the given login type. It tags the button with that type for dispatch, and
	 * returns null when NPLoginUIUtil gives -1 for the type.
	 */
	private Button createLoginButton(int loginType, boolean isWideSize) {

		LayoutInflater inflater = LayoutInflater.from(getContext());


		Button button;
		if (isWideSize) {
			button = (Button) inflater.inflate(R.layout.nxp_tpa_login_select_button_wide, null);
		} else {
			button = (Button) inflater.inflate(R.layout.nxp_tpa_login_select_button, null);
		}
		button.setPadding(0, 0, 0, 0);
		int resourceId = NPLoginUIUtil.getTPALoginSelectorResourceId(loginType);
		if(resourceId == -1){
			return null;
		}
		button.setBackgroundResource(resourceId);
		// Padding is reset again because setting a background drawable can apply that drawable's
		// own padding.
		button.setPadding(0, 0, 0, 0);
		button.setText(NPLoginUIUtil.getLoginTypeButtonDisplayText(loginType));
		// The int is autoboxed to an Integer, which passes the dispatcher's Number check.
		button.setTag(loginType);
		button.setOnClickListener(onSwallowClickListener);

		return button;
	}

	private void setMembershipList() {
		// Fixed order: LoginTypeFaceBook goes to the wide slot0, then LoginTypeGoogle and
		// LoginTypeNaver go to slot1 and slot2. The three entries match the three get calls below.
		List<Integer> tpaList = Arrays.asList(NXToyLoginType.LoginTypeFaceBook.getValue(), NXToyLoginType.LoginTypeGoogle.getValue(), NXToyLoginType.LoginTypeNaver.getValue());
		ToyLog.d("setMembershipList :" + tpaList);



		LinearLayout slot0 = (LinearLayout) findViewById(R.id.slot0);
		slot0.addView(createLoginButton(tpaList.get(0), true));

		LinearLayout slot1 = (LinearLayout) findViewById(R.id.slot1);
		slot1.addView(createLoginButton(tpaList.get(1), false));

		LinearLayout slot2 = (LinearLayout) findViewById(R.id.slot2);
		slot2.addView(createLoginButton(tpaList.get(2), false));
	}

	public void setLoginTPAButtonClickListener(NXPTAPButtonClickListener tpaClickListener) {
		this.tpaClickListener = tpaClickListener;
	}

	/**
	 * Routes every click in the view. Fixed buttons go by resource ID to their stored handler; any
	 * other view goes by its tag. For example, a button tagged with LoginTypeGoogle's value
	 * reaches tpaClickListener.onClick with that int.
	 */
	private NXClickListener onSwallowClickListener = new NXClickListener() {
		@Override
		protected void onSwallowClick(View v) {
			int id = v.getId();
			ToyLog.d("onClick, id:" + id + ", class:" + v.getClass());

			if (id == R.id.closeBtn) {
				if (closeButtonClickListener != null) {
					closeButtonClickListener.onClick(v);
				}

			} else if (id == R.id.nplogin_login_btn) {
				if (loginButtonClickListener != null) {
					loginButtonClickListener.onClick(v);
				}

			} else if (id == R.id.nplogin_join_btn) {
				if (signUpButtonClickListener != null) {
					signUpButtonClickListener.onClick(v);
				}

			} else if (id == R.id.nplogin_searchid_btn) {
				if (searchIdButtonClickListener != null) {
					searchIdButtonClickListener.onClick(v);
				}

			} else if (id == R.id.nplogin_searchpw_btn) {
				if (searchPwButtonClickListener != null) {
					searchPwButtonClickListener.onClick(v);
				}

			} else {

				// 로그인 타입이 태그로 설정된 TPA 버튼
				Object tag = v.getTag();

				// Views without a numeric tag are neither fixed buttons nor third-party buttons,
				// so their clicks are dropped.
				if (tag == null || !(tag instanceof Number)) {
					return;
				}

				int loginType = ((Number) v.getTag()).intValue();

				if(tpaClickListener != null){
					tpaClickListener.onClick(loginType);
				}
			}
		}
	};

}
