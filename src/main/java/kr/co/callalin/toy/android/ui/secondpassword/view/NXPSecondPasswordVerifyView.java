/*
 * Runs the verification screen for a six-digit second password: a hidden input field collects the
 * digits, and a row of ImageView dots mirrors how many have been typed by recoloring each dot's
 * GradientDrawable background. initView binds the child views, wires the listeners and caps the
 * input length. setDefaultDisplayUI then picks the bottom margin by orientation and a color scheme
 * by view type. It must run before typing starts, because it fills the enabled and disabled dot
 * colors that onTextChanged uses. When the text reaches six characters afterTextChanged hands it
 * to the presenter, and the close button and the back key both go to the presenter's onCancel.
 */
package kr.co.callalin.toy.android.ui.secondpassword.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.util.NXResourcesUtil;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordVerifyContract;

public class NXPSecondPasswordVerifyView extends NXPLinearLayout implements TextWatcher, NXPSecondPasswordVerifyContract.View {
    /**
     * Enforced by the length filter in initView, while onTextChanged and afterTextChanged use the
     * literal 6 for the same limit, so all of them must change together.
     */
    private static final int PASSWORD_MAX_LENGTH = 6;
    /**
     * View type that switches to a white background with the black-style dot colors; any other
     * value keeps the layout's own colors and uses the white-style dot colors.
     */
    private static final int VIEW_TYPE_UNREGISTER = 1;
    /**
     * Kept so onTextChanged can bring the description back after an error message has replaced it
     * in the shared errorTextView.
     */
    private String subDescriptionText = null;
    private ImageButton closeImageButton;
    private TextView titleTextView;
    private TextView errorTextView;
    private TextView changePasswordButton;
    private LinearLayout passwordLayout;
    private NXPPasswordEditText passwordEditText;
    /**
     * Filled once from passwordLayout's children in layout order, so index i is the dot for the
     * (i+1)th typed character.
     */
    private List<ImageView> passwordViewList;
    private NXPSecondPasswordVerifyContract.Presenter verifyPresenter;
    private NXPSecondPasswordDialog secondPasswordDialog;
    private int viewType;
    private int subDescriptionTextColor;
    private int errorTextColor;
    /**
     * Both dot colors stay 0 until setDefaultDisplayUI assigns them.
     */
    private int passwordViewDisabledColor;
    private int passwordViewEnabledColor;

    public NXPSecondPasswordVerifyView(Context context) {
        super(context);
    }

    public NXPSecondPasswordVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSecondPasswordVerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflated with a null parent, so the caller must attach the returned view itself.
     */
    public static View createView(Activity context) {
        return View.inflate(context, R.layout.nxp_second_password_verify_view, null);
    }

