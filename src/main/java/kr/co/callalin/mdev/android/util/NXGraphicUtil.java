package kr.co.callalin.mdev.android.util;

import android.content.Context;

public class NXGraphicUtil {

    public static int dipToPix(Context context, int dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
