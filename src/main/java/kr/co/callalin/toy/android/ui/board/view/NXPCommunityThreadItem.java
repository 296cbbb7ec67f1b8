package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

/**
 * A thread of the community's home: its title and summary; a click opens it.
 */
public class NXPCommunityThreadItem extends NXPLinearLayout {

    public interface OnClickThreadListener {
        void onClickThread(NXToyCommunityThread thread);
    }

    private TextView titleView;
    private TextView summaryView;
    private NXToyCommunityThread thread;
    private OnClickThreadListener onClickThreadListener;

    public NXPCommunityThreadItem(Context context) {
        super(context);
    }

    public NXPCommunityThreadItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityThreadItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.thread_title);
        summaryView = findViewById(R.id.thread_summary);
        setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (onClickThreadListener != null) {
                    onClickThreadListener.onClickThread(thread);
                }
            }
        });
    }

    public void setOnClickThreadListener(OnClickThreadListener listener) {
        this.onClickThreadListener = listener;
    }

    public void setThread(NXToyCommunityThread thread) {
        this.thread = thread;
        titleView.setText(thread == null ? null : thread.title);
        summaryView.setText(thread == null ? null : thread.summary);
    }
}
