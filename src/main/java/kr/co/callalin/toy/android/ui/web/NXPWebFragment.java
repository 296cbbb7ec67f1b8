/*
 * Hosts a web view in a framework Fragment that fills the activity's content area, configured by
 * web settings kept as JSON in the fragment's arguments. Callers create it with newInstance and
 * then call show. If the fragment is not yet attached, show stores the request and adds the
 * fragment to android.R.id.content, and onCreateView then restores the settings, wraps the web
 * view in a transparent FrameLayout, applies the margins and loads the stored request. Most
 * operations post to the UI thread and do nothing when the activity is missing or finishing. close
 * removes the fragment and reports a success result, tagged with the settings' tag, to the close
 * listener.
 */
package kr.co.callalin.toy.android.ui.web;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWebSettings;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;

public class NXPWebFragment extends Fragment implements INXPWeb {

    /**
     * Argument key for the serialized settings; newInstance and setWebSettings write it, and
     * loadWebSettings reads it back.
     */
    private static final String KEY_WEB_SETTINGS = "webSettings";

    private NXPWebView webView;
    private NXPWebViewListener webViewListener;
    /**
     * Stays null until loadWebSettings or setWebSettings fills it, so readers that need it call
     * loadWebSettings first.
     */
    private NXPWebSettings webSettings;
    /**
     * Set by show before the fragment is attached, because the web view only exists after
     * onCreateView; it is never cleared, so a recreated view loads it again.
     */
    private NXPWebURLRequest initialRequest;

    private NPCloseListener closeListener;

