/*
 * Keeps at most one custom web view laid over the host activity and drives it through show,
 * navigation and close calls. The customWebView field is the shared state. isShowing counts the
 * view as visible only while it is non-null and attached to a parent, and close detaches, clears
 * and nulls it so the next show builds a fresh view. Each operation that takes a listener does its
 * work on the main thread and then passes a result object to that listener when one is given.
 * goUrl and goBack leave the page alone while no view is showing but still report a result.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.board.result.NXCloseCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXPGoUrlCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXShowCustomWebResult;
import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPCustomWebViewManager {

    /**
     * Current overlay, or null before the first show and after close; it is replaced only inside
     * the main-thread runnables below.
     */
    private NXPCustomWebView customWebView;

    private NXPCustomWebViewManager() {
    }

    public static NXPCustomWebViewManager getInstance() {
        return NXPCustomWebViewManager.Singleton.instance;
    }

    private static class Singleton {
        private static final NXPCustomWebViewManager instance = new NXPCustomWebViewManager();
    }

    /**
     * If a view is already attached, only its margins are updated and it is laid out again.
     * Repeated calls therefore move or resize the same overlay, and the page it holds is kept.
     */
    public void show(final Activity activity, final Rect margin, final NPListener listener) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(isShowing()) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) customWebView.getLayoutParams();
                    ToyLog.dd("layoutParam :" + layoutParams) ;
                    // Layout params are null on a view that never had any set; then the margin
                    // update is skipped, but the listener is still notified.
                    if(layoutParams != null) {
                        ToyLog.dd("layoutParam class name:" + layoutParams.getClass().getName()) ;
                        setMargin(layoutParams , margin);
                        customWebView.invalidate();
                        customWebView.requestLayout();
                    }
                    dispatchResult(listener, new NXShowCustomWebResult());
                }

                else {

                    customWebView = new NXPCustomWebView(activity);

                    //앱 화면 최상단에 표시하기 위해 DecorView에 붙임

                    FrameLayout.LayoutParams layoutParam =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    setMargin(layoutParam , margin);
                    customWebView.setLayoutParams(layoutParam);

                    // Adding to the window's root view places the overlay above the activity's
                    // content, and MATCH_PARENT with margins makes it fill the window minus the
                    // given insets.
                    getDecorView(activity).addView(customWebView);
                    dispatchResult(listener, new NXShowCustomWebResult());
                }
            }
        });
    }

    public boolean isShowing() {

        if(customWebView == null) return false;

        return customWebView.getParent() != null;
    }

    /**
     * The listener fires once the page finishes loading, when it reports an error, or at once if
     * nothing is showing, and all three paths deliver an NXPGoUrlCustomWebResult.
     */
    public void goUrl(final String url, final String httpBody, final NPListener listener) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isShowing()) {
                        customWebView.loadUrl(url, httpBody, new NXPCustomWebView.NXPCustomWebViewListener() {
                            @Override
                            public void onLoadCompleted(final String url) {
                                dispatchResult(listener, new NXPGoUrlCustomWebResult());
                            }
                            @Override
                            public void onError(int code, String description, String failUrl) {

                                ToyLog.dd("onError, code:" + code + ", description:" + description + ", failUrl:" + failUrl);
                                dispatchResult(listener, new NXPGoUrlCustomWebResult());
                            }
                        });
                    }else {
                        dispatchResult(listener, new NXPGoUrlCustomWebResult());
                    }
                }
            });
    }

    /**
     * Runs on the caller's thread, unlike the listener-based operations, and returns false
     * whenever no view is attached.
     */
    public boolean canGoBack() {
        if(isShowing()) {
            return customWebView.canGoBack();
        }
        return false;
    }

    public void goBack(final NPListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isShowing()) {
                    // The listener is notified right after back navigation is requested, not when
                    // the previous page has loaded.
                    customWebView.goBack(null);
                }
                dispatchResult(listener, new NXPGoUrlCustomWebResult());
            }
        });
    }

    /**
     * Calling this with no view shown still notifies the listener with a close result.
     */
    public void close(final NPListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeCustomViewFromParent();
                dispatchResult(listener, new NXCloseCustomWebResult());
            }
        });
    }

    /**
     * Runs inline when already on the main looper, so results arrive synchronously; otherwise it
     * posts to the main thread and returns before the work has run.
     */
    private void runOnUiThread(Runnable runnable) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        }else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Returns false only when there is no view; otherwise it detaches the view if attached, clears
     * it and drops the reference so isShowing turns false.
     */
    private boolean removeCustomViewFromParent() {
        if(customWebView == null) return false;

        ViewGroup parentViewGroup = getParentViewGroup(customWebView);
        if(parentViewGroup != null) {
            parentViewGroup.removeView(customWebView);
        }

        // clear is called even when the view had no parent, so a view detached some other way is
        // still cleared before the reference is dropped.
        customWebView.clear();
        customWebView = null;

        return true;
    }

    /**
     * Copies Rect edges straight to margins in pixels: new Rect(0, 100, 0, 50) gives left 0, top
     * 100, right 0, bottom 50.
     */
    private void setMargin(FrameLayout.LayoutParams param , Rect margin) {
        param.topMargin =   margin.top;
        param.bottomMargin = margin.bottom;
        param.leftMargin = margin.left;
        param.rightMargin = margin.right;
    }

    private ViewGroup getDecorView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * Returns null for a detached view or a non-ViewGroup parent, which removeCustomViewFromParent
     * treats as nothing to remove.
     */
    private ViewGroup getParentViewGroup(View view) {
        ViewParent parent = view.getParent();
        return  parent instanceof ViewGroup ? (ViewGroup) parent : null;
    }

    private void dispatchResult(NPListener listener, NXToyResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

}
