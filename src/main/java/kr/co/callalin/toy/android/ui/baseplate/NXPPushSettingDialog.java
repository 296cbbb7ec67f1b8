package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.NXPPushPolicy;
import kr.co.callalin.npaccount.push.NXPPushSettingImplV2;
import kr.co.callalin.npaccount.push.v1.NXPPushSettingImplV1;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.NXPAdInformationListAdapter;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The push setting screen: a switch for the ad push and, when its label is given or the server has it, the night
 * ad push (usable while the ad push is on). It shows the user's agreements and sets each switch's change on the
 * server. Closing it answers the last change's result (none: success).
 */
public class NXPPushSettingDialog extends NPDialogBase implements NXPAdInformationListAdapter.ItemClickListener {

    public static final String TAG = "NXPPushSettingDialog";
    private static final String KEY_MENU_OPTION = "push_menu_option";

    private NPListener resultListener;
    private NXToyResult lastResult;
    private NXPPushMenuOption option;
    private NXPAdInformationListAdapter adapter;
    private final List<NXPAdInformationItem> items = new ArrayList<>();

    public static NXPPushSettingDialog newInstance(Activity activity, NXPPushMenuOption option) {
        return withArguments(new NXPPushSettingDialog(), activity, option);
    }

    protected static <T extends NXPPushSettingDialog> T withArguments(T dialog, Activity activity, NXPPushMenuOption option) {
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_MENU_OPTION, NXJsonUtil.toJsonString(option));
        dialog.setArguments(args);
        return dialog;
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    /** Whether the game's push kinds have switches too. */
    protected boolean showsGamePolicies() {
        return false;
    }

    @Override
    public View createView() {
        option = NXJsonUtil.fromObject(getArguments().getString(KEY_MENU_OPTION), NXPPushMenuOption.class);
        View view = View.inflate(getActivity(), R.layout.nxp_push_setting_view, null);
        ((TextView) view.findViewById(R.id.nxp_push_setting_title)).setText(option.getTitle());
        adapter = new NXPAdInformationListAdapter(getActivity(), items);
        adapter.setOnItemClickListener(this);
        ((ListView) view.findViewById(R.id.nxp_push_setting_list)).setAdapter(adapter);
        view.findViewById(R.id.nxp_push_setting_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return view;
    }

    @Override
    protected void activityCreated() {
        if (NXPPush.getPushServiceVersion() != 2) {
            // v1 has no policy API: the agreement that on/off last set on this device is shown
            NXPPushPolicies policies = new NXPPushPolicies();
            policies.setAdPolicy(new NXPPushPolicy(NXPPushSettingImplV2.KEY_AD_PUSH_POLICY,
                    NXToyCommonPreferenceController.getInstance().getPushAgree() == NXPPushSettingImplV1.PUSH_AGREE, ""));
            showPolicies(policies);
            return;
        }
        showProgressDialog();
        NXPPush.getPolicy(applicationContext, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    lastResult = result;
                    return;
                }
                showPolicies(((NXToyGetPushPolicyResult) result).result.policies);
            }
        });
    }

    private void showPolicies(NXPPushPolicies policies) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        items.clear();
        NXPPushPolicy adPolicy = policies.getAdPolicy();
        NXPAdInformationItem adItem = new NXPAdInformationItem(new NXPPushPolicy(NXPPushSettingImplV2.KEY_AD_PUSH_POLICY,
                adPolicy != null && adPolicy.isEnabled(), label(option.getPushLabelName(), localeManager.getString(R.string.npres_push_setting_push_label))));
        items.add(adItem);

        NXPPushPolicy nightPolicy = policies.getNightPolicy();
        if (nightPolicy != null || NXStringUtil.isNotEmpty(option.getNightPushLabelName())) {
            NXPAdInformationItem nightItem = new NXPAdInformationItem(new NXPPushPolicy(NXPPushSettingImplV2.KEY_NIGHT_PUSH_POLICY,
                    nightPolicy != null && nightPolicy.isEnabled(), label(option.getNightPushLabelName(), localeManager.getString(R.string.npres_push_setting_night_push_label))));
            nightItem.setEnabled(adItem.isChecked());
            items.add(nightItem);
        }

        if (showsGamePolicies()) {
            for (NXPPushPolicy gamePolicy : policies.getGamePolicyList()) {
                items.add(new NXPAdInformationItem(gamePolicy));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static String label(String given, String standard) {
        return NXStringUtil.isNotEmpty(given) ? given : standard;
    }

    /** A switch changed: its new state goes to the server with the others; a refused change is turned back. */
    @Override
    public void onClickItem(CompoundButton button, final NXPAdInformationItem item) {
        final boolean checked = button.isChecked();
        ToyLog.d("push setting changed. key:" + item.getKey() + " checked:" + checked);

        NXPPushPolicies policies = new NXPPushPolicies();
        for (NXPAdInformationItem each : items) {
            NXPPushPolicy policy = each == item ? new NXPPushPolicy(each.getKey(), checked, each.getTitle()) : each.toPolicy();
            if (NXPPushSettingImplV2.KEY_AD_PUSH_POLICY.equals(each.getKey())) {
                policies.setAdPolicy(policy);
            } else if (NXPPushSettingImplV2.KEY_NIGHT_PUSH_POLICY.equals(each.getKey())) {
                policies.setNightPolicy(policy);
            } else {
                policies.putGamePolicy(policy);
            }
        }

        showProgressDialog();
        NXPPush.setPolicy(applicationContext, policies, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();
                lastResult = result;
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    item.setChecked(checked);
                    updateNightItem();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** The night ad push is usable only while the ad push is on, and goes off with it. */
    private void updateNightItem() {
        boolean adChecked = items.get(0).isChecked();
        for (NXPAdInformationItem each : items) {
            if (NXPPushSettingImplV2.KEY_NIGHT_PUSH_POLICY.equals(each.getKey())) {
                each.setEnabled(adChecked);
                if (!adChecked) {
                    each.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isShowingProgressDialog()) {
            return;
        }
        NXToyResult result = lastResult != null ? lastResult
                : new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.ShowPushMenu.getValue());
        if (resultListener != null) {
            resultListener.onResult(result);
        }
        super.onBackPressed();
    }
}