    /**
     * With null settings the bundle stays empty; if serialization throws, a null string is stored
     * under the key, and loadWebSettings later replaces it with default settings.
     */
    public static NXPWebFragment newInstance(NXPWebSettings webSettings) {
        NXPWebFragment fragment = new NXPWebFragment();

        Bundle args = new Bundle();

        if (webSettings != null) {
            String webSettingsString = null;

            try {
                webSettingsString = NXJsonUtil.toJsonString(webSettings);
            } catch (Exception e) {
                ToyLog.d("Failed toJsonString webSettings : " + webSettings + ", exception : " + e.toString());
                e.printStackTrace();
            }

            args.putString(KEY_WEB_SETTINGS, webSettingsString);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();

        // Without an activity the fragment gets no view, so webView stays null and later load
        // calls are dropped.
        if (activity == null) {
            return null;
        }

        // Must run before layoutWebView, which reads the margins from webSettings.
        loadWebSettings();

        FrameLayout parentLayout = new FrameLayout(activity);
        parentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        parentLayout.setBackgroundResource(android.R.color.transparent);

        webView = new NXPWebView(activity);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(params);
        // Applies a listener that setWebViewListener may have stored before this view existed.
        webView.setWebViewListener(webViewListener);

        parentLayout.addView(webView);

        // onCreateView runs on the UI thread, so runOnUiThread inside layoutWebView runs at once,
        // and the margins are set before the view is returned.
        layoutWebView();

        // Loads the request that show stored before attaching; webView is already assigned at this
        // point, so the load is not dropped.
        initContent();

        return parentLayout;
    }

    /**
     * After this call webSettings is non-null: a cached value is kept, and defaults are used when
     * there are no arguments, the stored string fails isNotNull, or parsing throws.
     */
    private void loadWebSettings() {
        if (webSettings != null) {
            return;
        }

        NXPWebSettings internalWebSettings = null;

        Bundle args = getArguments();

        if (args != null) {
            String webSettingsString = args.getString(KEY_WEB_SETTINGS);

            if (NXStringUtil.isNotNull(webSettingsString)) {
                try {
                    internalWebSettings = NXJsonUtil.fromObject(webSettingsString, NXPWebSettings.class);
                } catch (Exception e) {
                    ToyLog.d("Exception occurred while NXJsonUtil.fromObject(webSettingsString) : " + e.toString() +
                            ", webSettingsString : " + webSettingsString);
                    e.printStackTrace();
                }
            }
        }

        if (internalWebSettings == null) {
            internalWebSettings = new NXPWebSettings();
        }

        webSettings = internalWebSettings;
    }

    private void initContent() {
        if (initialRequest == null) {
            return;
        }

        load(initialRequest);
    }

    private void layoutWebView() {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the fields when the task runs rather than when it is posted, so a later
                // setWebSettings wins.
                NXPWebView webView = NXPWebFragment.this.webView;

                NXPWebSettings webSettings = NXPWebFragment.this.webSettings;

                if (webView == null || webSettings == null) {
                    return;
                }

                // The cast relies on the web view sitting in the FrameLayout that onCreateView
                // builds.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)webView.getLayoutParams();

                if (params == null) {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }

                Rect margins = webSettings.getMargins();

                params.setMargins(margins.left, margins.top, margins.right, margins.bottom);

                webView.setLayoutParams(params);
            }
        });
    }

    @Override
    public void setWebViewListener(NXPWebViewListener webViewListener) {
        this.webViewListener = webViewListener;

        // Before onCreateView there is no view; the stored field is applied when the view is
        // created.
        if (webView != null) {
            webView.setWebViewListener(webViewListener);
        }
    }

    @Override
    public void setCloseListener(NPCloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void show(Activity activity, final String url) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    ToyLog.d("Activity has already been finished.");
                    return;
                }

                // Already attached: this only navigates, leaving initialRequest and the fragment
                // transaction untouched.
                if (NXPWebFragment.this.isAdded()) {
                    ToyLog.d("Fragment has already been added.");

                    if (url != null) {
                        NXPWebFragment.this.load(url);
                    }

                    return;
                }

                if (url != null) {
                    NXPWebURLRequest initialRequest = new NXPWebURLRequest(url);
                    NXPWebFragment.this.initialRequest = initialRequest;
                }

                FragmentManager fragmentManager = activity.getFragmentManager();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(android.R.id.content, NXPWebFragment.this);
                // commit is asynchronous, so onCreateView and the initial load happen after this
                // task returns.
                transaction.commit();
            }
        });
    }

    @Override
    public void show(Activity activity, final NXPWebURLRequest urlRequest) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    ToyLog.d("Activity has already been finished.");
                    return;
                }

                // Same handling as show with a URL string, except the request object is stored
                // without being wrapped.
                if (NXPWebFragment.this.isAdded()) {
                    ToyLog.d("Fragment has already been added.");

                    if (urlRequest != null) {
                        NXPWebFragment.this.load(urlRequest);
                    }

                    return;
                }

                if (urlRequest != null) {
                    NXPWebFragment.this.initialRequest = urlRequest;
                }

                FragmentManager fragmentManager = activity.getFragmentManager();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(android.R.id.content, NXPWebFragment.this);
                transaction.commit();
            }
        });
    }

    @Override
    public void load(final String url) {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                // Before the view is created, the URL is silently dropped; use show to queue a
                // first page.
                NXPWebView webView = NXPWebFragment.this.webView;

                if (webView != null) {
                    webView.load(url);
                }
            }
        });
    }

    @Override
    public void load(final NXPWebURLRequest urlRequest) {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                NXPWebView webView = NXPWebFragment.this.webView;

                if (webView != null) {
                    webView.load(urlRequest);
                }
            }
        });
    }

    @Override
    public void close() {
        // Loads the settings so that dispatchCloseResult can read their tag.
        if (webSettings == null) {
            loadWebSettings();
        }

        final Activity activity = getActivity();

        // Without a live activity nothing is removed, but the listener still receives success.
        if (activity == null || activity.isFinishing()) {
            dispatchCloseResult(NXToyErrorCode.SUCCESS.getCode(), "");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fragment that was never attached or is already removed still reports success,
                // so callers always get exactly one callback per close.
                if (!NXPWebFragment.this.isAdded()) {
                    dispatchCloseResult(NXToyErrorCode.SUCCESS.getCode(), "");
                    return;
                }

                FragmentManager fragmentManager = NXPWebFragment.this.getFragmentManager();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(NXPWebFragment.this);
                transaction.commit();

                // Reported right after commit, before the asynchronous removal has executed.
                dispatchCloseResult(NXToyErrorCode.SUCCESS.getCode(), "");
            }
        });
    }

    /**
     * Does nothing without a listener; every call site in this class passes SUCCESS and an empty
     * message.
     */
    private void dispatchCloseResult(int code, String message) {
        if (this.closeListener != null) {
            NXToyCloseResult result = new NXToyCloseResult(code, message);
            result.screenName = webSettings.getTag();
            this.closeListener.onClose(result);
        }
    }

    @Override
    public void setWebSettings(NXPWebSettings webSettings) {
        // Writes the settings into the arguments so that a recreated fragment restores them
        // through loadWebSettings.
        Bundle args = getArguments();

        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }

        String webSettingsString = null;

        try {
            webSettingsString = NXJsonUtil.toJsonString(webSettings);
        } catch (Exception e) {
            ToyLog.d("Failed toJsonString webSettings : " + webSettings + ", exception : " + e.toString());
            e.printStackTrace();
        }

        // If serialization fails or yields an empty string, the arguments and the cached settings
        // both stay as they were.
        if (NXStringUtil.isNull(webSettingsString)) {
            return;
        }

        args.putString(KEY_WEB_SETTINGS, webSettingsString);

        this.webSettings = webSettings;

        // When not attached, onCreateView applies the margins later instead.
        if (this.isAdded()) {
            layoutWebView();
        }
    }

    @Override
    public NXPWebSettings getWebSettings() {
        // Never returns null, because loadWebSettings falls back to defaults.
        if (webSettings == null) {
            loadWebSettings();
        }

        return webSettings;
    }

    @Override
    public boolean canGoBack() {
        // Runs on the caller's thread without posting; it returns false until the view has been
        // created.
        if (webView == null) {
            return false;
        }

        return webView.canGoBack();
    }

    @Override
    public void goBack() {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                // Checks the field at run time because the view may not have been created when the
                // task was posted.
                if (NXPWebFragment.this.webView != null) {
                    NXPWebFragment.this.webView.goBack();
                }
            }
        });
    }

}
