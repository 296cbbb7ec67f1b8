/*
 * Hosts a tabbed community screen with a tab bar, a content area holding one page per tab, a close
 * button and a maintenance overlay. An NXPCommunityViewAdapter supplies the tab count, the tab
 * views and the page views. Both setAdapter and initView rebuild tabs and pages, and each rebuild
 * touches only the child views that initView has already found, so the adapter can be set before
 * or after initView. Tab bar events come back through this view. On a selection it shows only the
 * page keyed by the selected index, hides the soft keyboard, then forwards the event to the outer
 * tab listener.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar;

public class NXPCommunityView extends NXPConstraintLayout
        implements NXPTabBar.OnTabSelectedListener {

    /**
     * Supplies one tab view and one content page for each position from 0 to getTabCount() - 1. A
     * null view at a position leaves that tab or page out.
     */
    public interface NXPCommunityViewAdapter {
        public int getTabCount();
        public View getTabView(int position);
        public View getContentView(int position);
    }

    public interface  OnClickCloseListener {
        public void onClickClose();
    }

    private View maintenanceView;
    private EditText dummyEditText;
    private NXPTabBar tabBar;
    private ViewGroup contentLayout;
    /**
     * Pages are keyed by the adapter position they came from, so updateContentView can match them
     * against the selected tab index.
     */
    private SparseArray<View> contentViews = new SparseArray<>();
    private NXPCommunityViewAdapter adapter;

    private NXPTabBar.OnTabSelectedListener onTabSelectedListener;
    private OnClickCloseListener onClickCloseListener;

    public NXPCommunityView(Context context) {
        super(context);
    }

    public NXPCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        contentLayout = findViewById(R.id.content_layout);
        maintenanceView = findViewById(R.id.maintenance_view);
        dummyEditText = findViewById(R.id.dummy_edit_text);
        tabBar = findViewById(R.id.tabbar);
        if (tabBar != null) {
            tabBar.setOnTabSelectedListener(this);
        }
        ImageButton btnClose = findViewById(R.id.btn_close);
        if (btnClose != null) {
            // The close listener is read at click time, so it may be set after initView.
            btnClose.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    if (onClickCloseListener != null) {
                        onClickCloseListener.onClickClose();
                    }
                }
            });
        }
        // Covers an adapter set before the child views were looked up, when the rebuild in
        // setAdapter returned early.
        if (adapter != null) {
            initTabBar();
            initContent();
        }
        initMaintenanceView();
    }

    private void initTabBar() {
        if (tabBar == null) {
            return;
        }
        // 다시 만들 게 아니라면 예외처리 필요하다. 아니면 update로 변경.
        tabBar.removeAllTabs();
        NXPCommunityViewAdapter adapter = this.adapter;
        // A count of zero or less leaves the bar with no tabs after the clear above.
        final int count = adapter.getTabCount();
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; ++i) {
            View tabView = adapter.getTabView(i);
            if (tabView != null) {
                NXPTabBar.Tab tab = new NXPTabBar.Tab(tabView);
                tabBar.addTab(tab);
            }
        }
    }

    private void initContent() {
        if (contentLayout == null) {
            return;
        }
        // Clears both the layout and the key map first, so a second adapter's pages never sit
        // beside the first one's.
        removeAllContentViews();
        NXPCommunityViewAdapter adapter = this.adapter;
        final int count = adapter.getTabCount();
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; ++i) {
            View contentView = adapter.getContentView(i);
            if (contentView != null) {
                // Every page is added to the layout; only visibility then decides which one shows.
                contentLayout.addView(contentView);
                contentViews.put(i, contentView);
            }
        }
        // Applies the current selection at once instead of waiting for the next tab event.
        updateContentView();
    }

    private void initMaintenanceView() {
        if (maintenanceView == null) {
            return;
        }
        // The texts come from NXToyLocaleManager, built on the application context, rather than
        // from plain resources.
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext().getApplicationContext());
        TextView title = maintenanceView.findViewById(R.id.maintenance_title);
        if (title != null) {
            title.setText(localeManager.getString(R.string.npres_community_maintenance_title));
        }
        TextView description = maintenanceView.findViewById(R.id.maintenance_description);
        if (description != null) {
            description.setText(localeManager.getString(R.string.npres_community_maintenance_description));
        }
    }

    public void setAdapter(NXPCommunityViewAdapter adapter) {
        this.adapter = adapter;
        if (this.adapter != null) {
            initTabBar();
            initContent();
        }
    }

    public void setOnTabSelectedListener(NXPTabBar.OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }

    public void setOnClickCloseListener(OnClickCloseListener listener) {
        this.onClickCloseListener = listener;
    }

    public int getSelectedTabIndex() {
        NXPTabBar tabBar = this.tabBar;
        // Falls back to 0 when the layout has no tab bar.
        return tabBar != null ? tabBar.getSelectedTabIndex() : 0;
    }

    public void setSelectedTabIndex(int index) {
        NXPTabBar tabBar = this.tabBar;
        if (tabBar != null) {
            tabBar.setSelectedTabIndex(index);
        }
    }

    private void updateContentView() {
        NXPTabBar tabBar = this.tabBar;
        if (tabBar == null) {
            return;
        }
        final int index = tabBar.getSelectedTabIndex();
        final int count = contentViews.size();
        // Example: with pages at keys 0, 1 and 2 and tab 1 selected, only key 1 is visible. If the
        // adapter returned no page for 1, no page shows.
        for (int i = 0; i < count; ++i) {
            final int position = contentViews.keyAt(i);
            final View contentView = contentViews.get(position);
            if (position == index) {
                contentView.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE rather than GONE keeps hidden pages laid out at their size.
                contentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void removeAllContentViews() {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        contentViews.clear();
    }

    public void setMaintenanceMode(boolean maintenanceMode) {
        if (maintenanceView != null) {
            // GONE when off, so the overlay takes no space. Content pages are not touched either
            // way.
            maintenanceView.setVisibility(maintenanceMode ? View.VISIBLE : View.GONE);
        }
    }

    private void hideSoftKeyboard() {
        // The dummy field is used only for its window token. Without it, the keyboard is left as
        // it is.
        if (this.dummyEditText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(dummyEditText.getWindowToken(), 0);
        }
    }


    @Override
    public void onTabReselected(NXPTabBar.Tab tab, int position, boolean fromUser) {
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabReselected(tab, position, fromUser);
        }
    }

    @Override
    public void onTabSelected(NXPTabBar.Tab tab, int position, boolean fromUser) {
        // The page switches before the outer listener runs, so that listener already sees the new
        // page shown.
        updateContentView();
        hideSoftKeyboard();
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(tab, position, fromUser);
        }
    }

    @Override
    public void onTabUnselected(NXPTabBar.Tab tab, int position, boolean fromUser) {
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabUnselected(tab, position, fromUser);
        }
    }
}
