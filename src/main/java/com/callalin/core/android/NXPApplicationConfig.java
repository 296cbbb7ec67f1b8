package com.callalin.core.android;

import android.content.Context;

import com.callalin.core.util.NXToyApplicationInfoUtil;

/**
 * You can create a custom class that implements the functions of the NXPApplicationConfigInterface interface.
 * NXPApplicationConfig is a class to assist.
 *
 *
 * NXPApplicationConfigInterface 인터페이스의 함수들을 구현한 클래스를 custom하게 만들 수 있습니다.
 * 구현한 클래스를 좀더 쉽게 만들 수 있도록 도와주는 클래스로 NXPApplicationConfig 클래스를 사용하실 수 있습니다.
 */
abstract public class NXPApplicationConfig implements NXPApplicationConfigInterface {
    private transient NXPContextInterface contextInterface;

    /**
     * constructor
     * @param contextInterface
     */
    public NXPApplicationConfig(NXPContextInterface contextInterface) {
        this.contextInterface = contextInterface;
    }

    /**
     * Application Context를 얻습니다.
     *
     * @return : Application Context.
     */
    protected Context getApplicationContext() {
        return contextInterface.getApplicationContext();
    }

    protected NXPContextInterface getContextInterface() {
        return contextInterface;
    }

    @Override
    public String getGoogleWebClientId() {
        return NXToyApplicationInfoUtil.getGoogleWebClientId(getApplicationContext());
    }

    @Override
    public String getGoogleGameAppId() {
        return NXToyApplicationInfoUtil.getGoogleGameAppId(getApplicationContext());
    }

    @Override
    public String getAnalyticsServiceID() {
        return NXToyApplicationInfoUtil.getAnalyticsServiceID(getApplicationContext());
    }

    @Override
    public String getAnalyticsRegionHost() {
        return NXToyApplicationInfoUtil.getAnalyticsRegionHost(getApplicationContext());
    }

    @Override
    public String getAmazonApiKey() {
        return NXToyApplicationInfoUtil.getAmazonApiKey(getApplicationContext());
    }

    @Override
    public String getAmazonGameId() {
        return NXToyApplicationInfoUtil.getAmazonGameId(getApplicationContext());
    }

    @Override
    public String getAmazonClientId() {
        return NXToyApplicationInfoUtil.getAmazonClientId(getApplicationContext());    }

    @Override
    public String getGameId() {
        return NXToyApplicationInfoUtil.getGameID(getApplicationContext());
    }

    @Override
    public boolean isSupportSnsConnectWithGuest() {
        return NXToyApplicationInfoUtil.canSnsConnectWithGuest(getApplicationContext());
    }
}
