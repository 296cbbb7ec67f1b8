/*
 * Shows the first account-menu screen, describing the current login and exposing the actions
 * allowed for that login type. initView hides the back button and wires the close button.
 * setLoginType then fills the title, a description with the guest label or user name in bold, and
 * the login icon. It also reveals one of two button groups: the GameCenter group or the group for
 * all other types. Clicks on the wired buttons pass through one debounced listener that routes
 * closeBtn to the close listener and everything else to the general listener.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPAccountMenuInitialView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {

    private View.OnClickListener buttonClickListener;
    private View.OnClickListener closeButtonClickListener;

    /**
     * Points at whichever button group setLoginType revealed: the GameCenter group or the group
     * for all other types.
     */
    private LinearLayout linearLayout;
    private Button linkAccountButton;
    private Button logoutButton;
    private Button linkOtherDeviceButton;

    private TextView accountMenuDescription;

    /**
     * Created lazily by getLocaleString; getUserNameText reads this field directly.
     */
    private NXToyLocaleManager localeManager;
    private ImageView loginTypeIcon;

    // 버튼 클릭시 지정된 시간동안 클릭 무시
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            // Only buttons that setLoginType actually wired reach this listener, and the caller
            // tells them apart by view id.
            if(v.getId() == R.id.closeBtn) {
                closeButtonClickListener.onClick(v);
            }else{
                buttonClickListener.onClick(v);
            }
        }
    };

    public NXPAccountMenuInitialView(Context context) {
        super(context);
    }

    public NXPAccountMenuInitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        loginTypeIcon = (ImageView)findViewById(R.id.account_menu_current_login_type);
        accountMenuDescription = (TextView)findViewById(R.id.account_menu_desc);

        // Hidden with INVISIBLE rather than GONE, so the header keeps its layout space while no
        // back action is offered on this first screen.
        View widget = findViewById(R.id.backBtn);
        if (widget != null) {
            widget.setVisibility(View.INVISIBLE);
        }

        widget = findViewById(R.id.closeBtn);
        if (widget != null) {
            widget.setOnClickListener(onSwallowClickListener);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        closeButtonClickListener = listener;
    }

    /**
     * Fills the screen for the given login type; it needs initView to have found the icon and
     * description views first.
     */
    public void setLoginType(int loginType){
        TextView textView = (TextView)findViewById(R.id.title);

        if (textView != null) {
            String titleString = getLocaleString(R.string.npres_account_menu_title);
            textView.setText(titleString);
        }

        if (accountMenuDescription != null ) {

            SpannableString spannableString;

            // Guests get the description formatted with the guest login name, plus a second
            // guest-only line. The bracketed part of that message is bolded.
            if (loginType == NPAccount.LoginTypeGuest) {
                String description = getLocaleString(R.string.npres_account_menu_desc);
                String guestLoginTypeString = NPLoginUIUtil.getNameFromLoginType(loginType);
                String message = String.format(description, guestLoginTypeString);
                message += "\n" + getLocaleString(R.string.npres_account_menu_desc_guset);

                // If either bracket is missing, indexOf returns -1 and createBoldSpannableString
                // applies no bold.
                int guestLoginTypeStart = message.indexOf("[");
                int guestLoginTypeEnd = message.indexOf("]");
                spannableString = createBoldSpannableString(message, guestLoginTypeStart, guestLoginTypeEnd);
            } else {
                // Non-guest text comes from the current session: its login type picks the message
                // template and its display name fills it.
                NXToySession session = NXToySessionManager.getInstance().getSession();
                String displayName = session.getDisplayName();
                // A null name becomes empty. indexOf("") is 0 and the end is also 0, so the
                // start-before-end check fails and nothing is bolded.
                if (displayName == null ) {
                    displayName = "";
                }

                // The template is chosen by the session's own type after converting it to the
                // enum, not by the loginType argument.
                String message = getUserNameText(NXToyLoginType.convertIntLoginTypeToEnumLoginType(session.getType()),displayName);
                int userNameStart = message.indexOf(displayName);
                int userNameEnd = userNameStart + displayName.length();
                spannableString = createBoldSpannableString(message, userNameStart, userNameEnd);
            }

            accountMenuDescription.setText(spannableString);
        }

        // The icon follows the loginType argument, even in the branch whose text comes from the
        // session.
        loginTypeIcon.setImageResource(NPLoginUIUtil.loginIconType(loginType));

        // GameCenter shows its own group. Both buttons get localized labels, but only the
        // link-other-device button gets a click listener here.
        if (loginType == NPAccount.LoginTypeGameCenter) {
            linearLayout = (LinearLayout) findViewById(R.id.account_menu_gcid);
            linkAccountButton = (Button) findViewById(R.id.account_menu_gcid_link_account_btn);
            linkOtherDeviceButton = (Button) findViewById(R.id.account_menu_link_other_device_btn);

            if ( linearLayout != null ) {
                linearLayout.setVisibility(View.VISIBLE);
            }

            if ( linkAccountButton != null ) {
                String text = getLocaleString(R.string.npres_account_menu_change_account_btn);
                linkAccountButton.setText(text);
            }

            if ( linkOtherDeviceButton != null ) {
                String text = getLocaleString(R.string.npres_account_menu_add_device_btn);
                linkOtherDeviceButton.setText(text);
            }

            if ( linkOtherDeviceButton != null ) {
                linkOtherDeviceButton.setOnClickListener(onSwallowClickListener);
            }
        }

        else {
            // Any other login type uses the etc group, which shows either a sign-out button or a
            // link/change-account button, but never both.
            linearLayout = (LinearLayout)findViewById(R.id.account_menu_etc);
            linkAccountButton = (Button)findViewById(R.id.account_menu_etc_link_account_btn);
            logoutButton = (Button)findViewById(R.id.account_menu_sign_out_btn);

            if ( linearLayout != null ) {
                linearLayout.setVisibility(View.VISIBLE);
            }

            //Arena 환경에서만 보여지는 부분.
            boolean usingGoogleArena = NXToyCommonPreferenceController.getInstance().isAvailableGbArenaEnvironment();

            //logout 버튼 세팅
            if(logoutButton != null && usingGoogleArena && loginType != NPAccount.LoginTypeGuest ) {
                // Sign-out appears only in the Arena environment, for non-guest logins, and when
                // the button exists in the layout.
                String text = getLocaleString(R.string.npres_auth_arena_account_menu_logout_button_text);
                logoutButton.setText(text);
                logoutButton.setVisibility(View.VISIBLE);
                logoutButton.setOnClickListener(onSwallowClickListener);
            } else if ( linkAccountButton != null ) {        //link account 버튼 세팅
                String text = "";
                if (loginType == NPAccount.LoginTypeGuest) {
                    text = getLocaleString(R.string.npres_account_menu_link_account_btn);
                } else {
                    text = getLocaleString(R.string.npres_account_menu_change_account_btn);
                }

                linkAccountButton.setText(text);
                linkAccountButton.setVisibility(View.VISIBLE);
                linkAccountButton.setOnClickListener(onSwallowClickListener);
            }
        }
    }

    /**
     * Fetches the manager without a context on first use, then reuses it for later lookups.
     */
    private String getLocaleString(int key) {
        if ( localeManager == null ) {
            localeManager = NXToyLocaleManager.getInstance();
        }

        return localeManager.getString(key);
    }

    /**
     * Treats endIndex as inclusive, so it adds one and clamps to the message length. For example,
     * "[" at 3 and "]" at 9 bold characters 3 to 9, brackets included.
     */
    private SpannableString createBoldSpannableString(String message, int startIndex, int endIndex) {
        SpannableString spannableString = new SpannableString(message);
        // Invalid or inverted indices return the plain, unstyled text instead of throwing.
        if ( startIndex >= 0 && endIndex >= 0 && startIndex < endIndex ) {
            // 문자열 끝을 넘지 않도록 제한
            int spanEnd = Math.min(endIndex + 1, message.length());
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Maps the enum login type to its localized template and inserts the name. Naver variants
     * share one template and the four NX types share another.
     */
    private String getUserNameText(NXToyLoginType loginSdkType, String nickOrName) {
        switch (loginSdkType) {

            case LoginTypeFaceBook:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_facebook), nickOrName);
            case LoginTypeTwitter:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_twitter), nickOrName);
            case LoginTypeEmail:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_email), nickOrName);
            case LoginTypeNaverChannel:
            case LoginTypeNaver:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_naver), nickOrName);
            case LoginTypeNXNet:
            case LoginTypeNXArena:
            case LoginTypeNXJapan:
            case LoginTypeNXCom:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_nxcom), nickOrName);
            case LoginTypeGoogle:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_google), nickOrName);
            case LoginTypeVKontakte:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_vkontakte), nickOrName);
            case LoginTypeApple:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_apple), nickOrName);
            // The guest template takes no name argument, so it is returned unformatted.
            case LoginTypeGuest:
                return localeManager.getString(R.string.nplogin_login_text_msg_guest);
            case LoginTypeGameCenter:
                return String.format(localeManager.getString(R.string.nplogin_login_text_msg_gamecenter), nickOrName);
            // Unmapped types yield an empty message. The name is then not found, and no bold is
            // applied.
            default:
                return "";
        }
    }
}
