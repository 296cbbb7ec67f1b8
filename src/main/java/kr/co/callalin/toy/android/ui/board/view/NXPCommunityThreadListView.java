/*
 * Shows a titled, vertically scrolling list of community threads and reports a tap on any row to
 * one registered listener. initView looks up the title and the RecyclerView and installs an inner
 * adapter. Until that lookup has found the views, setTitle, setThreads and setScreenOrientation do
 * nothing. Each row is an inflated NXPCommunityThreadItem whose click listener feeds
 * notifyOnClickThread. That method forwards to whatever listener setThreadListener holds at the
 * moment of the click, so the listener can be set or replaced after rows exist.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

public class NXPCommunityThreadListView extends NXPConstraintLayout implements NXPCommunityContentView {

    private TextView titleView;
    private ThreadListAdapter adapter;
    private NXPCommunityThreadListener threadListener;

    public NXPCommunityThreadListView(Context context) {
        super(context);
    }

    public NXPCommunityThreadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityThreadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        if (recyclerView != null) {
            // The list's own size does not depend on its contents, so adapter changes skip a full
            // relayout of the RecyclerView.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            ThreadListAdapter adapter = new ThreadListAdapter();
            recyclerView.setAdapter(adapter);
            this.adapter = adapter;
        }
    }

    public void setThreadListener(NXPCommunityThreadListener threadListener) {
        this.threadListener = threadListener;
    }

    private void notifyOnClickThread(NXToyCommunityThread thread) {
        // Read once into a local so the null check and the call use the same reference.
        NXPCommunityThreadListener threadListener = this.threadListener;
        if (threadListener != null) {
            threadListener.onClickThread(thread);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setThreads(List<NXToyCommunityThread> list) {
        if (adapter != null) {
            adapter.setThreads(list);
        }
    }

    @Override
    public void setScreenOrientation(int orientation) {
        if (adapter != null) {
            adapter.setOrientation(orientation);
        }
    }

    class ThreadItemViewHolder extends RecyclerView.ViewHolder {

        public ThreadItemViewHolder(NXPCommunityThreadItem itemView) {
            super(itemView);
        }

        void setThread(NXToyCommunityThread thread) {
            ((NXPCommunityThreadItem)itemView).setThread(thread);
        }
    }

    /**
     * Inner rather than static, so it can reach getContext() and notifyOnClickThread of the
     * enclosing view.
     */
    class ThreadListAdapter extends RecyclerView.Adapter<ThreadItemViewHolder> {

        private final List<NXToyCommunityThread> threads = new ArrayList<>();
        private int orientation = 0;

        void setThreads(List<NXToyCommunityThread> list) {
            // Copies the caller's elements into the adapter's own list. A null list just empties
            // it, and later changes to the caller's list are not seen until the next call.
            threads.clear();
            if (list != null) {
                threads.addAll(list);
            }
            // Rebinds every row, since no per-item change is tracked.
            notifyDataSetChanged();
        }

        void setOrientation(int orientation) {
            if (this.orientation == orientation) {
                return;
            }
            this.orientation = orientation;
        }

        private NXToyCommunityThread getThread(int position) {
            // Out-of-range positions yield null, which onBindViewHolder passes on to the row
            // unchanged.
            if (position >= 0 && position < threads.size()) {
                return threads.get(position);
            }
            return null;
        }

        @Override
        public ThreadItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached, because
            // RecyclerView attaches rows itself. The layout's root must be an
            // NXPCommunityThreadItem or this cast throws.
            NXPCommunityThreadItem itemView = (NXPCommunityThreadItem)LayoutInflater.from(getContext())
                    .inflate(R.layout.nxp_community_thread_item, parent, false);
            itemView.setOnClickThreadListener(new NXPCommunityThreadItem.OnClickThreadListener() {
                @Override
                public void onClickThread(NXToyCommunityThread thread) {
                    notifyOnClickThread(thread);
                }
            });
            return new ThreadItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ThreadItemViewHolder holder, int position) {
            holder.setThread(getThread(position));
        }

        @Override
        public int getItemCount() {
            return threads.size();
        }
    }
}
