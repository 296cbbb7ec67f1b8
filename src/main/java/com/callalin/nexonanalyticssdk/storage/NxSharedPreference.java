/*
 * Reads and writes string values in one private SharedPreferences file named by
 * NX_PREFERENCE_NAME, with the "mid" key read as the stored identifier. Callers pass a Context on
 * each call and nothing is cached between calls.
 */
package com.callalin.nexonanalyticssdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class NxSharedPreference {
    public static final String NX_PREFERENCE_NAME = "NxAnalyticsPreference";
    /**
     * Default returned when a key has no stored value, so callers can tell absence apart from a
     * stored string.
     */
    public static final String IS_NOT_EXIST = "isNotExist";

    public String getUuidInNxPreference(Context context){
        return getDataInNxPreference(context, "mid", IS_NOT_EXIST);
    }

    public String getDataInNxPreference(Context context, String key, String defValue){
        SharedPreferences nxPrefs = context.getSharedPreferences(NX_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return nxPrefs.getString(key, defValue);
    }

    public void setDataInNxPreference(Context context, String key, String value){
        SharedPreferences pref = context.getSharedPreferences(NX_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so the value is visible to the next
        // read once it returns.
        editor.commit();
    }
}
