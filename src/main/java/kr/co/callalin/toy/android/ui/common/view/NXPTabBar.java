package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, each a view; one is selected (the first one added, until another is). A click on a tab selects it
 * and tells the listener which tab was unselected, selected or selected again.
 */
public class NXPTabBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab, int position, boolean fromUser);

        void onTabUnselected(Tab tab, int position, boolean fromUser);

        void onTabReselected(Tab tab, int position, boolean fromUser);
    }

    public static class Tab {
        private final View view;

        public Tab(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private int selectedTabIndex = 0;
    private OnTabSelectedListener onTabSelectedListener;

    public NXPTabBar(Context context) {
        super(context);
    }

    public NXPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }

    public void addTab(final Tab tab) {
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.view.setSelected(tabs.size() - 1 == selectedTabIndex);
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(tabs.indexOf(tab), true);
            }
        });
    }

    public void removeAllTabs() {
        tabs.clear();
        removeAllViews();
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    public void setSelectedTabIndex(int index) {
        select(index, false);
    }

    private void select(int index, boolean fromUser) {
        if (index < 0 || (!tabs.isEmpty() && index >= tabs.size())) {
            return;
        }
        int previous = selectedTabIndex;
        selectedTabIndex = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(i == index);
        }
        if (onTabSelectedListener == null || tabs.isEmpty()) {
            return;
        }
        if (previous == index) {
            onTabSelectedListener.onTabReselected(tabs.get(index), index, fromUser);
            return;
        }
        if (previous < tabs.size()) {
            onTabSelectedListener.onTabUnselected(tabs.get(previous), previous, fromUser);
        }
        onTabSelectedListener.onTabSelected(tabs.get(index), index, fromUser);
    }
}
