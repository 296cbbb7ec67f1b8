package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.toy.android.ui.board.NPCSDialog;
import kr.co.callalin.toy.android.ui.board.NPEventWebDialog;
import kr.co.callalin.toy.android.ui.board.NPFAQDialog;
import kr.co.callalin.toy.android.ui.board.NPNoticeDialog;
import kr.co.callalin.toy.android.ui.board.NPShopDialog;
import kr.co.callalin.toy.android.ui.board.NPShowTodayDialog;
import kr.co.callalin.toy.android.ui.board.NXPOfferwallDialog;
import kr.co.callalin.toy.android.ui.board.NXPSurveyDialog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The web boards: builds the page of each (notice, FAQ, help center, today, offerwall, web shop, event, survey,
 * plain web) on the page or web shop server, shows its screen, and keeps the plain web screen for closeWeb.
 */
public class NXBoardManager {

    private static NXBoardManager instance;

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private NXPWebDialog webDialog;

    private NXBoardManager() {
    }

    public static NXBoardManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NXBoardManager.class) {
                if (instance == null) {
                    instance = new NXBoardManager();
                }
            }
        }
        return instance;
    }

    /** A page of the server type, for the service (client_id). */
    private static String pageUrl(NXPApplicationConfigInterface.ServerType serverType, String path) {
        return NXPApplicationConfigManager.getInstance().getServerURL(serverType) + path + (path.contains("?") ? "&" : "?")
                + "client_id=" + NXToyCommonPreferenceController.getInstance().getServiceClientId();
    }

    /**
     * Shows the web page of the info; its schemes reach their listeners, and closing it answers the listener.
     */
    public void showWeb(Activity activity, NXPWebInfo webInfo, NPCloseListener listener) {
        if (webInfo == null || NXStringUtil.isNull(webInfo.getUrl())) {
            ToyLog.d("showWeb(). no url to show. webInfo:" + webInfo);
            if (listener != null) {
                NXToyCloseResult result = new NXToyCloseResult(NXToyErrorCode.INVALID_ARGS.getCode(), "no url to show");
                result.requestTag = NXToyRequestTag.CloseWeb.getValue();
                listener.onClose(result);
            }
            return;
        }
        NXPWebDialog dialog = NXPWebDialog.newInstance(activity, webInfo);
        dialog.setSchemeActions(webInfo.getSchemeActions());
        dialog.setCloseListener(listener);
        dialog.showDialog(activity, NXPWebDialog.TAG);
        webDialog = dialog;
    }

    /** Closes the web page showWeb showed (its listener hears it). */
    public void closeWeb() {
        NXPWebDialog dialog = webDialog;
        webDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showSurvey(Activity activity, NXPWebInfo webInfo, NPCloseListener listener) {
        NXPSurveyDialog dialog = NXPSurveyDialog.newInstance(activity, webInfo);
        dialog.setCloseListener(listener);
        dialog.showDialog(activity, NXPSurveyDialog.TAG);
    }

    public void showNotice(Activity activity, NPCloseListener listener) {
        NPNoticeDialog dialog = NPNoticeDialog.newInstance(activity);
        dialog.setCloseListener(listener);
        dialog.showDialog(activity, NPNoticeDialog.TAG);
    }

    public void showFAQ(Activity activity) {
        NPFAQDialog.newInstance(activity).showDialog(activity, NPFAQDialog.TAG);
    }

    /** The customer center (the page server's /cc); the game's parameters reach the page as its meta info. */
    public void showHelpCenter(Activity activity, Map<String, Object> params) {
        NXPWebInfo webInfo = new NXPWebInfo(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page) + "/cc");
        webInfo.setFullScreen(true);
        NPCSDialog.newInstance(activity, webInfo, params == null ? null : NXJsonUtil.toJsonString(params)).showDialog(activity, NPCSDialog.TAG);
    }

    public void showForum(Activity activity, int forumId) {
        showPage(activity, pageUrl(NXPApplicationConfigInterface.ServerType.Page, "/forum?forum_id=" + forumId));
    }

    public void showItemProbability(Activity activity) {
        showPage(activity, pageUrl(NXPApplicationConfigInterface.ServerType.Page, "/probability"));
    }

    public void showGameInfo(Activity activity) {
        showPage(activity, pageUrl(NXPApplicationConfigInterface.ServerType.Page, "/gameinfo"));
    }

    private void showPage(Activity activity, String url) {
        NXPWebInfo webInfo = new NXPWebInfo(url);
        webInfo.setFullScreen(true);
        showWeb(activity, webInfo, null);
    }

    public void showEventWeb(Activity activity, String url) {
        NPEventWebDialog.newInstance(activity, url).showDialog(activity, NPEventWebDialog.TAG);
    }

    /**
     * The today page of the group, unless the user asked not to see it today (then the listener hears it at once,
     * with NOT_USED_SHOWTODAY). Its "don't show today" box is shown when asked for.
     */
    public void showToday(Activity activity, int groupCode, boolean useDontShowToday, final NPTodayListener listener) {
        String today = NXDateUtil.getCurrentTimeFormat(NPShowTodayDialog.KEY_DATE_FORMAT);
        if (today.equals(NXToyCommonPreferenceController.getInstance().getNotShowDateForShowToday(groupCode))) {
            ToyLog.d("showToday(). not shown today. groupCode:" + groupCode);
            if (listener != null) {
                NXToyCloseResult result = new NXToyCloseResult(NXToyErrorCode.NOT_USED_SHOWTODAY.getCode(), "not shown today");
                result.screenName = "today";
                result.requestTag = NXToyRequestTag.ShowToday.getValue();
                listener.onClose(result);
            }
            return;
        }

        NXPWebInfo webInfo = new NXPWebInfo(pageUrl(NXPApplicationConfigInterface.ServerType.Page, "/today?group=" + groupCode));
        webInfo.setFullScreen(true);
        NPShowTodayDialog dialog = NPShowTodayDialog.newInstance(activity, webInfo, groupCode, useDontShowToday);
        if (listener != null) {
            dialog.setTodayMetaCallbackListener(new NPShowTodayDialog.TodayMetaCallbackListener() {
                @Override
                public void onClick(String meta) {
                    listener.onClick(meta);
                }
            });
            dialog.setCloseListener(new NPCloseListener() {
                @Override
                public void onClose(NXToyCloseResult result) {
                    listener.onClose(result);
                }
            });
        }
        dialog.showDialog(activity, NPShowTodayDialog.TAG);
    }

    /**
     * The web shop's page of the product type, with the user's session; a META link of the shop and its close answer
     * the listener.
     */
    public void webShop(Activity activity, int productType, final NPListener listener) {
        NXPWebInfo webInfo = new NXPWebInfo(pageUrl(NXPApplicationConfigInterface.ServerType.WebShop, "/shop?product_type=" + productType));
        webInfo.setFullScreen(true);
        webInfo.setEventWeb(true);
        NPShopDialog dialog = NPShopDialog.newInstance(activity, webInfo);
        dialog.setResultListener(listener);
        if (listener != null) {
            dialog.setCloseListener(new NPCloseListener() {
                @Override
                public void onClose(NXToyCloseResult result) {
                    listener.onResult(result);
                }
            });
        }
        dialog.showDialog(activity, NPShopDialog.TAG);
    }

    /** Whether the service has an offerwall (entering the service tells). */
    public boolean isAvailableOfferwall() {
        return NXStringUtil.isNotNull(NXToyCommonPreferenceController.getInstance().getOfferwallId());
    }

    /** The service's offerwall; without one the listener hears OFFERWALL_INCORRECT_CALL. */
    public void showOfferwall(Activity activity, NPCloseListener listener) {
        NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
        if (!isAvailableOfferwall()) {
            ToyLog.d("showOfferwall(). the service has no offerwall.");
            if (listener != null) {
                NXToyCloseResult result = new NXToyCloseResult(NXToyErrorCode.OFFERWALL_INCORRECT_CALL.getCode(), "the service has no offerwall");
                result.screenName = "offerwall";
                result.requestTag = NXToyRequestTag.ShowOfferwall.getValue();
                listener.onClose(result);
            }
            return;
        }
        NXPWebInfo webInfo = new NXPWebInfo(pageUrl(NXPApplicationConfigInterface.ServerType.Page, "/offerwall?offerwall_id=" + preference.getOfferwallId()));
        NXPOfferwallDialog dialog = NXPOfferwallDialog.newInstance(activity, webInfo, preference.getOfferwallTitle());
        dialog.setCloseListener(listener);
        dialog.showDialog(activity, NXPOfferwallDialog.TAG);
    }
}
