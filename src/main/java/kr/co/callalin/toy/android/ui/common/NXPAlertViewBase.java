package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * The root view of an alert layout: what an alert dialog sets on it.
 */
public abstract class NXPAlertViewBase extends NXPLinearLayout {

    public NXPAlertViewBase(Context context) {
        super(context);
    }

    public NXPAlertViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPAlertViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setTitle(String titleText);

    public abstract void setHeader(String headerText);

    public abstract void setMessage(String message);

    public abstract void setMessageMaxHeight(int dp);

    public abstract void setFooter(String footerText);

    public abstract void setScrollable(boolean enable);

    public abstract void setNegativeButtonText(String text);

    public abstract void setNegativeButtonClickListener(View.OnClickListener clickListener);

    public abstract void setPositiveButtonText(String text);

    public abstract void setPositiveButtonClickListener(View.OnClickListener clickListener);
}
