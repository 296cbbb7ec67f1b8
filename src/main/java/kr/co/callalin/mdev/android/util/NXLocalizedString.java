package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A string resource in the locale the SDK uses ("ko_KR"), whatever the device's locale.
 */
public class NXLocalizedString {

    public static String getText(Context context, String localeCode, int resId) {
        if (localeCode == null || localeCode.length() == 0) {
            return context.getString(resId);
        }
        String[] parts = localeCode.split("[_-]");
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
        return context.createConfigurationContext(configuration).getString(resId);
    }
}
