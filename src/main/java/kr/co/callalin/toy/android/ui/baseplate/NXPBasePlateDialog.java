/*
 * Shows a menu "plate" of items described by JSON, and carries out the action for whichever item
 * is tapped. newInstance stores the plate JSON and a parameter JSON as arguments; createView
 * parses them with Gson into plateInfo and params, fills the view, and registers this dialog as
 * the item-click handler. onItemClick dispatches on the item's code. Some codes open other account
 * screens and leave the plate up; others report back through the optional
 * NXPPlateViewActionListener and close the plate. The listener must be set before a click for any
 * result to be delivered.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPBaseplateView;
import kr.co.callalin.toy.android.ui.board.NPNCSDialog;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONObject;

public class NXPBasePlateDialog extends NPDialogBase implements NXPBaseplateView.BaseplateItemClickListener {
    private static final String KEY_PARAM_DATA = "params";
    private static final String KEY_PLATE_INFO = "plateInfo";
    public static final String TAG = "NXPBasePlateDialog";
    private NPAccount account;
    /**
     * A free-form map parsed from the params JSON; it is passed on to the help center and,
     * serialized again, to NPNCSDialog.
     */
    private Map<String, Object> params;
    private NXToyBasePlate plateInfo;
    /**
     * Optional listener; every path that reports a result checks it for null first.
     */
    private NXPPlateViewActionListener plateListener;

    public interface NXPPlateViewActionListener {
        /**
         * code is the tapped item's code, the plate group number for "today", or "" when the plate
         * is closed.
         */
        void onResult(String code, NXToyResult result);
    }

    /**
     * Both models travel as JSON strings, so the Bundle holds only plain strings; they are parsed
     * in createView.
     */
    public static NXPBasePlateDialog newInstance(Activity activity, String plateInfoJson, String paramsJson) {
        NXPBasePlateDialog dialog = new NXPBasePlateDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putString(KEY_PLATE_INFO, plateInfoJson);
        bundle.putString("params", paramsJson);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {
        NXPBaseplateView baseplateView = (NXPBaseplateView) View.inflate(this.applicationContext, R.layout.nxp_baseplate_view, null);
        this.account = NPAccount.getInstance(getActivity());
        String plateInfoJson = getArguments().getString(KEY_PLATE_INFO);
        String paramsJson = getArguments().getString("params");
        // Gson returns null for a null string, so a missing argument leaves plateInfo null and the
        // view is shown without a title or items.
        this.plateInfo = new Gson().fromJson(plateInfoJson, NXToyBasePlate.class);
        this.params = (Map) new Gson().fromJson(paramsJson, Map.class);
        NXToyBasePlate basePlate = this.plateInfo;
        if (basePlate != null) {
            baseplateView.setTitle(basePlate.title);
            baseplateView.setBaseplateInfo(this.plateInfo);
            // Scrolling is turned off when there are fewer items than the resource threshold. For
            // example, with a threshold of 6, a plate of 4 items cannot scroll, while 6 or more
            // items keep the view's own setting.
            int scrollableCount = getResources().getInteger(R.integer.baseplate_view_scroll_enable_count);
            ToyLog.d("Create baseplate view. scrollableCount:" + scrollableCount);
            if (this.plateInfo.items == null || this.plateInfo.items.size() < scrollableCount) {
                baseplateView.setScrollEnabled(false);
            }
        }
        baseplateView.setItemClickListener(this);
        baseplateView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                // Closing goes through onBackPressed, so the listener gets a PlateClosed result
                // before the dialog goes away.
                NXPBasePlateDialog.this.onBackPressed();
            }
        });
        return baseplateView;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // On a configuration change the whole view is inflated again from resources and set as the
        // new content; createView also parses the arguments again.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setContentView(createView());
        }
    }

    @Override
    public void onItemClick(NXToyPlateInfo item) {
        String code = item.code;
        Activity activity = getActivity();
        if (code.equalsIgnoreCase("notice")) {
            this.account.showNotice(activity);
        } else if (code.equalsIgnoreCase("faq")) {
            this.account.showFAQ(activity);
        } else if (code.equalsIgnoreCase("probability")) {
            this.account.showItemProbability(activity);
        } else if (code.equalsIgnoreCase("terms")) {
            this.account.showTermsList(activity, item.title);
        } else if (code.equalsIgnoreCase("account")) {
            this.account.showMyAccount(activity, item.title);
        } else if (code.equalsIgnoreCase("gameinfo")) {
            this.account.showGameInfo(activity);
        } else if (code.equalsIgnoreCase("cc")) {
            this.account.showHelpCenter(activity, this.params);
        } else if (code.equalsIgnoreCase("url")) {
            handleURL(item);
        } else if (code.equalsIgnoreCase("url_extern")) {
            handleURLExtern(item);
        } else if (code.equalsIgnoreCase("meta_js")) {
            handleMeta(item);
        } else if (code.equalsIgnoreCase("forum")) {
            handleForum(item);
        } else if (code.equalsIgnoreCase("game_data_migration_backup")) {
            handleDataBackup(item);
        } else if (code.equalsIgnoreCase("game_data_migration_restore")) {
            handleDataRestore(item);
        } else if (code.equalsIgnoreCase("push_sms")) {
            handlePushSetting(item);
        } else if (code.equalsIgnoreCase("today")) {
            handleToday(activity);
        } else if (code.equalsIgnoreCase("community")) {
            handleCommunity(item);
        } else if (code.equalsIgnoreCase("account_withdrawal")) {
            handleNexonUnregister(item.title);
        } else if (code.equalsIgnoreCase("kakao_account")) {
            handleKakaoAccount(item);
        }
    }

    private void handleToday(Activity activity) {
        // The group number is captured here because it is reported back as the result code when an
        // entry is clicked.
        final int groupCode = this.plateInfo.group;
        this.account.showToday(activity, groupCode, false, new NPTodayListener() {
            @Override
            public void onClick(String result) {
                NXToyPlateActionPerformedResult actionResult = new NXToyPlateActionPerformedResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
                actionResult.requestTag = NXToyRequestTag.PlateButtonClick.getValue();
                actionResult.result = result;
                if (NXPBasePlateDialog.this.plateListener != null) {
                    NXPBasePlateDialog.this.plateListener.onResult(String.valueOf(groupCode), actionResult);
                }
                // After the click result, onBackPressed sends a second callback with an empty code
                // and the PlateClosed tag, and then closes the plate.
                NXPBasePlateDialog.this.onBackPressed();
            }

            @Override
            public void onClose(NXToyCloseResult result) {
            }
        });
    }

    public void setPlateListener(NXPPlateViewActionListener plateListener) {
        this.plateListener = plateListener;
    }

    private void handleURL(NXToyPlateInfo item) {
        Activity activity = getActivity();
        // params is turned back into JSON, because NPNCSDialog takes its parameters as a string.
        String paramsJson = new Gson().toJson(this.params, Map.class);
        String url = makeWebUrlFromMeta(item.meta);
        NXPWebInfo webInfo = new NXPWebInfo();
        webInfo.setUrl(url);
        webInfo.setTitle(item.title);
        ToyLog.dd("internal url:" + url);
        // URLs that contain this fixed support host open in NPNCSDialog, which also receives the
        // params; all other URLs open in the generic web view.
        if (url.contains("support.acme.example")) {
            NPNCSDialog.newInstance(activity, webInfo, paramsJson).showDialog(activity, "NPNCSDialog");
        } else {
            this.account.showWeb(activity, webInfo, null);
        }
    }

    private void handleURLExtern(NXToyPlateInfo item) {
        String url = makeWebUrlFromMeta(item.meta);
        // The URL is handed to whatever app can view it; any exception from startActivity, such as
        // when no app handles the URL, is only logged.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getActivity().startActivity(intent);
        } catch (Exception e) {
            ToyLog.d("exception :" + e);
        }
    }

    private void handleMeta(NXToyPlateInfo item) {
        // The meta map is sent as a JSON object string, for example {"key":"value"}, or as "" when
        // the item has no meta.
        NXToyPlateActionPerformedResult actionResult = new NXToyPlateActionPerformedResult(0, "", "");
        actionResult.requestTag = NXToyRequestTag.PlateButtonClick.getValue();
        if (item.meta != null) {
            ToyLog.d("meta " + item.meta.toString());
            actionResult.result = new JSONObject(item.meta).toString();
        } else {
            actionResult.result = "";
        }
        NXPPlateViewActionListener listener = this.plateListener;
        if (listener != null) {
            listener.onResult("meta_js", actionResult);
        }
        // dismiss is used rather than onBackPressed, so no extra PlateClosed callback follows the
        // meta result.
        dismiss();
    }

    private void handleForum(NXToyPlateInfo item) {
        // When meta has no "forumId" key, -1 is passed as the forum id.
        int forumId = item.meta.containsKey("forumId") ? Integer.valueOf(item.meta.get("forumId").toString()).intValue() : -1;
        this.account.showForum(getActivity(), forumId);
    }

    private void handleDataBackup(NXToyPlateInfo item) {
        this.account.showDataBackup(getActivity(), item.title, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (NXPBasePlateDialog.this.plateListener != null) {
                    NXPBasePlateDialog.this.plateListener.onResult("game_data_migration_backup", result);
                }
            }
        });
    }

    private void handleDataRestore(NXToyPlateInfo item) {
        this.account.showDataRestore(getActivity(), item.title, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (NXPBasePlateDialog.this.plateListener != null) {
                    NXPBasePlateDialog.this.plateListener.onResult("game_data_migration_restore", result);
                }
                // The plate closes only after a restore with error code 0; after a failure it
                // stays open.
                if (result.errorCode == 0) {
                    NXPBasePlateDialog.this.dismiss();
                }
            }
        });
    }

    private void handlePushSetting(NXToyPlateInfo item) {
        NXPPushMenuOption option = new NXPPushMenuOption();
        // Each label defaults to "" when meta does not have its key.
        String pushLabel = (item.meta.isEmpty() || !item.meta.containsKey("push_label")) ? "" : item.meta.get("push_label").toString();
        String phoneLabel = (item.meta.isEmpty() || !item.meta.containsKey("phone_label")) ? "" : item.meta.get("phone_label").toString();
        String nightPushLabel = (item.meta.isEmpty() || !item.meta.containsKey("night_push_label")) ? "" : item.meta.get("night_push_label").toString();
        String emailLabel = (item.meta.isEmpty() || !item.meta.containsKey("email_label")) ? "" : item.meta.get("email_label").toString();
        option.setTitle(item.title);
        option.setPushLabelName(pushLabel);
        option.setSmsLabelName(phoneLabel);
        option.setNightPushLabelName(nightPushLabel);
        option.setEmailLabelName(emailLabel);
        NXPPush.showPushSettingDialog(getActivity(), option, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (NXPBasePlateDialog.this.plateListener != null) {
                    NXPBasePlateDialog.this.plateListener.onResult("push_sms", result);
                }
            }
        });
    }

    private void handleCommunity(NXToyPlateInfo item) {
        // Without a listener this item does nothing at all; with one, it reports the meta JSON
        // under the PlateClosed tag and closes the plate.
        if (this.plateListener != null) {
            NXToyPlateActionPerformedResult actionResult = new NXToyPlateActionPerformedResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
            actionResult.requestTag = NXToyRequestTag.PlateClosed.getValue();
            if (item.meta != null) {
                actionResult.result = new JSONObject(item.meta).toString();
            }
            this.plateListener.onResult("community", actionResult);
            dismiss();
        }
    }

    private void handleNexonUnregister(String title) {
        NXToyPlateManager.getInstance().showNexonUnregister(getActivity(), title, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (NXPBasePlateDialog.this.plateListener != null) {
                    NXPBasePlateDialog.this.plateListener.onResult("account_withdrawal", result);
                }
                // The plate closes after the withdrawal flow returns, whether it succeeded or not.
                NXPBasePlateDialog.this.dismiss();
            }
        });
    }

    private void handleKakaoAccount(NXToyPlateInfo item) {
        NXToyPlateManager.getInstance().showKakaoAccountSettings(getActivity());
    }

    // Builds "url?query" from the item's meta; empty when no url is given
    private String makeWebUrlFromMeta(Map map) {
        StringBuilder sb = new StringBuilder();
        if (map == null || map.isEmpty()) {
            return "";
        }
        if (!map.containsKey("url")) {
            return "";
        }
        String url = map.get("url").toString();
        if (NXStringUtil.isNull(url)) {
            return "";
        }
        sb.append(url);
        if (!map.containsKey("query")) {
            return sb.toString();
        }
        String query = map.get("query").toString();
        if (NXStringUtil.isNull(query)) {
            return sb.toString();
        }
        if (!url.endsWith("?") && !query.startsWith("?")) {
            sb.append("?");
        }
        sb.append(query);
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // Every close that goes through here first reports a success result with an empty code and
        // the PlateClosed tag, then closes the dialog.
        NXPPlateViewActionListener listener = this.plateListener;
        if (listener != null) {
            NXToyResult result = new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
            result.requestTag = NXToyRequestTag.PlateClosed.getValue();
            listener.onResult("", result);
        }
        super.onBackPressed();
    }
}
