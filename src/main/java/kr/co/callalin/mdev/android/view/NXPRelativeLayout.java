package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that is the root of a layout: {@link #initView()} looks up its children once they are inflated.
 */
public abstract class NXPRelativeLayout extends RelativeLayout {

    public NXPRelativeLayout(Context context) {
        super(context);
    }

    public NXPRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    protected abstract void initView();
}
