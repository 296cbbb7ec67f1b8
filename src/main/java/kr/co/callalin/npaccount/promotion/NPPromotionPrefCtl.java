package kr.co.callalin.npaccount.promotion;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.platform.NXPFinalizer;

/**
 * The promotions last got for each ad placement (prefs "promotion_pref"), for getPromotion's cache.
 */
public class NPPromotionPrefCtl {

    private static final String PREF_NAME = "promotion_pref";

    private static NPPromotionPrefCtl instance;

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private final SharedPreferences preference;

    private NPPromotionPrefCtl(Context context) {
        preference = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static NPPromotionPrefCtl getInstance(Context context) {
        if (instance == null) {
            synchronized (NPPromotionPrefCtl.class) {
                if (instance == null) {
                    instance = new NPPromotionPrefCtl(context);
                }
            }
        }
        return instance;
    }

    /** The promotion (JSON) last got for the placement; null when none. */
    public String getPromotion(String adPlacementId) {
        return preference.getString(adPlacementId, null);
    }

    public void setPromotion(String adPlacementId, String promotionJson) {
        preference.edit().putString(adPlacementId, promotionJson).apply();
    }
}
