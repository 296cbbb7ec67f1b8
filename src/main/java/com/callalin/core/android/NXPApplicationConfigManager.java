package com.callalin.core.android;

import com.callalin.core.preference.NXPToyApplicationPreferences;

public class NXPApplicationConfigManager implements NXPApplicationConfigInterface {

    public static NXPApplicationConfigManager getInstance() {
        return Singleton.instance;
    }

    public static NXPApplicationConfigManager getInstance(boolean configCheck) {
        NXPApplicationConfigManager applicationConfigManager = getInstance();
        if (configCheck) {
            if (applicationConfigManager.applicationConfigInterface == null) {
                throw new IllegalArgumentException("Check the Application's name in AndroidManifest.xml. " +
                        "Set the android:name=\"com.callalin.core.android.NXPToyApplication\"" +
                        " or android:name=\"com.callalin.core.android.NXPToyMultidexApplication\"" +
                        " under the application tag.");
            }
        }

        return applicationConfigManager;
    }

    private static class Singleton {
        private static final NXPApplicationConfigManager instance = new NXPApplicationConfigManager();
    }

    private NXPApplicationConfigInterface applicationConfigInterface;

    private NXPApplicationConfigManager() {
    }

    /**
     * 기본 application configuration 을 설정합니다.
     * 일반적으로 lib에서 내부적으로 호출합니다.
     *
     *
     * @param contextInterface Application context interface
     */
    public void initialize(NXPContextInterface contextInterface) {
        applicationConfigInterface = NXPToyApplicationPreferences.getInstance().getApplicationConfig();

        if (applicationConfigInterface == null) {
            applicationConfigInterface = new NXPDefaultApplicationConfig(contextInterface);
        }
    }

    @Override
    public String getGoogleWebClientId() {
        return applicationConfigInterface.getGoogleWebClientId();
    }

    @Override
    public String getGoogleGameAppId() {
        return applicationConfigInterface.getGoogleGameAppId();
    }

    @Override
    public String getServiceKey() {
        return applicationConfigInterface.getServiceKey();
    }

    @Override
    public String getServiceId() {
        return applicationConfigInterface.getServiceId();
    }

    @Override
    public String getAnalyticsServiceID() {
        return applicationConfigInterface.getAnalyticsServiceID();
    }

    @Override
    public String getAnalyticsRegionHost() {
        return applicationConfigInterface.getAnalyticsRegionHost();
    }

    @Override
    public String getAmazonApiKey() {
        return applicationConfigInterface.getAmazonApiKey();
    }

    @Override
    public String getAmazonClientId() {
        return applicationConfigInterface.getAmazonClientId();
    }

    @Override
    public String getAmazonGameId() {
        return applicationConfigInterface.getAmazonGameId();
    }

    @Override
    public int getPushVersion() {
        return applicationConfigInterface.getPushVersion();
    }

    @Override
    public String getServerURL(NXPApplicationConfigInterface.ServerType serverType) {
        return applicationConfigInterface.getServerURL(serverType);
    }

    @Override
    public String getStoreType() {
        return applicationConfigInterface.getStoreType();
    }

    @Override
    public boolean isEnabledGuestLoginAlert() {
        return applicationConfigInterface.isEnabledGuestLoginAlert();
    }

    @Override
    public boolean isEnabledStoreDebug() {
        return applicationConfigInterface.isEnabledStoreDebug();
    }

    @Override
    public boolean isSupportSnsConnectWithGuest() {
        return applicationConfigInterface.isSupportSnsConnectWithGuest();
    }

    @Override
    public boolean isCrashlyticsEnabled() {
        return applicationConfigInterface.isCrashlyticsEnabled();
    }

    @Override
    public int getNotificationIconResource() {
        return applicationConfigInterface.getNotificationIconResource();
    }

    @Override
    public int getNotificationColor() {
        return applicationConfigInterface.getNotificationColor();
    }

    @Override
    public String getNotificationGroupSummary() {
        return applicationConfigInterface.getNotificationGroupSummary();
    }

    @Override
    public String getClientId() {
        return applicationConfigInterface.getClientId();
    }

    @Override
    public String getGameId() {
        return applicationConfigInterface.getGameId();
    }

    @Override
    public Object getTag() {
        return applicationConfigInterface.getTag();
    }

    @Override
    public boolean isEnabledNexonSessionConnect() {
        return applicationConfigInterface.isEnabledNexonSessionConnect();
    }

    /**
     * 여러분은 이 함수를 이용해서 기본 application configuration을 여러분 자신만의 configuration 으로 덮어쓸 수 있습니다.
     * 여러분은 NXPApplicationConfig 를 구현하는 class를 생성 할 수 있습니다. 그리고 그 class의 객체를 이 함수에 전달해야 합니다.
     *  여러분의 configuration은 storage에 저장됩니다.
     *
     *
     * @param applicationConfigInterface : NXPApplicationConfig 의 구현 객체
     */
    public void setApplicationConfig(NXPApplicationConfigInterface applicationConfigInterface) {
        if (applicationConfigInterface == null) {
            this.applicationConfigInterface = new NXPDefaultApplicationConfig(NXPApplicationManager.getInstance());
            NXPToyApplicationPreferences.getInstance().removeApplicationConfig();
        } else {
            this.applicationConfigInterface = applicationConfigInterface;
            NXPToyApplicationPreferences.getInstance().setApplicationConfig(applicationConfigInterface);
        }
    }
}
