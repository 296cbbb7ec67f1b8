/*
 * Builds the account-menu screen that offers a grid of membership login choices next to a
 * link-account description, and forwards every click to listeners the caller injects. initView
 * finds the title image and description views and wires the back and close buttons. The caller
 * then supplies a membership list through setMembershipList and calls updateMembershipUI to size
 * the grid and bind it. One debounced NXClickListener serves the back button, the close button and
 * the grid items. It routes closeBtn to the close listener and every other view to the general
 * listener.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.auth.adapter.NXPLoginViewAdapter;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsPrivacyPolicyView;

public class NXPAccountMenuChangeView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {

    /**
     * Receives every non-close click that passes the debounce: the back button and each membership
     * grid item, since the adapter is given the same onSwallowClickListener.
     */
    private View.OnClickListener buttonClickListener;

    private View.OnClickListener closeButtonClickListener;
    private TextView accountMenuLinkAccountDesc;
    private ImageView loginTitleImageView;
    private List<Integer> membershipList;
    private Context context;
    // 버튼 클릭시 지정된 시간동안 클릭 무시
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            // Routing uses only the view id, so any grid item whose id is not closeBtn reaches
            // buttonClickListener, which the caller distinguishes by the view it receives.
            if(v.getId() == R.id.closeBtn) {
                closeButtonClickListener.onClick(v);
            }else{
                buttonClickListener.onClick(v);
            }
        }
    };

    public NXPAccountMenuChangeView(Context context) {
        super(context);
    }

    public NXPAccountMenuChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Kept as a field but replaced by the argument of updateMembershipUI whenever that runs.
        this.context = getContext();
        loginTitleImageView = (ImageView) findViewById(R.id.account_menu_selector_title_image);
        accountMenuLinkAccountDesc = findViewById(R.id.account_menu_link_account_desc);

        // Back and close share one listener instance, so the debounce window covers both buttons
        // together.
        View widget = findViewById(R.id.backBtn);
        if (widget != null) {
            widget.setOnClickListener(onSwallowClickListener);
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
     * Sets the localized title, then picks the description string by login type.
     */
    public void setAccountDescription(int loginType){
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());
        TextView textView = (TextView)findViewById(R.id.title);

        if (textView != null) {
            String titleString = localeManager.getString(R.string.npres_account_menu_title);
            textView.setText(titleString);
        }

        String desc = localeManager.getString(R.string.npres_account_menu_link_account_common);
        // Only a guest login gets the guest-specific text; GameCenter and every other type fall
        // back to the common link-account text.
        if (loginType == NPAccount.LoginTypeGameCenter) {
            desc = localeManager.getString(R.string.npres_account_menu_link_account_common);
        }
        else if (loginType == NPAccount.LoginTypeGuest) {
            desc = localeManager.getString(R.string.npres_account_menu_link_account_guest);
        }else {
            desc = localeManager.getString(R.string.npres_account_menu_link_account_common);
        }

        // The description view comes from initView, so this must run after the view has been
        // initialized.
        accountMenuLinkAccountDesc.setText(desc);
    }

    // 이용약관 및 개인정보 처리방침 텍스트 및 버튼 보여주기
    public void setTermsAndPrivacyPolicy(final View.OnClickListener buttonClickListener) {
        // The parameter shadows the buttonClickListener field, so clicks on the terms and privacy
        // links go to this listener and not to the stored general one.
        LinearLayout buttonLayout = findViewById(R.id.account_menu_change_terms_policy_layout);
        buttonLayout.setVisibility(View.VISIBLE);

        NXPTermsPrivacyPolicyView privacyPolicyView = (NXPTermsPrivacyPolicyView)findViewById(R.id.termsPrivacyPolicyArea);
        TextView textView = privacyPolicyView.findViewById(R.id.tvTermsAndPrivacyPolicyLink);
        // Both the plain text and the link spans are forced to black so the links do not stand out
        // in the platform link color.
        textView.setTextColor(Color.BLACK);
        textView.setLinkTextColor(Color.BLACK);
        privacyPolicyView.setButtonClickListener(buttonClickListener);
        privacyPolicyView.show();
    }

    public void setTitleImageVisibility(int visibility){
        if(loginTitleImageView  != null){
            loginTitleImageView.setVisibility(visibility);
        }
    }

    /**
     * Stores the list that the grid adapter is built from. Call this before the first
     * updateMembershipUI, or the adapter is created with a null list.
     */
    public void setMembershipList(List<Integer> membershipList){
        ToyLog.d("setMembershipList :" + membershipList);
        if(membershipList == null){
            ToyLog.d("membershipList is null");
        }
        // A null argument becomes an empty list, so the grid shows no items instead of receiving
        // null.
        this.membershipList = membershipList == null ? new ArrayList<>() : membershipList;
    }

    /**
     * Sizes and binds the membership grid; it is safe to call again after a rotation or a data
     * change.
     */
    public void updateMembershipUI(Context context){
        this.context = context;
        RecyclerView midContainer = findViewById(R.id.midContainer);
        if(midContainer.getLayoutManager() instanceof GridLayoutManager){
            // One column in portrait and two in any other orientation. For example, landscape
            // gives spanCount 2.
            int spanCount = 1;
            if(NPLoginUIUtil.getOrientation(context) != Configuration.ORIENTATION_PORTRAIT){
                spanCount = 2;
            }
            ((GridLayoutManager) midContainer.getLayoutManager()).setSpanCount(spanCount);
        }

        // The adapter and spacing decoration are attached only on the first call, so repeated
        // calls do not stack decorations. The adapter keeps whatever membershipList held at that
        // moment.
        if(midContainer.getAdapter() == null){
            NXPLoginViewAdapter adapter = new NXPLoginViewAdapter(membershipList, onSwallowClickListener);

            NXPLoginViewAdapter.GridSpacingItemDecoration itemDecoration = new NXPLoginViewAdapter.GridSpacingItemDecoration(context);
            midContainer.setAdapter(adapter);
            midContainer.addItemDecoration(itemDecoration);
        }else{
            // Later calls only refresh the existing adapter; they do not rebind it to a list set
            // afterwards.
            midContainer.getAdapter().notifyDataSetChanged();
        }
    }
}
