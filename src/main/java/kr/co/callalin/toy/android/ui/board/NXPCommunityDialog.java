/*
 * A full-screen dialog fragment shows a tabbed community screen with a native home tab and two
 * web-view tabs, board and profile. newInstance packs the community result as JSON, plus an
 * optional thread or board id, into the arguments; onCreate restores them, and createView builds a
 * container for the current orientation that pulls tab views lazily through the adapter methods
 * and caches them in contentViews. onCreateView then sends any requested thread or board to the
 * link handler, which loads board pages whose URLs getUrl builds from session and locale data.
 * Pages call back through three scheme actions registered on every request: external link, tab
 * switch and maintenance. The window stays non-focusable until show applies the immersive flags,
 * and a layout listener shrinks the current web view while the keyboard is up. On platforms below
 * API 21, picked images are uploaded by an AsyncTask as a multipart POST, and the server reply is
 * handed to page script.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.Map;

import com.callalin.core.util.NXFileUtil;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.mdev.android.web.jsinterface.NXPToyGalleryJsInterface;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerListener;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityContentView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityHomeView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityLinkHandler;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityTabItem;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityThreadListener;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityWebView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar;
import kr.co.callalin.toy.android.ui.web.NXPWebView;

/**
 * The dialog is its own adapter, banner listener and thread listener, so the container and the
 * home view call straight back into this instance and share its contentViews cache.
 */
public class NXPCommunityDialog extends NPDialogBase implements NXPCommunityBannerListener, NXPCommunityThreadListener, NXPCommunityView.NXPCommunityViewAdapter {

	public static final String TAG = "NXPCommunityDialog";
	/**
	 * Reported as screenName in the close result that onDismiss sends.
	 */
	public static final String SCREEN_NAME = "community";

	/**
	 * Argument keys; KEY_THREAD_ID and KEY_BOARD_ID are also the keys newInstance looks up in the
	 * caller's metadata map.
	 */
	private static final String KEY_COMMUNITY_INFO = "communityInfo";
	private static final String KEY_THREAD_ID = "threadId";
	private static final String KEY_BOARD_ID = "boardId";
	private static final String KEY_MAINTENANCE_MODE = "maintenanceMode";

	/**
	 * Each path ends with '?' because getUrl appends the query parameters directly after it;
	 * getUrl also switches on these exact strings to choose path-specific parameters, so a new
	 * path needs a matching case there.
	 */
	private static final String PATH_BOARD_MAIN = "/sdk/board_main?";
	private static final String PATH_BOARD_VIEW = "/sdk/board_view?";
	private static final String PATH_BOARD_LIST = "/sdk/board_list?";
	private static final String PATH_BOARD_WRITE = "/sdk/board_write?";
	private static final String PATH_PROFILE = "/sdk/profile?";
	private static final String PATH_UNKNOWN = "/sdk/fail?";

	/**
	 * Prefixes registered as scheme actions on every community request; processLinkScheme also
	 * uses the link prefix's length to cut the encoded target URL out of the scheme data.
	 */
	private static final String COMMUNITY_SCHEME_LINK = "toy://community/link?url=";
	private static final String COMMUNITY_SCHEME_TABS = "toy://community/tabs/";
	private static final String COMMUNITY_SCHEME_MAINTENANCE = "toy://community/maintenance";

	/**
	 * Declaration order is the tab index order used by the container: HOME is 0, BOARD 1, PROFILE
	 * 2. Reordering changes which content view and which icon each index gets.
	 */
	public enum NXPCommunityTab {
		HOME, BOARD, PROFILE;

		static int size() {
			return NXPCommunityTab.values().length;
		}

		/**
		 * Unlike the built-in valueOf(String), this returns null for an out-of-range index such as
		 * -1 or 3, so callers test for null instead of catching an exception.
		 */
		static NXPCommunityTab valueOf(int ord) {
			NXPCommunityTab[] values = values();
			if (ord < 0 || ord >= values.length) return null;
			return values[ord];
		}

		/**
		 * Linear search by identity; a null tab matches nothing and gives -1.
		 */
		static int indexOf(NXPCommunityTab tab) {
			NXPCommunityTab[] values = values();
			for (int i = 0; i < values.length; i++) {
				if (values[i] == tab) return i;
			}
			return -1;
		}

		/**
		 * Matches the exact upper-case constant name, so 'board' gives -1 unless the caller
		 * upper-cases it first, as processTabScheme does.
		 */
		static int indexOf(String name) {
			if (NXStringUtil.isNull(name)) return -1;
			NXPCommunityTab[] values = values();
			for (int i = 0; i < values.length; i++) {
				if (name.equals(values[i].name())) return i;
			}
			return -1;
		}
	}

	/**
	 * Rebuilt from JSON in onCreate; it stays null if serializing or parsing failed and is passed
	 * to the home and web views as it is.
	 */
	private NXToyGetCommunityResult communityInfo;

	private NPBannerClickListener bannerClickListener;
	private NPCloseListener closeListener;

	private NXPCommunityView communityView;
	/**
	 * Content views per tab, filled lazily by getContentView and kept across createView rebuilds,
	 * so web views keep their pages and history through a rotation. The link handler, back
	 * handling and keyboard resize act only on views already in this map.
	 */
	private Map<NXPCommunityTab, View> contentViews = new EnumMap<>(NXPCommunityTab.class);

	/**
	 * Set from the arguments or later by the maintenance scheme; while it is true, createView
	 * returns before attaching the adapter and onCreateView skips deep links.
	 */
	private boolean isMaintenanceMode;

