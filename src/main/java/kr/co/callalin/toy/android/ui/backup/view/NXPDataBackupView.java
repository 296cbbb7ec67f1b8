/*
 * Shows a backup code screen with a title, a description and the migration token text. The back
 * button is hidden, and the close button forwards clicks to a listener the host sets. Every setter
 * and the token getter skip views missing from the layout, so a layout without one of these ids
 * still works.
 */
package kr.co.callalin.toy.android.ui.backup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPDataBackupView extends NXPLinearLayout {
    private View.OnClickListener closeButtonClickListener;
    private TextView titleTextView;
    private TextView descriptionCodeTextView;
    private TextView mgTokenTextView;

    public NXPDataBackupView(Context context) {
        super(context);
    }

    public NXPDataBackupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDataBackupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up the child views by id. Any id absent from the layout leaves its field null, which
     * the setters and getter below tolerate.
     */
    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        descriptionCodeTextView = (TextView) findViewById(R.id.descCode);
        mgTokenTextView = (TextView) findViewById(R.id.mgToken);

        View btn = findViewById(R.id.backBtn);
        if(btn != null) {
            btn.setVisibility(View.INVISIBLE);
        }

        btn = findViewById(R.id.closeBtn);
        if(btn != null) {
            // The close listener is read at click time, so setOnCloseButtonClickListener may be
            // called after this method has run.
            btn.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    if(closeButtonClickListener != null) {
                        closeButtonClickListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setOnCloseButtonClickListener(OnClickListener clickListener) {
        closeButtonClickListener = clickListener;
    }

    public void setTitleTextView(CharSequence text) {
        if (titleTextView != null) {
            titleTextView.setText(text);
        }
    }

    public void setDescriptionCodeText(CharSequence text) {
        if (descriptionCodeTextView != null) {
            descriptionCodeTextView.setText(text);
        }
    }

    public void setMgTokenText(CharSequence text) {
        if(mgTokenTextView != null) {
            mgTokenTextView.setText(text);
        }
    }

    public void setMgTokenTextVisibility(int visibility) {
        if(mgTokenTextView != null) {
            mgTokenTextView.setVisibility(visibility);
        }
    }

    /**
     * Returns an empty string when the layout has no token view, rather than failing.
     */
    public CharSequence getMgTokenText() {
        if(mgTokenTextView == null) {
            return "";
        }

        return mgTokenTextView.getText();
    }
}
