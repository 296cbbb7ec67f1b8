/*
 * Shows the user which login method they are signed in with and their display name in bold, with a
 * title and a close button. newInstance puts the theme, title, login type and display name into
 * the fragment arguments, and createView reads them back when it builds the view. getUserNameText
 * picks a localized message template for the login type and fills in the name. Subclasses call
 * this createView, then change the view it returns.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPUserInfoView;

public class NPUserInfoDialog extends NPDialogBase {
    /**
     * Argument keys that subclasses also use when they build the same bundle; the title is stored
     * under the literal "title", which is the same string as KEY_TITLE.
     */
    public static final String KEY_DISPLAY_NAME = "displayName";
    public static final String KEY_LOGIN_TYPE = "loginType";
    public static final String KEY_TITLE = "title";
    public static final String TAG = "NPUserInfoDialog";
    private String displayName;
    private int loginType;
    private String title;

    /**
     * Everything goes into the arguments Bundle rather than into fields, so createView can read it
     * again whenever the fragment is rebuilt.
     */
    public static NPUserInfoDialog newInstance(Activity activity, String title, int loginType, String displayName) {
        NPUserInfoDialog dialog = new NPUserInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putString("title", title);
        bundle.putInt(KEY_LOGIN_TYPE, loginType);
        bundle.putString(KEY_DISPLAY_NAME, displayName);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {
        NXPUserInfoView userInfoView = (NXPUserInfoView) View.inflate(this.applicationContext, R.layout.nxp_user_info_view, null);
        // Missing arguments fall back to login type 0 and an empty name and title.
        this.loginType = getArguments().getInt(KEY_LOGIN_TYPE, 0);
        this.displayName = getArguments().getString(KEY_DISPLAY_NAME, "");
        this.title = getArguments().getString("title", "");
        // Any title that NXStringUtil.isNotNull rejects is replaced by the fixed "Setting" title.
        if (NXStringUtil.isNotNull(this.title)) {
            userInfoView.setTitle(this.title);
        } else {
            userInfoView.setTitle("Setting");
        }
        userInfoView.setLoginTypeIcon(this.loginType);
        // The int is converted to the enum first, because the message switch works on enum
        // constants; a type without a case gives an empty message.
        String userNameText = getUserNameText(NXToyLoginType.convertIntLoginTypeToEnumLoginType(this.loginType), this.displayName);
        // The text is trimmed before the span is placed, so the indices are taken from the same
        // string that is displayed.
        String trimmedText = userNameText.trim();
        SpannableString spannableString = new SpannableString(trimmedText);
        // Show the display name in bold inside the message
        int indexOf = trimmedText.indexOf(this.displayName);
        // Only the first match is made bold. For example, "Signed in as Kim" with the name "Kim"
        // gives indexOf 13 and end 16; a message with no name, such as the guest text, gives -1,
        // so no span is added.
        if (indexOf >= 0) {
            int end = this.displayName.length() + indexOf;
            spannableString.setSpan(new StyleSpan(1), indexOf, end, 0);
        }
        userInfoView.setUserNameText(spannableString);
        userInfoView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                NPUserInfoDialog.this.dismiss();
            }
        });
        return userInfoView;
    }

    /**
     * Dismisses the dialog in the same way as the close-button listener set in createView.
     */
    public void onCloseBtnClick(View view) {
        dismiss();
    }

    /**
     * Every account type listed here formats its template with the name; the guest template is
     * returned as it is, and any type not listed returns "".
     */
    private String getUserNameText(NXToyLoginType type, String name) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(this.applicationContext);
        switch (type) {
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
            case LoginTypeNXJapan:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_nxcom), name);
            case LoginTypeEmail:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_email), name);
            case LoginTypeFaceBook:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_facebook), name);
            case LoginTypeTwitter:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_twitter), name);
            case LoginTypeGoogle:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_google), name);
            case LoginTypeGuest:
                return localeManager.getString(R.string.nplogin_login_text_msg_guest);
            case LoginTypeNaverChannel:
            case LoginTypeNaver:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_naver), name);
            case LoginTypeGameCenter:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_gamecenter), name);
            case LoginTypeVKontakte:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_vkontakte), name);
            case LoginTypeApple:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_apple), name);
            default:
                return "";
        }
    }
}
