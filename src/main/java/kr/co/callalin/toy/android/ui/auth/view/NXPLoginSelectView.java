/*
 * Shows a login selection panel: a title, title image and description, an optional terms and
 * privacy link area, and a grid of login entries built from a list of integers. One shared click
 * handler serves both the close button and the login buttons inside the grid. It forwards close
 * taps to a plain click listener, and login taps, as the tapped view's tag in string form, to a
 * NXPLoginButtonClickListener. The caller sets the list with setMembershipList and then calls
 * updateMembershipUI, which sizes the grid and builds or refreshes its adapter.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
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

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.auth.adapter.NXPLoginViewAdapter;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPLoginSelectView extends NXPRelativeLayout {

    private TextView loginTitleTextView;
    private TextView loginDescriptionTextView;
    private ImageView loginTitleImageView;

    /**
     * Once setMembershipList has run this is not null, because a null argument is stored as a new
     * empty list.
     */
    private List<Integer> membershipList;

    private NXPLoginButtonClickListener loginButtonClickListener;
    private OnClickListener closeButtonClickListener;
    /**
     * Set from getContext() in initView and overwritten by each updateMembershipUI call.
     */
    private Context context;

    public NXPLoginSelectView(Context context) {
        super(context);
    }

    public NXPLoginSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPLoginSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        context = getContext();
        loginTitleImageView = (ImageView)findViewById(R.id.login_title_image);
        loginTitleTextView = (TextView) findViewById(R.id.tvLoginTitleArea);
        loginDescriptionTextView = (TextView) findViewById(R.id.tvMessageArea);
        // The close button goes through the same shared handler as the grid's login buttons, and
        // that handler tells them apart by view id.
        findViewById(R.id.closeBtn).setOnClickListener(onSwallowClickListener);
    }

    public void setOnCloseButtonClickListener(OnClickListener listener){
        closeButtonClickListener = listener;
    }

    public void setOnLoginButtonClickListener(NXPLoginButtonClickListener listener){
        loginButtonClickListener = listener;
    }

    /**
     * Each of these setters does nothing if initView did not find its view.
     */
    public void setTitleText(String text){
        if(loginTitleTextView != null){
            loginTitleTextView.setText(text);
        }
    }

    public void setTitleTextVisibility(int visibility){
        if(loginTitleTextView != null){
            loginTitleTextView.setVisibility(visibility);
        }
    }

    public void setTitleImageVisibility(int visibility){
        if(loginTitleImageView != null){
            loginTitleImageView.setVisibility(visibility);
        }
    }

    public void setDescriptionText(String text){
        if(loginDescriptionTextView != null){
            loginDescriptionTextView.setText(text);
        }
    }

    /**
     * Unhides the terms and privacy container, then gives the listener to the nested terms view
     * before show() builds its links, so the listener is in place when a link is tapped.
     */
    public void setTermsAndPrivacyPolicy(OnClickListener listener){
        ((LinearLayout) findViewById(R.id.login_selector_terms_policy_layout)).setVisibility(View.VISIBLE);
        NXPTermsPrivacyPolicyView termsPrivacyPolicyView = findViewById(R.id.termsPrivacyPolicyArea);
        termsPrivacyPolicyView.setButtonClickListener(listener);
        termsPrivacyPolicyView.show();
    }

    public void setMembershipList(List<Integer> list){
        ToyLog.d("setMembershipList :" + list);
        if (list == null) {
            ToyLog.d("membershipList is null");
        }
        // An empty list stands in for null, so later code reads a list rather than null.
        membershipList = list == null ? new ArrayList<Integer>() : list;
    }

    /**
     * Call this after setMembershipList. The adapter is created from membershipList only on the
     * first call, so the list must be in place by then; later calls keep the same adapter and only
     * report changed data.
     */
    public void updateMembershipUI(Context context) {
        this.context = context;
        RecyclerView issueRecycleView = findViewById(R.id.midContainer);
        if(issueRecycleView.getLayoutManager() instanceof GridLayoutManager) {
            int newOrientation = NPLoginUIUtil.getOrientation(context);
            int newSpanCount = 1;
            // Span count is 1 when NPLoginUIUtil.getOrientation returns 1 and 2 for any other
            // value; for example, a return of 2 lays the entries out two per row.
            if (newOrientation != 1) {
                newSpanCount = 2;
            }
            GridLayoutManager gridLayoutManager = (GridLayoutManager) issueRecycleView.getLayoutManager();
            // GridLayoutManager 변경
            gridLayoutManager.setSpanCount(newSpanCount);
        }

        // The adapter and spacing decoration are attached only once, because adding the decoration
        // on every call would stack its spacing.
        if(issueRecycleView.getAdapter() == null) {
            NXPLoginViewAdapter adapter = new NXPLoginViewAdapter(membershipList, onSwallowClickListener);
            NXPLoginViewAdapter.GridSpacingItemDecoration decoration = new NXPLoginViewAdapter.GridSpacingItemDecoration(context);
            issueRecycleView.setAdapter(adapter);
            issueRecycleView.addItemDecoration(decoration);
        } else {
            issueRecycleView.getAdapter().notifyDataSetChanged();
        }
    }

    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            int id = v.getId();
            if(id == R.id.login_button){
                if(loginButtonClickListener != null){
                    // String.valueOf turns a null tag into the text "null" rather than failing.
                    loginButtonClickListener.onClick(String.valueOf(v.getTag()));
                }
            }else if (id == R.id.closeBtn) {
                if(closeButtonClickListener != null){
                    closeButtonClickListener.onClick(v);
                }
            }

        }
    };

    /**
     * Receives the tag of the tapped login button as a string.
     */
    public interface NXPLoginButtonClickListener{
        void onClick(String tag);
    }
}
