package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be turned off (it then ignores touches).
 */
public class NPScrollView extends ScrollView {

    private boolean scrollEnabled = true;

    public NPScrollView(Context context) {
        super(context);
    }

    public NPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NPScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }
}
