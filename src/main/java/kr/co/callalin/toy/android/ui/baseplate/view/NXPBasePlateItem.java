package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * A button of the plate's grid: its icon over its title.
 */
public class NXPBasePlateItem extends NXPLinearLayout {

    private ImageView iconImageView;
    private TextView titleTextView;

    public NXPBasePlateItem(Context context) {
        super(context);
    }

    public NXPBasePlateItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPBasePlateItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        iconImageView = (ImageView) findViewById(R.id.baseplate_item_icon);
        titleTextView = (TextView) findViewById(R.id.baseplate_item_title);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setIconResource(int resId) {
        iconImageView.setImageResource(resId);
    }
}
