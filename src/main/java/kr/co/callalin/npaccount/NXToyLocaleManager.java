package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Resources;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import kr.co.callalin.mdev.android.util.NXLocalizedString;

/**
 * The locale and country the SDK uses (as NXToyCommonPreferenceController keeps them) and its strings in that locale.
 */
public class NXToyLocaleManager {

    private static volatile NXToyLocaleManager instance;

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private Context context;

    private NXToyLocaleManager() {
    }

    public static NXToyLocaleManager getInstance() {
        return getInstance(null);
    }

    public static NXToyLocaleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NXToyLocaleManager.class) {
                if (instance == null) {
                    instance = new NXToyLocaleManager();
                }
            }
        }
        if (context != null && instance.context == null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    private Context getContext() {
        if (context == null) {
            context = NXPApplicationManager.getInstance().getApplication();
        }
        return context;
    }

    public NXLocale.LOCALE getLocale() {
        return NXLocale.getLocaleCode(NXToyCommonPreferenceController.getInstance().getLocale());
    }

    public NXLocale.COUNTRY getCountry() {
        return NXLocale.getCountryCode(NXToyCommonPreferenceController.getInstance().getCountry());
    }

    /**
     * Sets the locale the SDK's strings and requests use.
     */
    public void setLocale(NXLocale.LOCALE locale) {
        ToyLog.d("setLocale(). locale:" + locale);
        NXToyCommonPreferenceController.getInstance().setLocale(locale.getLocaleCode());
    }

    /**
     * Sets the country the SDK's requests name.
     */
    public void setCountry(NXLocale.COUNTRY country) {
        ToyLog.d("setCountry(). country:" + country);
        NXToyCommonPreferenceController.getInstance().setCountry(country.getCountryCode());
    }

    /**
     * The string in the SDK's locale.
     */
    public String getString(int resId) {
        return NXLocalizedString.getText(getContext(), getLocale().getLocaleCode(), resId);
    }

    /**
     * The string in the SDK's locale, or the default value if there is no such string.
     */
    public String getStringEx(int resId, String defaultValue) {
        try {
            return getString(resId);
        } catch (Resources.NotFoundException e) {
            ToyLog.d("getStringEx(). no string. resId:" + resId);
            return defaultValue;
        }
    }
}
