/*
 * Loads banner lists from the server and drops any banner the user hid for today. It shows the
 * rest in a full-screen dialog, routes each banner click by its land type, and shows an ending
 * banner kept in preferences. One lazily created instance holds the preference controller, the
 * locale manager and the latest starting and ending banner listeners. showBanner and
 * showEndingBanner store the listener that the later click and dismiss calls report to, so those
 * calls reach a listener only after the matching show call. Each counted click is posted with no
 * result listener before any navigation happens.
 */
package kr.co.callalin.npaccount.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.NXPFinalizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.board.NXPCommunityManager;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.promotion.request.NXToyGetBannerListRequest;
import kr.co.callalin.npaccount.promotion.request.NXToyIncrBannerClickCountRequest;
import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Manager class related to banner.
 *
 */
public class NXBannerManager {
	private NXToyCommonPreferenceController commonPrefCtl;
	private NXToyLocaleManager localeManager;
	
	/**
	 * Overwritten on every showBanner call and read by clickBanner and dismissBannerDialog; while
	 * it is null those methods skip their notifications.
	 */
	private NPBannerListener bannerListener;
	/**
	 * Overwritten on every showEndingBanner call; while it is null, ending banner clicks, exit and
	 * dismiss still run but notify no one.
	 */
	private NPEndingBannerListener endingBannerListener;
	
	/**
	 * The context is used only to look up the locale manager; the preference controller is a
	 * context-free singleton.
	 */
	private NXBannerManager(Context context) {
		commonPrefCtl = NXToyCommonPreferenceController.getInstance();
		localeManager = NXToyLocaleManager.getInstance(context);
	}