	/**
	 * Orientation the current container was built for; it stays UNDEFINED until the first
	 * createView, and onConfigurationChanged compares against it so the view is rebuilt only on a
	 * real change.
	 */
	private int screenOrientation = Configuration.ORIENTATION_UNDEFINED;

	/**
	 * Limits checked in executeUploadFileTask before uploading: 10485760 bytes for board
	 * attachments and 1048576 for profile images, shown to the user as 10 and 1 MB.
	 */
	private static final long MAX_UPLOAD_FILE_SIZE = 10 * 1024 * 1024;
	private static final long MAX_PROFILE_IMAGE_SIZE = 1 * 1024 * 1024;

	/**
	 * Captured in onCreateDialog for keyboard measurement; isKeyboardShowing makes
	 * checkKeyboardLayout resize only when the keyboard state flips, not on every layout pass.
	 */
	private View decorView;
	private boolean isKeyboardShowing;

	/**
	 * Returns a new instance of this dialog.
	 *
	 * @param communityInfo  (required) the community info.
	 * @param metaData       (optional) the metadata.
	 * @param maintenanceMode (required) whether the dialog opens in maintenance mode.
	 * @return a new instance of this dialog.
	 */
	public static NXPCommunityDialog newInstance(NXToyGetCommunityResult communityInfo, Map metaData, boolean maintenanceMode) {
		NXPCommunityDialog dialog = new NXPCommunityDialog();

		Bundle arguments = new Bundle();
		arguments.putInt("android:theme", R.style.ToyCommunityDialogTheme);

		// If serialization throws, a null string is stored and onCreate then leaves communityInfo
		// null.
		String communityInfoString = null;
		try {
			communityInfoString = NXJsonUtil.toJsonString(communityInfo);
		} catch (Exception e) {
			ToyLog.d("Exception while toJsonString(communityInfo) : " + e.getMessage());
			e.printStackTrace();
		}
		arguments.putString(KEY_COMMUNITY_INFO, communityInfoString);

		// At most one deep-link id is kept and a thread id takes priority over a board id. Values
		// are parsed from their string form, so an Integer 42 or the text "42" both become 42L; a
		// non-numeric value is logged and no id is stored.
		if (metaData != null) {
			try {
				if (metaData.containsKey(KEY_THREAD_ID)) {
					arguments.putLong(KEY_THREAD_ID, Long.parseLong(String.valueOf(metaData.get(KEY_THREAD_ID))));
				} else if (metaData.containsKey(KEY_BOARD_ID)) {
					arguments.putLong(KEY_BOARD_ID, Long.parseLong(String.valueOf(metaData.get(KEY_BOARD_ID))));
				}
			} catch(NumberFormatException e) {
				ToyLog.d("NumberFormatException during to parseLong the metaData.");
			}
		}

		arguments.putBoolean(KEY_MAINTENANCE_MODE, maintenanceMode);

		dialog.setArguments(arguments);

		return dialog;
	}

	public void setBannerClickListener(NPBannerClickListener listener) {
		bannerClickListener = listener;
	}