    @Override
    protected void initView() {
        // The list must exist before setPasswordView fills it at the end of this method.
        this.passwordViewList = new ArrayList<>();
        this.titleTextView = (TextView) findViewById(R.id.nxp_second_password_verify_title);
        this.errorTextView = (TextView) findViewById(R.id.nxp_second_password_verify_description_or_error);
        this.closeImageButton = (ImageButton) findViewById(R.id.nxp_second_password_verify_close);
        this.closeImageButton.setOnClickListener(this.onClickListener);
        this.changePasswordButton = (TextView) findViewById(R.id.nxp_second_password_verify_change_password);
        this.changePasswordButton.setOnClickListener(this.onClickListener);
        this.passwordLayout = (LinearLayout) findViewById(R.id.nxp_second_password_password_view);
        this.passwordLayout.setOnClickListener(this.onClickListener);
        this.passwordEditText = (NXPPasswordEditText) findViewById(R.id.nxp_second_password_verify_password_edit_text);
        this.passwordEditText.addTextChangedListener(this);
        // The back key pressed inside the field cancels through the presenter, the same path as
        // the close button.
        this.passwordEditText.setOnBackPressListener(new NXPPasswordEditText.OnBackPressListener() {
            @Override
            public void onBackPress() {
                onBackPressed();
            }
        });
        // Enter is only logged and does not submit; submission happens only when afterTextChanged
        // sees six characters.
        this.passwordEditText.setOnEnterKeyEventListener(new NXPPasswordEditText.OnEnterKeyEventListener() {
            @Override
            public void onEnterKeyEvent() {
                ToyLog.d("Enter key event : user action - not dismiss soft keyboard");
            }
        });
        // Replaces any filters the field already had, leaving the six-character cap as its only
        // filter.
        this.passwordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH)});
        this.passwordEditText.requestFocus();
        setPasswordView();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reuses the viewType stored by the last setDefaultDisplayUI call, so margins and colors
        // are reapplied for the new orientation without losing the scheme.
        setDefaultDisplayUI(newConfig.orientation, viewType);
    }

    @Override
    public void setPresenter(NXPSecondPasswordVerifyContract.Presenter presenter) {
        this.verifyPresenter = presenter;
    }

    @Override
    public void setFragment(Fragment fragment) {
        // Throws ClassCastException if the fragment is not an NXPSecondPasswordDialog; onDismiss
        // depends on this having been called.
        secondPasswordDialog = (NXPSecondPasswordDialog) fragment;
    }

    @Override
    public void onDismiss() {
        secondPasswordDialog.dismiss();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onBackPressed() {
        verifyPresenter.onCancel();
    }

    @Override
    public void setDefaultDisplayUI(int orientation, int viewType) {
        this.viewType = viewType;
        // Copying the current params keeps width and height and changes only the bottom margin;
        // other orientation values leave the layout untouched.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.passwordLayout.getLayoutParams());
                layoutParams.bottomMargin = NXGraphicUtil.dipToPix(this.getContext(), 40);
                this.passwordLayout.setLayoutParams(layoutParams);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.passwordLayout.getLayoutParams());
                layoutParams.bottomMargin = 0;
                this.passwordLayout.setLayoutParams(layoutParams);
                break;
            }
        }
        // Assigned here rather than in initView, so setErrorText and setSubDescriptionText apply
        // color 0 if they are called before this method.
        this.subDescriptionTextColor = getColor(R.color.nxp_color_black_normal);
        this.errorTextColor = getColor(R.color.nxp_color_red_normal);

        if (viewType == VIEW_TYPE_UNREGISTER) {
            this.setBackgroundColor(getColor(R.color.nxp_color_white_normal));
            this.titleTextView.setTextColor(getColor(R.color.nxp_color_black_normal));

            this.changePasswordButton.setTextColor(getColorStateList(R.color.common_text_button_black_selector));
            this.changePasswordButton.setBackgroundColor(getColor(R.color.nxp_color_white_normal));

            this.closeImageButton.setBackgroundColor(getColor(R.color.nxp_color_white_normal));
            this.closeImageButton.setImageDrawable(getDrawable(R.drawable.common_titlebar_close_btn_selector));

            this.passwordViewEnabledColor = getColor(R.color.second_password_verify_black_view_enabled);
            this.passwordViewDisabledColor = getColor(R.color.second_password_verify_black_view_disabled);
        } else {
            this.passwordViewEnabledColor = getColor(R.color.second_password_verify_white_view_enabled);
            this.passwordViewDisabledColor = getColor(R.color.second_password_verify_white_view_disabled);
        }
        // All dots are darkened and then one is lit for each character already typed; for example,
        // after a rotation with 3 digits entered, dots 0 to 2 are lit and dots 3 to 5 stay dark.
        setAllPasswordViewColor(this.passwordViewDisabledColor);

        if (this.passwordViewList != null || !this.passwordViewList.isEmpty()) {
            for (int i = 0; i < this.passwordEditText.length(); i++) {
                setTargetPasswordViewColor(this.passwordViewList.get(i), this.passwordViewEnabledColor);
            }
        }
        showSoftKeyboard();
    }

    @Override
    public void setTitle(String title) {
        this.titleTextView.setText(title);
    }

    @Override
    public void setErrorText(String errorText) {
        // A null or empty message hides the line; any other message is shown in the error color in
        // the view it shares with the description.
        if (NXStringUtil.isNull(errorText)) {
            this.errorTextView.setText("");
            this.errorTextView.setVisibility(View.GONE);
        } else {
            this.errorTextView.setTextColor(this.errorTextColor);
            this.errorTextView.setText(errorText);
            this.errorTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSubDescriptionText(String subDescriptionText) {
        this.subDescriptionText = subDescriptionText;
        // Switches the shared view back to the description color, because an earlier error may
        // have left it red.
        this.errorTextView.setTextColor(this.subDescriptionTextColor);
        this.errorTextView.setText(subDescriptionText);
        this.errorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setChangePasswordButtonText(String changePasswordText) {
        this.changePasswordButton.setText(changePasswordText);
    }

    @Override
    public void showSoftKeyboard() {
        // Delayed by 100 ms on the field's handler, so the request runs after the current layout
        // and focus changes.
        passwordEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) NXPSecondPasswordVerifyView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(NXPSecondPasswordVerifyView.this.passwordEditText, 0);
            }
        }, 100);
    }

    @Override
    public void hideSoftKeyboard() {
        passwordEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) NXPSecondPasswordVerifyView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown with an explicit
                // request.
                inputMethodManager.hideSoftInputFromWindow(NXPSecondPasswordVerifyView.this.passwordEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 100);
    }

    @Override
    public void resetInputPassword() {
        // Clearing the text triggers onTextChanged with length 0, which darkens only the first
        // dot, so all dots are reset here explicitly.
        this.passwordEditText.setText("");
        setAllPasswordViewColor(this.passwordViewDisabledColor);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.passwordViewList != null && !this.passwordViewList.isEmpty()) {
            int textLength = s.length();

            // With empty text only dot 0 is darkened; the other dots rely on earlier per-keystroke
            // updates or on resetInputPassword.
            if (textLength == 0) {
                setTargetPasswordViewColor(this.passwordViewList.get(textLength), this.passwordViewDisabledColor);
                return;
            }

            // For lengths 1 to 5 any error is cleared: the stored description is shown again if
            // there is one, otherwise the line is hidden. At length 6 the message is left alone
            // while verification runs.
            if (textLength <= (6 - 1)) {
                if (NXStringUtil.isNull(this.subDescriptionText)) {
                    setErrorText("");
                    this.errorTextView.setVisibility(GONE);
                } else {
                    setSubDescriptionText(this.subDescriptionText);
                }
            }
            // Lights the dot for the last character and darkens the next one, which also handles a
            // single deletion; for example, going from 4 to 3 characters lights dot 2 and darkens
            // dot 3. At length 6 there is no next dot.
            setTargetPasswordViewColor(this.passwordViewList.get(textLength - 1), this.passwordViewEnabledColor);

            if (textLength < 6) {
                setTargetPasswordViewColor(this.passwordViewList.get(textLength), this.passwordViewDisabledColor);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Verification fires only at exactly six characters; the length filter keeps the text from
        // going past that.
        if (s.length() == 6) {
            this.verifyPresenter.onVerifySecondPassword(s.toString());
        }
    }

    private void setPasswordView() {
        // Each child is cast to ImageView, so a child of any other type throws ClassCastException.
        for (int i = 0; i < this.passwordLayout.getChildCount(); i++) {
            ImageView view = (ImageView) this.passwordLayout.getChildAt(i);
            this.passwordViewList.add(view);
        }
    }

    private void setTargetPasswordViewColor(ImageView view, int color) {
        // The dot's background is recolored in place and must be a GradientDrawable, otherwise the
        // cast throws.
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
        gradientDrawable.setColor(color);
    }

    private void setAllPasswordViewColor(int color) {
        for (ImageView imageView : this.passwordViewList) {
            GradientDrawable gradientDrawable = (GradientDrawable) imageView.getBackground();
            gradientDrawable.setColor(color);
        }
    }

    /**
     * One listener serves all three clickable views. It hides the keyboard first for every click;
     * a tap on the dot row then refocuses the field and shows the keyboard again.
     */
    private NXClickListener onClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int id = view.getId();

            hideSoftKeyboard();

            if (id == R.id.nxp_second_password_verify_change_password) {
                verifyPresenter.showChangePasswordView();
            } else if (id == R.id.nxp_second_password_verify_close) {
                verifyPresenter.onCancel();
            } else if (id == R.id.nxp_second_password_password_view) {
                passwordEditText.requestFocus();
                showSoftKeyboard();
            }
        }
    };

    /**
     * Colors, color lists and drawables are resolved through NXResourcesUtil with this view's
     * context.
     */
    private int getColor(int ResId) {
        return NXResourcesUtil.getColorByResId(getContext(), ResId);
    }

    private ColorStateList getColorStateList(int ResId) {
        return NXResourcesUtil.getColorStateListByResId(getContext(), ResId);
    }

    private Drawable getDrawable(int ResId) {
        return NXResourcesUtil.getDrawableByResId(getContext(), ResId);
    }
}