    /** Clears the singleton instance when finalized by the platform */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            // Once the platform finalizes, the next getInstance builds a fresh manager, so both
            // stored listeners are lost and must be set again by a show call.
            instance = null;
        }
    };

    private static NXBannerManager instance = null;

    /**
     * The context matters only on the call that creates the instance; later calls return the
     * existing manager and ignore their argument.
     */
    public static NXBannerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NXBannerManager.class) {
                if (instance == null) {
                    instance = new NXBannerManager(context);
                }
            }
        }
        return instance;
    }

	// groupCode
	public static final String BANNER_GROUPCODE_ENDING_BANNER = "0";
	/**
	 * These string group codes are only sent with click-count requests; showBanner and getBanners
	 * take the group as an int instead.
	 */
	public static final String BANNER_GROUPCODE_STARTING_BANNER = "1";
    
    // request about banner.
	public static final int REQ_BANNER_CLICK_IMG = 0;
	/**
	 * The starting-banner and ending-banner click codes share the values 0 and 1, so a clickLoc
	 * value means something only together with the method it is passed to.
	 */
	public static final int REQ_BANNER_CLICK_BTN = 1;
	public static final int REQ_ENDINGBANNER_CLICK_IMG = 0;
	public static final int REQ_ENDINGBANNER_CLICK_BTN = 1;
	public static final int REQ_ENDINGBANNER_CLICK_END = 2;
    public static final int REQ_ENDINGBANNER_DISMISS = 3;

    /**
     * Get the banners of the given group, and show a full banner.
     *
     * @param activity current activity
     * @param groupCode group code for shown banner
     * @param bannerListener {@link kr.co.callalin.npaccount.listener.NPBannerListener} - Listener for banner.
     */
    public void showBanner(final Activity activity, final int groupCode, final NPBannerListener bannerListener) {
    	// The field keeps this listener for later clicks and dismissals, while the response
    	// callback below uses the parameter itself.
    	this.bannerListener = bannerListener;

        NXToyGetBannerListRequest request = new NXToyGetBannerListRequest(groupCode);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                ToyLog.it(NXToyIntegrationTestCode.ShowBannerCallback, "Callback to show banner.", "resultJsonStr", result);

                // A server error result is forwarded unchanged, so the listener sees the postman's
                // own error code and tag.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    bannerListener.onFailed(result);
                } else {
                    final NXToyBannerListResult bannerListResult = (NXToyBannerListResult)result;
                    // filter only the banner could be shown
                    ArrayList<NXToyBanner> allBannerList = new ArrayList<NXToyBanner>(bannerListResult.result.bannerList);

                    // An empty server list is reported as NOT_REGISTERED_BANNER, with the
                    // GetBannerList tag so that it looks like a response to that request.
                    if (allBannerList.size() == 0) {
                    	NXToyBannerListResult bannerError = new NXToyBannerListResult(NXToyErrorCode.NOT_REGISTERED_BANNER.getCode(), localeManager.getString(R.string.npres_banner_not_registered));
                    	bannerError.requestTag = NXToyRequestTag.GetBannerList.getValue();

            			bannerListener.onFailed(bannerError);
            			
            			return;
                    }
                    
                	ArrayList<NXToyBanner> showBannerList = new ArrayList<NXToyBanner>();
                    // A banner is skipped only when its stored hide date equals today's yyyyMMdd
                    // string exactly, so a banner hidden on one day appears again on the next.
                    String currentDtStr = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");

                    for (NXToyBanner banner : allBannerList) {
                        String dateNotShow = commonPrefCtl.getNotShowDateForBanner(banner.sn);
						if (dateNotShow.equalsIgnoreCase(currentDtStr)) {
							continue;
						}

						showBannerList.add(banner);
                    }
                    
                    // Banners exist but all are hidden today; the code differs from the empty case
                    // (HAVENT_SHOW_BANNER), but the message string is the same.
                    if (showBannerList.size() == 0) {
                    	// Banner is not exist or is not showing now.
                    	NXToyBannerListResult bannerError = new NXToyBannerListResult(NXToyErrorCode.HAVENT_SHOW_BANNER.getCode(), localeManager.getString(R.string.npres_banner_not_registered));
                    	bannerError.requestTag = NXToyRequestTag.GetBannerList.getValue();

            			bannerListener.onFailed(bannerError);
            			
            			return;
                    }
                    
                    // remove unused banner from list
                    final NXToyBannerListResult.ResultSet resultSet = bannerListResult.result;
                    // The filtered list replaces the list inside the server result object itself,
                    // and the dialog reads it from there.
                    resultSet.bannerList = showBannerList;

		    		// The request callback may run off the main thread, and the dialog must be
		    		// created and shown on the UI thread.
		    		activity.runOnUiThread(new Runnable() {
						public void run() {
	                		NPFullBannerDialog dialog = NPFullBannerDialog.newInstance(activity);
	                		dialog.setBannerInfoList(resultSet.bannerList);
		    				dialog.setGroupCode(groupCode);
		    				dialog.showDialog(activity, "NPFullBannerDialog");
						}
		    		});
                }
            }
        });
    }

    /**
     * Store date not to show the banner again.
     * 
     * @param bannerSn a sn of the banner
     * @param date date not to show the banner again
     */
    public void setNotShowDateForBanner(int bannerSn, String date) {
    	// For this to hide a banner, the date must use the same yyyyMMdd format that showBanner
    	// compares against.
    	commonPrefCtl.setNotShowDateForBanner(bannerSn, date);
    }

    /**
     * Dismiss the starting banner. This call {@link NPBannerListener#onDismissBanner()}.
     *
     * @param dialog Banner dialog
     */
    public void dismissBannerDialog(Dialog dialog) {
    	// The dialog is dismissed before the listener is told, so the listener sees it already
    	// closed; a null dialog would throw before any notification.
    	dialog.dismiss();
    	
    	if (bannerListener != null) {
    		bannerListener.onDismissBanner();
    	}
    }

    /**
     * The request is posted with a null listener, so the count is sent without waiting and any
     * failure goes unseen here.
     */
    private void incrBannerClickCount(String groupCode, int bannerSn, int clickLoc) {
        NXToyIncrBannerClickCountRequest request = new NXToyIncrBannerClickCountRequest(groupCode, bannerSn, clickLoc);
        NXToyRequestPostman.getInstance().postRequest(request, null);
    }

    /**
     * Click a banner.
     *
     * @param activity Activity for banner
     * @param bannerDialog Banner dialog
     * @param banner {@link NXToyBanner} model linked with banner
     * @param clickLoc clickLocation on banner
     */
    public void clickBanner(final Activity activity, final NPFullBannerDialog bannerDialog, NXToyBanner banner, int clickLoc) {
    	// The click is counted under the starting group code before the land type is checked, so
    	// it is counted even if the navigation that follows fails or returns early.
    	incrBannerClickCount(NXBannerManager.BANNER_GROUPCODE_STARTING_BANNER, banner.sn, clickLoc);
    	
		// type of link
		NXToyBanner.NXToyBannerLandType landType = NXToyBanner.NXToyBannerLandType.valueOf(banner.landType);
        // The int landType from the server is mapped to an enum constant; each case decides
        // whether the banner dialog closes.
        switch (landType) {
		case OPEN_URL:
			try {
				// For an empty or null URL, parseUriFromUrlString returns null; any exception from
				// building or starting the intent is only logged. In this case the banner dialog
				// stays open.
				Intent i = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(banner.landURL));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);
			} catch (Exception e) {
				ToyLog.d("FullBanner uri moving failed. exception:" +  e.toString());
			}
			break;
		case META:
            // Only META closes the dialog before handing landInfo to the listener; the app
            // interprets that string itself.
            bannerDialog.closeBanner();

        	if (bannerListener != null) {
                bannerListener.onBannerClick(activity, banner.landInfo);
            }
            break;
        // WEB_VIEW and NOTICE are handled the same way: landURL opens in the board manager's
        // full-screen web view, and the banner stays open beneath it.
        case WEB_VIEW:
		case NOTICE:
    		NXPWebInfo webInfo = new NXPWebInfo();
    		webInfo.setUrl(banner.landURL);
    		webInfo.setFullScreen(true);
            NXBoardManager.getInstance(activity.getApplicationContext()).showWeb(activity, webInfo, null);
			break;
        // If the activity is no longer running, the method returns without opening the community,
        // but the click has already been counted above.
        case COMMUNITY: {
        	// check validatity of activity
        	if(NXActivityUtil.isNotRunningActivity(activity)) {
            	return;
            }
        	
            Map<String,String> etcParam = new HashMap<String, String>();
            if (banner.community != null) {
            	etcParam.put("threadId", String.valueOf(banner.community.threadId));
            }

            // The first callback covers banner clicks inside the community, the close callback
            // does nothing, and the third shows an alert for any result it receives.
            NXPCommunityManager.getInstance().showCommunity(activity, etcParam, new NPBannerClickListener() {
                /**
                 * Callback method called when a banner is clicked.
                 * 
				 * @param param string param from metabase.
                 */
				@Override
				public void onClickBanner(String param) {
					// A banner clicked inside the community closes the starting banner, then
					// reports both a click and a dismissal to the listener, in that order.
					bannerDialog.closeBanner();
					if (bannerListener != null) {
						bannerListener.onBannerClick(activity, param);
						bannerListener.onDismissBanner();
					}
				}
            }, new NPCloseListener() {
				@Override
				public void onClose(NXToyCloseResult result) {
				}
			}, new NPListener() {
				// Any result delivered here is shown as the generic community error alert; the
				// activity is checked again because this can arrive after the activity has
				// finished.
				@Override
				public void onResult(NXToyResult result) {
					// check validatity of activity
					if(NXActivityUtil.isNotRunningActivity(activity)) {
						return;
					}
					
					kr.co.callalin.npaccount.NXToyLocaleManager localeManager = kr.co.callalin.npaccount.NXToyLocaleManager.getInstance(activity.getApplicationContext());
					new NXPAlertDialog.Builder(activity)
						.setMessage(localeManager.getString(R.string.npres_community_error_in_baseplate))
						.setPositiveButton(localeManager.getString(R.string.confirm), null)
						.create()
						.show();
				}
			});
            }
			break;
        // SURVEY differs from WEB_VIEW only in calling showSurvey, which also gets a full-screen
        // web info built from landURL.
        case SURVEY: {
    		NXPWebInfo surveyInfo = new NXPWebInfo();
    		surveyInfo.setUrl(banner.landURL);
    		surveyInfo.setFullScreen(true);
            NXBoardManager.getInstance(activity.getApplicationContext()).showSurvey(activity, surveyInfo, null);
            }
            break;
		}
    }
    
    /**
     * Request a Banner list webservice for service.
     * 
	 * @param groupCode 0: ending banner, 1: starting banner
     * @param listener {@link kr.co.callalin.toy.listener.NPListener}
     */
    public void getBanners(final int groupCode, final NPListener listener) {
    	// Unlike showBanner, the raw result goes straight to the listener: no hide-date filtering,
    	// no empty-list error, and no thread switch.
    	NXToyGetBannerListRequest request = new NXToyGetBannerListRequest(groupCode);
    	NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				if (listener != null) {
					listener.onResult(result);
				}
			}
		});
    }

    /**
     * Click the ending banner.
     *
     * @param activity Activity for endingBanner
     * @param endingBannerDialog Ending banner dialog
     * @param banner {@link NXToyBanner} model linked with banner
     * @param clickLoc clickLocation on ending banner
     */
    public void clickClosingBanner(final Activity activity, final NXPClosingBannerDialog endingBannerDialog, NXToyBanner banner, int clickLoc) {
    	// Only image and button clicks are counted and routed by land type; end and dismiss just
    	// notify the ending listener. Any other clickLoc value does nothing.
    	switch (clickLoc) {
		case REQ_ENDINGBANNER_CLICK_IMG:
		case REQ_ENDINGBANNER_CLICK_BTN:
	    	incrBannerClickCount(NXBannerManager.BANNER_GROUPCODE_ENDING_BANNER, banner.sn, clickLoc);
	    	handleClosingBannerClick(activity, endingBannerDialog, banner, clickLoc);
			break;
		case REQ_ENDINGBANNER_CLICK_END:
	    	if (endingBannerListener != null) {
	    		endingBannerListener.onExit(activity);
	    	}
			break;
        case REQ_ENDINGBANNER_DISMISS:
            if (endingBannerListener != null) {
                endingBannerListener.onDismissBanner();
            }
            break;
		}
    }

    /**
     * Mirrors the starting banner's COMMUNITY case, but it dismisses the ending dialog directly
     * and reports to the ending banner listener.
     */
    private void handleEndingBannerToCommunity(final Activity activity, final NXPClosingBannerDialog endingBannerDialog, NXToyBanner.NXToyBannerCommunity community) {
    	// check validatity of activity
    	if(NXActivityUtil.isNotRunningActivity(activity)) {
        	return;
        }
    	
        Map<String,String> etcParam = new HashMap<String, String>();
        if (community != null) {
        	etcParam.put("threadId", String.valueOf(community.threadId));
        }
        
        NXPCommunityManager.getInstance().showCommunity(activity, etcParam, new NPBannerClickListener() {
            @Override
            public void onClickBanner(String param) {
                // The ending dialog is dismissed before the listener gets the click and then the
                // dismissal.
                endingBannerDialog.dismiss();
                if (endingBannerListener != null) {
                    endingBannerListener.onBannerClick(activity, param);
                    endingBannerListener.onDismissBanner();
                }
            }
        }, new NPCloseListener() {
        	@Override
        	public void onClose(NXToyCloseResult result) {
        	}
        }, new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				// check validatity of activity
				if(NXActivityUtil.isNotRunningActivity(activity)) {
					return;
				}

				NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
				new NXPAlertDialog.Builder(activity)
					.setMessage(localeManager.getString(R.string.npres_community_error_in_baseplate))
					.setPositiveButton(localeManager.getString(R.string.confirm), null)
					.create()
					.show();
			}
		});
    }
    
    /**
     * The image and the button each carry their own land settings. For example, clickLoc 0 (image)
     * reads imgLandType, imgLandURL, imgLandInfo and imgCommunity, and any other value reads the
     * plain button fields.
     */
    private void handleClosingBannerClick(final Activity activity, final NXPClosingBannerDialog endingBannerDialog, NXToyBanner banner, int clickLoc) {
    	int landType;
		String landUrl;
		String landInfo;
		NXToyBanner.NXToyBannerCommunity community;
		
		// The log prefix starts as the button text and switches to the image text only on the
		// image branch, so a failed launch logs which part was tapped.
		String toyLogMsg = "endingBanner button uri moving failed. exception:";
		if (clickLoc == NXBannerManager.REQ_ENDINGBANNER_CLICK_IMG) {
			landType = banner.imgLandType;
			landUrl = banner.imgLandURL;
			landInfo = banner.imgLandInfo;
			community = banner.imgCommunity;

			toyLogMsg = "endingBanner image uri moving failed. exception:";
		} else {
			landType = banner.landType;
			landUrl = banner.landURL;
			landInfo = banner.landInfo;
			community = banner.community;
		}
		
		// link type
		NXToyBanner.NXToyBannerLandType type = NXToyBanner.NXToyBannerLandType.valueOf(landType);
		switch (type) {
		case OPEN_URL:
			// An empty URL is skipped silently here, while the starting banner path passes it on
			// and relies on the caught exception.
			if (NXStringUtil.isNotNull(landUrl)) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(landUrl));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(i);

				} catch (Exception e) {
					e.printStackTrace();
					ToyLog.d(toyLogMsg + e.toString());
				}
			}
			break;
		case COMMUNITY: {
			handleEndingBannerToCommunity(activity, endingBannerDialog, community);
            }
			break;
		// NONE makes the tap a no-op apart from the click count already sent by
		// clickClosingBanner.
		case NONE:
			break;
		// Every remaining land type, including META, WEB_VIEW, NOTICE and SURVEY, closes the
		// ending dialog and passes landInfo to the listener instead of opening a page.
		default:
			endingBannerDialog.dismiss();
			if (endingBannerListener != null) {
				endingBannerListener.onBannerClick(activity, landInfo);
			}
			break;
		}
    }

    /**
     * Show the ending banner stored in preferences.
     * 
     * @param activity Activity for endingBanner
     * @param bannerListener {@link kr.co.callalin.npaccount.listener.NPEndingBannerListener} - Listener for endingBanner.
     */
    public void showEndingBanner(Activity activity, NPEndingBannerListener bannerListener) {
    	this.endingBannerListener = bannerListener;
    	
    	// No request is made: the dialog is built from the ending banner held in common
    	// preferences.
    	NXPClosingBannerDialog dialog = NXPClosingBannerDialog.newInstance(activity, commonPrefCtl.getEndingBanner());
    	
    	dialog.showDialog(activity, "NXPClosingBannerDialog");
    }

	/**
     * Convert String to Uri format.
     * 
     * @param urlString link url for banner
     * @return Uri format tranfromed from String link url
     */
    public Uri parseUriFromUrlString(String urlString) {
		// Returns null for a null or empty string. The emptiness check runs before trimming, so a
		// whitespace-only string passes it and is parsed as an empty URI.
		Uri uri = null;

		if (urlString != null && !urlString.isEmpty()) {
			urlString = urlString.trim();
			uri = Uri.parse(urlString);
		} else {
			ToyLog.d("In parseUriFromUrlString, url is empty string:[" + urlString + "]");
		}

		return uri;
	}
}
