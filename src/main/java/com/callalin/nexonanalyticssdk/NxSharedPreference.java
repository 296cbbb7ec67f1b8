/*
 * Reads and writes string values in one private SharedPreferences file named by
 * NX_PREFERENCE_NAME; getUuidInNxPreference reads its "mid" entry.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.content.SharedPreferences;

class NxSharedPreference {

    /**
     * Returned by getUuidInNxPreference when no "mid" value is stored, so callers compare against
     * this constant instead of null.
     */
    public static final String IS_NOT_EXIST = "isNotExist";

    public static final String NX_PREFERENCE_NAME = "NxAnalyticsPreference";


    public String getDataInNxPreference(Context context, String key, String defValue){
        SharedPreferences nxPreference = getNxPreference(context);
        return nxPreference.getString(key, defValue);
    }

    public String getUuidInNxPreference(Context context){
        return getDataInNxPreference(context, "mid", IS_NOT_EXIST);
    }

    public void setDataInNxPreference(Context context, String key, String data){
        SharedPreferences.Editor editor = getNxPreference(context).edit();
        editor.putString(key, data);
        // commit writes synchronously and blocks until the change has been saved.
        editor.commit();
    }


    private SharedPreferences getNxPreference(Context context){
        return context.getSharedPreferences(NX_PREFERENCE_NAME, 0);
    }

}