	public void setCloseListener(NPCloseListener listener) {
		closeListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are read here rather than kept from newInstance, because fragment arguments
		// are what is restored when the system recreates the fragment.
		Bundle arguments = getArguments();
		if (arguments != null) {
			String communityInfoString = arguments.getString(KEY_COMMUNITY_INFO);
			if (NXStringUtil.isNotNull(communityInfoString)) {
				try {
					communityInfo = NXJsonUtil.fromObject(communityInfoString, NXToyGetCommunityResult.class);
				} catch (Exception e) {
					ToyLog.d("Exception while fromObject(communityInfoString) : " + e.getMessage());
					e.printStackTrace();
				}
			}

			isMaintenanceMode = arguments.getBoolean(KEY_MAINTENANCE_MODE);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		if(dialog == null) {
			return null;
		}

		final Window window = dialog.getWindow();
		// Without a window the dialog is returned with no flags, no listeners and a null
		// decorView, so keyboard checks then do nothing.
		if (window == null) {
			return dialog;
		}

		// Stay non-focusable until immersive mode is applied in showImmersive().
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		final View decorView = window.getDecorView();
		// Every global layout pass measures the visible frame again to detect the soft keyboard
		// opening or closing.
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				checkKeyboardLayout();
			}
		});
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// When the status bar returns (FULLSCREEN flag cleared), the immersive flags are
				// applied again straight away.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					hideSystemUi();
				}
			}
		});
		this.decorView = decorView;

		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies the immersive flags again each time the dialog resumes.
		hideSystemUi();
	}

	/**
	 * Keyboard height is the gap between the decor view's bottom and the visible frame's bottom;
	 * any gap above the navigation bar height counts as a keyboard. Example: bottom 1920, visible
	 * bottom 1100, bar 126 gives 820 > 126, so the current web view is cut to end at 1100. When
	 * the gap falls back to 126 or less, every cached web view returns to full size.
	 */
	private void checkKeyboardLayout() {
		if (decorView == null) return;

		Rect r = new Rect();
		decorView.getWindowVisibleDisplayFrame(r);
		int screenHeight = decorView.getBottom();
		int keyboardHeight = screenHeight - r.bottom;

		int navigationBarHeight = getNavigationBarHeight();

		if (!isKeyboardShowing && keyboardHeight > navigationBarHeight) {
			resizeWebView(r.bottom);

			isKeyboardShowing = true;
		} else if (isKeyboardShowing && keyboardHeight <= navigationBarHeight) {
			resizeWebView(0);

			isKeyboardShowing = false;
		}
	}

	private int getNavigationBarHeight() {
		Resources resources = getResources();
		// Looks up the platform dimension by name and returns 0 when it is absent, so then any
		// nonzero gap counts as a keyboard.
		int resourceId = getResources().getIdentifier("navigation_bar_height","dimen", "android");
		if (resourceId > 0) {
			int navigationBarHeight = resources.getDimensionPixelSize(resourceId);
			return navigationBarHeight;
		} else {
			return 0;
		}
	}

	/**
	 * A height of 0 or less restores MATCH_PARENT on every cached web view. A positive value is
	 * the visible bottom in window coordinates, and only the current tab's web view is shrunk; a
	 * HOME tab or a missing view is left alone.
	 */
	private void resizeWebView(int height) {
		if (height <= 0) {
			for (View view : contentViews.values()) {
				if (view instanceof NXPWebView) {
					view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
		} else {
			NXPCommunityTab tab = getCurrentTab();
			View view = contentViews.get(tab);
			if (!(view instanceof NXPWebView)) return;

			int[] location = new int[2];
			view.getLocationInWindow(location);

			// Turns the visible bottom into a height measured from the view's top: a bottom of
			// 1100 with the view at window y 200 gives 900 px.
			height -= location[1];

			view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
	}

	private void hideSystemUi() {
		Dialog dialog = getDialog();
		if(dialog == null) {
			return;
		}

		final Window window = dialog.getWindow();
		if (window == null) {
			return;
		}

		// The immersive flags need API 19, so older versions keep their system bars.
		if (Build.VERSION.SDK_INT < 19) {
			return;
		}

		int uiOptions = 0;

		uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

		// Same flag set that showImmersive applies.
		window.getDecorView().setSystemUiVisibility(uiOptions);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Deep links are routed only after the base view exists; the link handler does nothing
		// unless the BOARD tab's web view is already in contentViews.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view == null) return null;

		if (isMaintenanceMode) return view;

		Bundle arguments = getArguments();
		if (arguments == null) {
			return view;
		}

		// Missing ids read as 0, so only a positive id starts navigation.
		long threadId = arguments.getLong(KEY_THREAD_ID, 0);
		long boardId = arguments.getLong(KEY_BOARD_ID, 0);

		if (threadId > 0) {
			linkHandler.showThread(String.valueOf(threadId));
		} else if (boardId > 0) {
			linkHandler.showBoard(String.valueOf(boardId));
		}

		return view;
	}

	/**
	 * Builds or rebuilds the container for the stored orientation. Before a rebuild the old
	 * container loses its adapter and content views, so the cached tab views can be attached to
	 * the new container, and the selected tab index is carried over to it.
	 */
	@Override
	public View createView() {
		// The first call records the current orientation; later calls use the value that
		// onConfigurationChanged stored.
		if (screenOrientation == Configuration.ORIENTATION_UNDEFINED)
			screenOrientation = getResources().getConfiguration().orientation;

		int orientation = screenOrientation;

		// The home view is paused for the rebuild and resumed once the new adapter is set; in
		// maintenance mode the method returns early and it stays paused.
		pauseHomeView();

		int selectedIndex = -1;
		if (communityView != null) {
			selectedIndex = communityView.getSelectedTabIndex();
			communityView.setAdapter(null);
			communityView.removeAllContentViews();
		}

		switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
			// Any orientation other than landscape, including undefined, uses the portrait layout.
			default:
				communityView = (NXPCommunityView) View.inflate(applicationContext, R.layout.nxp_community_view, null);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				communityView = (NXPCommunityView) View.inflate(applicationContext, R.layout.nxp_community_land_view, null);
				break;
		}

		communityView.setMaintenanceMode(isMaintenanceMode);

		communityView.setOnClickCloseListener(new NXPCommunityView.OnClickCloseListener() {
			@Override public void onClickClose() {
				dismiss();
			}
		});

		if (isMaintenanceMode) {
			return communityView;
		}

		// -1 from a first build, or 0, selects HOME.
		if (selectedIndex <= 0) {
			selectedIndex = 0;
		}

		communityView.setAdapter(this);
		communityView.setSelectedTabIndex(selectedIndex);
		communityView.setOnTabSelectedListener(new NXPTabBar.OnTabSelectedListener() {
			@Override
			public void onTabSelected(NXPTabBar.Tab tab, int index, boolean isUserEvent) {
				// Only a user tap on PROFILE reloads the profile page; selecting that tab from
				// code keeps whatever page it shows.
				if (!isUserEvent) return;

				NXPCommunityTab tabEnum = NXPCommunityTab.valueOf(index);
				if (tabEnum != NXPCommunityTab.PROFILE) return;

				View webView = contentViews.get(tabEnum);
				if (webView instanceof NXPWebView) {
					((NXPWebView) webView).load(getCommunityUrlRequest(PATH_PROFILE, null, false));
				}
			}

			@Override
			public void onTabReselected(NXPTabBar.Tab tab, int index, boolean isUserEvent) {
			}

			@Override
			public void onTabUnselected(NXPTabBar.Tab tab, int index, boolean isUserEvent) {
				// nothing to do
			}
		});

		resumeHomeView();

		return communityView;
	}

	private void resumeHomeView() {
		View home = contentViews.get(NXPCommunityTab.HOME);
		if (home instanceof NXPCommunityHomeView) {
			((NXPCommunityHomeView)home).resume();
		}
	}

	private void pauseHomeView() {
		View home = contentViews.get(NXPCommunityTab.HOME);
		if (home instanceof NXPCommunityHomeView) {
			((NXPCommunityHomeView)home).pause();
		}
	}

	/**
	 * Both show variants apply immersive mode and focusability right after the base class commits
	 * the transaction.
	 */
	@Override public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);

		showImmersive(manager);
	}

	@Override public int show(FragmentTransaction transaction, String tag) {
		int result = super.show(transaction, tag);

		showImmersive(getFragmentManager());

		return result;
	}

	private void showImmersive(FragmentManager fragmentManager) {
		// Run pending transactions so that the dialog exists before its window is configured.
		fragmentManager.executePendingTransactions();

		// Nothing is applied if the pending transaction still produced no dialog or window, so the
		// window then stays non-focusable.
		Dialog dialog = getDialog();
		if(dialog == null) {
			return;
		}

		final Window window = dialog.getWindow();
		if (window == null) {
			return;
		}

		// Hide the system bars (immersive sticky).
		if (Build.VERSION.SDK_INT >= 19) {
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}

		// Make the window focusable again now that immersive mode is applied.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reads the orientation from the resources rather than newConfig; the content is rebuilt
		// only when it differs from the last built one, such as portrait to landscape, not on
		// other configuration changes.
		int orientation = getResources().getConfiguration().orientation;

		if (screenOrientation != orientation) {
			screenOrientation = orientation;

			Dialog dialog = getDialog();
			if (dialog != null) dialog.setContentView(createView());
		}
	}

	/**
	 * Back first steps through the current tab's web history; only when the page has no history,
	 * or the tab is HOME, does the base class handle it.
	 */
	@Override public void onBackPressed() {
		NXPCommunityTab tab = getCurrentTab();

		View view = contentViews.get(tab);
		if (view instanceof NXPWebView) {
			if (((NXPWebView)view).canGoBack()) {
				((NXPWebView)view).goBack();
				return;
			}
		}

		super.onBackPressed();
	}

	/**
	 * Sends a success close result tagged with the community request tag. The listener is cleared
	 * after the call, so it fires at most once even if the dismiss callback runs again.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (closeListener != null) {
			NXToyCloseResult result = new NXToyCloseResult();
			result.errorCode = NXToyErrorCode.SUCCESS.getCode();
			result.screenName = SCREEN_NAME;
			result.requestTag = NXToyRequestTag.ShowCommunity.getValue();

			closeListener.onClose(result);
			closeListener = null;
		}
	}

	//----------------------------------------------------------------------------------------------------
 	// Common
	//----------------------------------------------------------------------------------------------------

	private NXPCommunityTab getCurrentTab() {
		// Null before any container exists or for an out-of-range index; an EnumMap returns null
		// for a null key, so callers then find no view and do nothing.
		if (communityView == null) return null;
		return NXPCommunityTab.valueOf(communityView.getSelectedTabIndex());
	}

	//----------------------------------------------------------------------------------------------------
	// Home
	//----------------------------------------------------------------------------------------------------

	//
	// NXPCommunityBannerListener
	//

	@Override
	public void onClickBanner(NXToyCommunityBanner banner) {
		// Link types that map to no known constant are ignored, as is a null banner.
		if (banner == null) return;

		NXToyCommunityBanner.NXToyCommunityBannerLinkType linkType = NXToyCommunityBanner.NXToyCommunityBannerLinkType.valueOrNullOf(banner.linkType);
		if (linkType == null) return;

		switch (linkType) {
			case WEB_LINK:
				// 웹 브라우저 열기 (외부 브라우저)
				showWebLink(banner.linkValue);
				break;
			case THREAD:
				// 게시글 열기
				linkHandler.showThread(banner.linkValue);
				break;
			case BOARD:
				// 게시판 열기
				linkHandler.showBoard(banner.linkValue);
				break;
			case META:
				// 메타 전달
				dispatchMetaResult(banner.linkValue);
				break;
			default:
				break;
		}
	}

	/**
	 * Hands the URL to whichever activity handles ACTION_VIEW; with no handler the start throws,
	 * and that is logged.
	 */
	private void showWebLink(String url) {
		if (NXStringUtil.isNull(url)) return;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} catch (Exception e) {
			ToyLog.d("Exception while showWebLink :" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Passes the banner's link value to the host listener and then closes the dialog, after which
	 * onDismiss sends the close result.
	 */
	private void dispatchMetaResult(String linkValue) {
		if (bannerClickListener != null) {
			bannerClickListener.onClickBanner(linkValue);
		}

		dismiss();
	}

	//
	// NXPCommunityThreadListener
	//

	@Override
	public void onClickThread(NXToyCommunityThread thread) {
		// The numeric thread id goes through the same link handler path as a deep link: BOARD tab
		// selected and the thread view loaded.
		if (thread == null) return;

		linkHandler.showThread(String.valueOf(thread.threadId));
	}

	//----------------------------------------------------------------------------------------------------
	// NXPCommunityViewAdapter
	//----------------------------------------------------------------------------------------------------

	//
	// Tab
	//

	@Override
	public int getTabCount() {
		// The container asks for exactly one tab and one content view per enum constant.
		return NXPCommunityTab.size();
	}

	/**
	 * When isLandscape() is true, tabs get a fixed height from resources; otherwise they share the
	 * width evenly, with width 0 and weight 1.
	 */
	@Override
	public View getTabView(int index) {
		NXPCommunityTab tab = NXPCommunityTab.valueOf(index);
		if (tab == null) return null;

		NXPCommunityTabItem tabItem = (NXPCommunityTabItem) View.inflate(applicationContext, R.layout.nxp_community_tab_item, null);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (isLandscape()) {
			layoutParams.height = getResources().getDimensionPixelSize(R.dimen.community_tab_size);
		} else {
			layoutParams.width = 0;
			layoutParams.weight = 1.0f;
		}
		tabItem.setLayoutParams(layoutParams);
		switch (tab) {
			case HOME:
				tabItem.setIconResource(R.drawable.btn_community_home_selector);
				break;
			case BOARD:
				tabItem.setIconResource(R.drawable.btn_community_board_selector);
				break;
			case PROFILE:
				tabItem.setIconResource(R.drawable.btn_community_profile_selector);
				break;
			default:
				break;
		}

		return tabItem;
	}

	//
	// Content
	//

	@Override
	public View getContentView(int index) {
		// Returns the cached view for the tab and creates it on first request. The orientation is
		// pushed to content views on every call, so views reattached after a rotation receive the
		// new value. A null from createCommunityWebView is not cached, so creation is retried on
		// the next request.
		NXPCommunityTab tab = NXPCommunityTab.valueOf(index);
		if (tab == null) return null;

		View contentView = contentViews.get(tab);

		boolean needSaveView = false;

		if (contentView == null) {
			needSaveView = true;

			switch (tab) {
				case HOME:
					contentView = createHomeView();
					break;
				case BOARD:
				case PROFILE:
					contentView = createCommunityWebView(tab);
					break;
				default:
					break;
			}
		}

		if (contentView != null) {
			if (contentView instanceof NXPCommunityContentView) ((NXPCommunityContentView) contentView).setScreenOrientation(screenOrientation);

			if (needSaveView) contentViews.put(tab, contentView);
		}

		return contentView;
	}

	//
	// Home
	//

	private View createHomeView() {
		// This dialog is set as both banner and thread listener, so home taps reach onClickBanner
		// and onClickThread.
		NXPCommunityHomeView homeView = (NXPCommunityHomeView) View.inflate(applicationContext, R.layout.nxp_community_home_view, null);
		homeView.setCommunityInfo(communityInfo);
		homeView.setBannerListener(this);
		homeView.setThreadListener(this);
		return homeView;
	}

	//
	// Board / Profile
	//

	@SuppressWarnings("deprecation")
	private View createCommunityWebView(NXPCommunityTab tab) {
		// Returns null while the activity is not running; getContentView then caches nothing.
		if (isNotRunningActivity()) return null;

		// The tab decides the size limit and the first page: BOARD gets 10 MB and the board main
		// page, PROFILE gets 1 MB and the profile page.
		final long maxFileSize = tab == NXPCommunityTab.BOARD ? MAX_UPLOAD_FILE_SIZE : MAX_PROFILE_IMAGE_SIZE;

		String path = tab == NXPCommunityTab.BOARD ? PATH_BOARD_MAIN : PATH_PROFILE;

		final Activity activity = getActivity();
		final NXPCommunityWebView webView = new NXPCommunityWebView(activity, communityInfo, linkHandler);
		webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Only below API 21 is the gallery interface added; the URI it returns is uploaded with
		// this tab's limit, and the reply goes back into this same web view.
		if (Build.VERSION.SDK_INT < 21) {
			String permissionTitle = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_community_runtime_permission_title);
			webView.addJavascriptInterface(new NXPToyGalleryJsInterface(activity, permissionTitle, new NXPToyGalleryJsInterface.NXPToyGalleryJsListener() {
				@Override
				public void onResult(String uriString, String errorString) {
					executeUploadFileTask(uriString, maxFileSize, webView);
				}
			}));
		}

		webView.load(getCommunityUrlRequest(path, null, false));

		return webView;
	}

	//
	// Community Web
	//

	private NXPWebURLRequest getCommunityUrlRequest(String path) {
		// Used for URLs taken from the tab scheme: one leading slash is removed and the path goes
		// under /sdk/, so '/board_view?thread=5' becomes <community
		// server>/sdk/board_view?thread=5. Unlike the three-argument form, no session parameters
		// are added.
		if (path.startsWith("/")) path = path.replaceFirst("/", "");

		String url = getCommunityUrl() +"/sdk/"+ path;
		NXPWebURLRequest request = new NXPWebURLRequest(url);
		setCommunitySchemeActions(request);
		return request;
	}

	/**
	 * Builds the full URL with session, locale and path parameters through getUrl, then attaches
	 * the scheme actions.
	 */
	private NXPWebURLRequest getCommunityUrlRequest(String path, String extraValue, boolean isExtraValueForSearch) {
		String url = getUrl(path, extraValue, isExtraValueForSearch);
		NXPWebURLRequest request = new NXPWebURLRequest(url);
		setCommunitySchemeActions(request);
		return request;
	}

	/**
	 * Registers the three community schemes on the request; each handler uses only the scheme
	 * data, not the target URL.
	 */
	private void setCommunitySchemeActions(NXPWebURLRequest request) {
		request.setSchemeAction(COMMUNITY_SCHEME_LINK, new NXPWebSchemeActionListener() {
			@Override
			public void actionPerformed(String targetUrl, String schemeData) {
				processLinkScheme(schemeData);
			}
		});

		request.setSchemeAction(COMMUNITY_SCHEME_TABS, new NXPWebSchemeActionListener() {
			@Override
			public void actionPerformed(String targetUrl, String schemeData) {
				processTabScheme(schemeData);
			}
		});

		request.setSchemeAction(COMMUNITY_SCHEME_MAINTENANCE, new NXPWebSchemeActionListener() {
			@Override
			public void actionPerformed(String targetUrl, String schemeData) {
				processMaintenanceScheme();
			}
		});
	}

	/**
	 * Base address of every community page and of the upload endpoint.
	 */
	private String getCommunityUrl() {
		return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community);
	}

	//
	// Link Handler
	//

	private final NXPCommunityLinkHandler linkHandler = new NXPCommunityLinkHandler() {
		// Opens a URI outside the app with ACTION_VIEW; failures are logged.
		@Override
		public void openBrowser(Uri uri) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} catch (Exception e) {
				ToyLog.d("Exception occurred while openBrowser :" + e.toString());
				e.printStackTrace();
			}
		}

		// Each show method follows the same order: act only if the BOARD web view is cached, send
		// a null id to the fail page, load the page, then select the BOARD tab. The tab switch
		// comes after the load, so the page has already started loading when it appears.
		@Override
		public void showThread(String threadId) {
			int tabIndex = NXPCommunityTab.indexOf(NXPCommunityTab.BOARD);
			if (tabIndex < 0) return;

			View view = contentViews.get(NXPCommunityTab.BOARD);
			if (!(view instanceof NXPWebView)) return;

			if (NXStringUtil.isNull(threadId)) {
				showFailPage();
				return;
			}

			((NXPWebView)view).load(getCommunityUrlRequest(PATH_BOARD_VIEW, threadId, false));

			communityView.setSelectedTabIndex(tabIndex);
		}

		@Override
		public void showBoard(String boardId) {
			int tabIndex = NXPCommunityTab.indexOf(NXPCommunityTab.BOARD);
			if (tabIndex < 0) return;

			View view = contentViews.get(NXPCommunityTab.BOARD);
			if (!(view instanceof NXPWebView)) return;

			if (NXStringUtil.isNull(boardId)) {
				showFailPage();
				return;
			}

			((NXPWebView)view).load(getCommunityUrlRequest(PATH_BOARD_LIST, boardId, false));

			communityView.setSelectedTabIndex(tabIndex);
		}

		@Override
		public void showSearch(String query) {
			int tabIndex = NXPCommunityTab.indexOf(NXPCommunityTab.BOARD);
			if (tabIndex < 0) return;

			View view = contentViews.get(NXPCommunityTab.BOARD);
			if (!(view instanceof NXPWebView)) return;

			// Unlike the id methods, an empty query also fails. The query is URL-encoded, so 'a b'
			// becomes 'a+b', and the search flag makes getUrl send it as search instead of board.
			if (NXStringUtil.isNullOrEmpty(query)) {
				showFailPage();
				return;
			}

			String keyword = null;
			try {
				keyword = URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (NXStringUtil.isNull(keyword)) {
				showFailPage();
				return;
			}

			((NXPWebView)view).load(getCommunityUrlRequest(PATH_BOARD_LIST, keyword, true));

			communityView.setSelectedTabIndex(tabIndex);
		}

		@Override
		public void showWrite(String boardId) {
			int tabIndex = NXPCommunityTab.indexOf(NXPCommunityTab.BOARD);
			if (tabIndex < 0) return;

			View view = contentViews.get(NXPCommunityTab.BOARD);
			if (!(view instanceof NXPWebView)) return;

			if (NXStringUtil.isNull(boardId)) {
				showFailPage();
				return;
			}


			((NXPWebView)view).load(getCommunityUrlRequest(PATH_BOARD_WRITE, boardId, false));

			communityView.setSelectedTabIndex(tabIndex);
		}

		@Override
		public void showFailPage() {
			int tabIndex = NXPCommunityTab.indexOf(NXPCommunityTab.BOARD);
			if (tabIndex < 0) return;

			View view = contentViews.get(NXPCommunityTab.BOARD);
			if (!(view instanceof NXPWebView)) return;

			((NXPWebView)view).load(getCommunityUrlRequest(PATH_UNKNOWN, null, false));

			communityView.setSelectedTabIndex(tabIndex);
		}

		// Only selects the tab, without loading anything; an unknown or null tab gives -1 and is
		// ignored.
		@Override
		public void changeTab(NXPCommunityTab tab) {
			int index = NXPCommunityTab.indexOf(tab);
			if (index < 0) return;
			communityView.setSelectedTabIndex(index);
		}
	};

	/**
	 * The URL is the base, then the path (which already ends in '?'), then the parameters. When
	 * not logged in, the npsn and token keys are still sent with empty values; guests send both
	 * values and isGuest=true. Example: PATH_BOARD_VIEW with '123' ends with '&thread=123'.
	 */
	private String getUrl(String path, String extraValue, boolean isExtraValueForSearch) {
		// Session Info
		NXToySession session = NXToySessionManager.getInstance().getSession();

		long npSN = session.getNpsn();
		String token = session.getNptoken();

		NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(NXToySessionManager.getInstance().getSession().getType());
		boolean isGuest = (loginType == NXToyLoginType.LoginTypeNotLogined || loginType == NXToyLoginType.LoginTypeGuest);

		StringBuilder url = new StringBuilder(getCommunityUrl() + path);
		url.append("serviceID=").append(session.getServiceId());
		url.append("&npsn=");
		if (loginType != NXToyLoginType.LoginTypeNotLogined) {
			url.append(npSN);
		}
		url.append("&token=");
		if (loginType != NXToyLoginType.LoginTypeNotLogined) {
			url.append(token);
		}

		url.append("&type=sdk");
		url.append("&country=").append(NXToyLocaleManager.getInstance(applicationContext).getCountry().getCountryCode());
		url.append("&clientID=").append(NXToyCommonPreferenceController.getInstance().getServiceClientId());
		url.append("&isGuest=").append(isGuest ? "true" : "false");

		//
		// Path-specific parameters
		//

		int pathType = -1;
		// Maps the path string to a number for the second switch; a path not listed stays -1 and
		// gets no extra parameters.
		switch (path) {
			case PATH_BOARD_VIEW:
				pathType = 0;
				break;
			case PATH_BOARD_LIST:
				pathType = 1;
				break;
			case PATH_UNKNOWN:
				pathType = 2;
				break;
			case PATH_BOARD_MAIN:
				pathType = 3;
				break;
			case PATH_PROFILE:
				pathType = 4;
				break;
			case PATH_BOARD_WRITE:
				pathType = 5;
				break;
		}

		long extraNumber = 0;

		switch (pathType) {
			case 0: // PATH_BOARD_VIEW:
				// parseLong gives 0 for null or non-numeric text, so 'abc' adds no thread
				// parameter, yet the view page is still loaded.
				extraNumber = parseLong(extraValue);
				if (extraNumber > 0) {
					url.append("&thread=").append(extraNumber);
				}
				break;
			case 1: // PATH_BOARD_LIST:
				if (NXStringUtil.isNull(extraValue)) {
					break;
				}
				// The value is appended unchanged: showSearch passes it already encoded, while
				// board ids arrive raw.
				url.append(isExtraValueForSearch ? "&search=" : "&board=").append(extraValue);
				break;
			case 2: // PATH_UNKNOWN:
				// Keeps the language part of the locale code, so 'en_US' gives 'en'; a code
				// without '_' is used whole.
				url.append("&lang=").append(NXToyLocaleManager.getInstance().getLocale().getLocaleCode().split("_")[0]);
				break;
			case 3: // PATH_BOARD_MAIN:
				break;
			case 4: // PATH_PROFILE:
				break;
			case 5: // PATH_BOARD_WRITE:
				extraNumber = parseLong(extraValue);
				if (extraNumber > 0) {
					url.append("&board=").append(extraNumber);
				}
				break;
		}

		return url.toString();
	}

	//----------------------------------------------------------------------------------------------------
	// SchemeAction
	//----------------------------------------------------------------------------------------------------

	private void processLinkScheme(String scheme) {
		// Drops as many leading characters as the link prefix has, URL-decodes the rest and opens
		// it with ACTION_VIEW. Data no longer than the prefix is ignored, and so is a URL whose
		// decoding fails.
		if (isNotRunningActivity()) return;

		if (NXStringUtil.isNull(scheme)) return;
		int urlIndex = COMMUNITY_SCHEME_LINK.length();
		if (scheme.length() <= urlIndex) return;
		String url = scheme.substring(urlIndex);
		String decoded = null;
		try {
			decoded = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			ToyLog.d("failed url decoding(" + url + ") : " + e.getMessage());
			e.printStackTrace();
		}

		if (NXStringUtil.isNull(decoded)) return;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(decoded));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getActivity().startActivity(intent);
		} catch (Exception e) {
			ToyLog.d("failed to open in external browser:" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void processTabScheme(String scheme) {
		if (isNotRunningActivity()) return;

		if (communityView == null) return;
		if (NXStringUtil.isNull(scheme)) return;

		if (scheme.length() <= COMMUNITY_SCHEME_TABS.length()) return;

		Uri uri = Uri.parse(scheme);
		String uriPath = uri.getPath();
		if (uriPath == null) return;

		// The tab name follows "tabs/" in the path.
		int nameIndex = uriPath.indexOf("tabs/");
		if (nameIndex < 0) return;
		nameIndex += "tabs/".length();

		// Upper-cased so that 'board' matches BOARD; a longer path such as 'board/x' matches
		// nothing and the scheme is ignored.
		int tabIndex = NXPCommunityTab.indexOf(uriPath.substring(nameIndex).toUpperCase());
		if (tabIndex < 0) return;

		NXPCommunityTab tab = NXPCommunityTab.valueOf(tabIndex);
		if (tab == null) return;

		communityView.setSelectedTabIndex(tabIndex);

		View view = contentViews.get(tab);
		if (!(view instanceof NXPWebView)) return;

		String url = uri.getQueryParameter("url");
		if (url == null) return;
		String decoded = null;
		try {
			decoded = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			ToyLog.d("failed url decoding(" + url + ") : " + e.getMessage());
			e.printStackTrace();
		}

		if (NXStringUtil.isNotNull(decoded)) {
			((NXPWebView)view).load(getCommunityUrlRequest(decoded));
		}
	}

	/**
	 * Puts the container into maintenance mode and records the flag, so a later rebuild after
	 * rotation also builds in maintenance mode and attaches no adapter.
	 */
	private void processMaintenanceScheme() {
		if (isNotRunningActivity()) return;

		if (communityView == null) return;

		communityView.setMaintenanceMode(true);

		isMaintenanceMode = true;
	}

	/**
	 * Resolves the picked URI to a file, ignores missing files and shows an alert for files over
	 * the limit; any other file is uploaded in the background.
	 */
	private void executeUploadFileTask(String uriString, final long maxFileSize, final NXPCommunityWebView communityWebView) {
		if (isNotRunningActivity()) return;

		if (NXStringUtil.isNull(uriString)) return;

		final Activity activity = getActivity();

		File file = null;

		Uri uri = null;
		try {
			uri = Uri.parse(uriString);
			file = NXFileUtil.uriToFile(activity, uri);
		} catch (Exception e) {
			ToyLog.d("failed uriToFile(" + uriString + ") : " + e.getMessage());
			e.printStackTrace();
		}

		if (file == null || !file.exists()) return;

		if (file.length() > maxFileSize) {
			// Whole megabytes for the message: 10485760 gives 10 and 1048576 gives 1.
			long maxFileSizeForDisplay = (maxFileSize / 1024) / 1024; // MB

			NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
			String imageSizeLimitText = String.format(localeManager.getString(R.string.npres_community_image_size_limit_message), maxFileSizeForDisplay);
			new NXPAlertDialog.Builder(activity).setMessage(imageSizeLimitText).setPositiveButton(localeManager.getString(R.string.confirm), null).create().show();
			return;
		}

		UploadFileTaskListener uploadFileTaskListener = new UploadFileTaskListener() {
			@Override
			public void processResult(String result) {
				// The reply is escaped and passed as a single-quoted argument to the page's
				// imgInputData; a failed upload passes an empty string.
				String javascript = "javascript:imgInputData('" + (result == null ? "" : escapeJavascriptString(result)) + "');";
				communityWebView.evaluateJavascript(javascript);
			}
		};

		UploadFileTask uploadFileTask = new UploadFileTask(activity, file, uploadFileTaskListener);
		uploadFileTask.execute();
	}

	private static String escapeJavascriptString(String text) {
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '\\': builder.append("\\\\"); break;
				case '\'': builder.append("\\'"); break;
				case '"': builder.append("\\\""); break;
				case '\n': builder.append("\\n"); break;
				case '\r': builder.append("\\r"); break;
				case '<': builder.append("\\u003C"); break;
				case '>': builder.append("\\u003E"); break;
				case '%': builder.append("\\u0025"); break;
				case '\u2028': builder.append("\\u2028"); break;
				case '\u2029': builder.append("\\u2029"); break;
				default: builder.append(c); break;
			}
		}
		return builder.toString();
	}

	/**
	 * Called once with the upload reply, on the main thread.
	 */
	private interface UploadFileTaskListener {
		void processResult(String result);
	}

	/**
	 * The context is held weakly, the file and listener strongly. doInBackground runs the upload
	 * off the main thread, and onPostExecute hands the result to the listener on the main thread.
	 */
	private static class UploadFileTask extends AsyncTask<Void, Void, String> {
		private WeakReference<Context> weakContext;
		private File file;
		private UploadFileTaskListener listener;

		UploadFileTask(Context context, File file, UploadFileTaskListener listener) {
			this.weakContext = new WeakReference<Context>(context);
			this.file = file;
			this.listener = listener;
		}

		@Override
		protected String doInBackground(Void... disable) {
			return uploadFile(file);
		}

		/**
		 * Returns null when no URL can be built, and also on any exception or a status other than
		 * 200.
		 */
		private String uploadFile(File file) {
			String responseText = null;

			URL url = null;
			try {
				String urlString = getFileUploadURL();
				if (NXStringUtil.isNull(urlString)) return null;
				url = new URL(urlString);
			} catch (Exception e) {
				ToyLog.d("file upload url exception : " + e.getMessage());
				e.printStackTrace();
			}

			if (url == null) return null;

			HttpURLConnection connection = null;
			DataOutputStream dataOutputStream = null;
			FileInputStream inputStream = null;
			// Body layout: '--' plus boundary, the part headers, a blank line, the file bytes,
			// CRLF, then '--' plus boundary plus '--' to close.
			String hyphens = "--";
			String boundary = "*******" + "boundary" + "*******";
			String lineEnd  = "\r\n";
			try {
				int bytesRead;

				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				connection.setRequestProperty("Accept", "application/json");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);

				// The file name is URL-encoded, so 'my photo.jpg' is sent as 'my+photo.jpg'.
				String fileName = URLEncoder.encode(file.getName(), "UTF-8");

				dataOutputStream = new DataOutputStream(connection.getOutputStream());
				dataOutputStream.writeBytes(hyphens + boundary);
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"");
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(file.getName()));
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.writeBytes("Content-Transfer-Encoding: binary");
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.flush();

				// Streams the file in 65535-byte chunks instead of reading it whole.
				byte[] buffer = new byte[0xFFFF];
				inputStream = new FileInputStream(file);
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					dataOutputStream.write(buffer, 0, bytesRead);
				}
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.writeBytes(hyphens + boundary + hyphens);
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.flush();

				// getResponseCode completes the request; only status 200 reads the body.
				int serverResponseCode = connection.getResponseCode();

				if (serverResponseCode == 200) {
					responseText = streamToString(connection.getInputStream());
				}
			} catch (Exception e) {
				ToyLog.d("Exception while uploading file : " + e.getMessage());
				e.printStackTrace();
			} finally {
				// The connection and both streams are released on success and on failure alike.
				if (connection != null) {
					connection.disconnect();
				}

				if (dataOutputStream != null) {
					try {
						dataOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return responseText;
		}

		/**
		 * Carries the same session and country parameters as getUrl, but not clientID or isGuest.
		 * Returns null once the context has been collected, which makes uploadFile return null.
		 */
		private String getFileUploadURL() {
			Context context = weakContext.get();
			if (context == null) return null;

			// Session Info
			NXToySession session = NXToySessionManager.getInstance().getSession();

			NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(session.getType());

			StringBuilder builder = new StringBuilder();
			builder.append(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community));
			builder.append("/api/v1/community/upload?");
			builder.append("serviceID=").append(session.getServiceId());
			builder.append("&npsn=");
			if (loginType != NXToyLoginType.LoginTypeNotLogined) {
				builder.append(session.getNpsn());
			}
			builder.append("&token=");
			if (loginType != NXToyLoginType.LoginTypeNotLogined) {
				builder.append(session.getNptoken());
			}
			builder.append("&type=sdk");
			builder.append("&country=").append(NXToyLocaleManager.getInstance(context.getApplicationContext()).getCountry().getCountryCode());

			return builder.toString();
		}

		/**
		 * Lines are joined without their line breaks; after a read error, whatever was read so far
		 * is returned.
		 */
		private String streamToString(InputStream inputStream) {
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} catch (Exception e) {
				ToyLog.d("Exception while converting input stream to string : " + e.getMessage());
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return builder.toString();
		}

		/**
		 * A null result still reaches the listener, which sends an empty string to the page.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (listener != null) {
				listener.processResult(result);
			}
		}
	}

	/**
	 * 0 for null or non-numeric text; getUrl appends an id only when it is above 0, so 0 and
	 * negatives count as absent.
	 */
	private long parseLong(String text) {
		if (NXStringUtil.isNull(text)) return 0;

		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
