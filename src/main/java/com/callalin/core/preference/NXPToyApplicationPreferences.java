/*
 * Saves one application config object to a private SharedPreferences file and rebuilds it later.
 * The stored form is a JSON wrapper holding the object's concrete class name and its own JSON, and
 * reading loads that class by name. initialize(Context) must run first; until then reads return
 * null and writes and removals do nothing. When stored data cannot be parsed or rebuilt, reading
 * deletes it, so the next read simply finds nothing.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

/**
 * {@link NXPApplicationConfig}를 SharedPreferences에 저장할 수 있는 객체
 */

public class NXPToyApplicationPreferences {

    private final static String PREF_NAME = "nxp_toy_application_pref";

    private final static String KEY_APPLICATION_CONFIG_INFO = "nxp_application_config_info";

    private static NXPToyApplicationPreferences instance;

    /**
     * Null until initialize is called; each public method checks it before use.
     */
    private SharedPreferences preference;

    public static NXPToyApplicationPreferences getInstance() {

        if (instance == null) {
            synchronized (NXPToyApplicationPreferences.class) {
                if (instance == null) {
                    instance = new NXPToyApplicationPreferences();
                }
            }
        }

        return instance;
    }

    private NXPToyApplicationPreferences() {
    }

    public void initialize(Context context) {
        // Calling initialize again just replaces the handle with the same named file.
        preference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 저장된 {@link NXPApplicationConfig} 반환
     *
     * @return 저장된 {@link NXPApplicationConfig}. 없다면 null
     */
    public NXPApplicationConfigInterface getApplicationConfig() {

        if (preference == null) {
            return null;
        }

        String configInfoString = preference.getString(KEY_APPLICATION_CONFIG_INFO, null);

        // A missing key yields the null default passed above, which this check returns as no
        // config.
        if (NXStringUtil.isNull(configInfoString)) {
            return null;
        }

        NXPApplicationConfigInfo configInfo = null;

        try {
            // A parse failure is caught and logged, leaving configInfo null for the cleanup below.
            configInfo = NXJsonUtil.fromObject(configInfoString, NXPApplicationConfigInfo.class);

        } catch (Exception e) {
            ToyLog.d("Failed to parse configInfoString. Exception : " + e.toString());

            e.printStackTrace();
        }

        if (configInfo == null) {
            // Drops the unreadable entry so later calls do not parse it again.
            removeApplicationConfig();

            return null;
        }

        NXPApplicationConfigInterface applicationConfig = configInfo.getApplicationConfig();

        if (applicationConfig == null) {
            // A wrapper that parses but cannot be rebuilt, because the class is gone or the inner
            // JSON is bad, is also deleted; the null is still returned.
            removeApplicationConfig();
        }

        return applicationConfig;
    }

    /**
     * {@link NXPApplicationConfig} 저장<br>
     * {@link #getApplicationConfig()} 에서 사용한다.
     *
     * @param appConfig {@link NXPApplicationConfig}를 상속받아 만들어진 Application Config
     */
    public void setApplicationConfig(NXPApplicationConfigInterface appConfig) {

        if (preference == null) {
            return;
        }

        String configInfoString = null;

        try {
            // A null appConfig throws NullPointerException in the wrapper constructor, which the
            // catch below absorbs, so nothing is written.
            NXPApplicationConfigInfo configInfo = new NXPApplicationConfigInfo(appConfig);

            configInfoString = NXJsonUtil.toJsonString(configInfo);

        } catch (Exception e) {
            ToyLog.d("Failed converting appConfigInfo into json. Exception : " + e.toString());

            e.printStackTrace();
        }

        // When conversion failed, the method returns early and any config stored earlier stays as
        // it was.
        if (NXStringUtil.isNull(configInfoString)) {
            return;
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getApplicationConfig already sees the new value.
        preference.edit()
                .putString(KEY_APPLICATION_CONFIG_INFO, configInfoString)
                .apply();
    }

    public void removeApplicationConfig() {

        if (preference == null) {
            return;
        }

        preference.edit()
                .remove(KEY_APPLICATION_CONFIG_INFO)
                .apply();
    }

    /**
     * className records the runtime class, not the interface, so reading can rebuild the exact
     * subclass by reflection.
     */
    private class NXPApplicationConfigInfo {

        private String className;
        private String appConfigData;

        NXPApplicationConfigInfo(NXPApplicationConfigInterface applicationConfig) {
            className = applicationConfig.getClass().getName();

            try {
                // If this conversion fails, appConfigData stays null, and the read side then
                // treats the stored entry as no config and removes it.
                appConfigData = NXJsonUtil.toJsonString(applicationConfig);

            }  catch (Exception e) {
                ToyLog.d("Failed to convert appConfig into json. Exception : " + e.toString());

                e.printStackTrace();
            }
        }

        NXPApplicationConfigInterface getApplicationConfig() {

            if (NXStringUtil.isNull(className) || NXStringUtil.isNull(appConfigData)) {
                return null;
            }

            NXPApplicationConfigInterface applicationConfig = null;

            try {
                // A stored class that does not implement NXPApplicationConfigInterface fails the
                // cast with ClassCastException, which the general catch turns into a null result.
                applicationConfig = (NXPApplicationConfigInterface) NXJsonUtil.fromObject(appConfigData, Class.forName(className));

            } catch (ClassNotFoundException e) {
                ToyLog.d("Class not found for Name + " + className + ". Exception : " + e.toString());

                e.printStackTrace();

            } catch (Exception e) {
                ToyLog.d("Failed to parse appConfigData. Exception : " + e.toString());

                e.printStackTrace();
            }

            return applicationConfig;
        }
    }
}
