package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Resources in the context's theme.
 */
public class NXResourcesUtil {

    public static int getColorByResId(Context context, int resId) {
        return context.getColor(resId);
    }

    public static ColorStateList getColorStateListByResId(Context context, int resId) {
        return context.getColorStateList(resId);
    }

    public static Drawable getDrawableByResId(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
