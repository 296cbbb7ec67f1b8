package com.callalin.core.android;

/**
 * 이 인터페이스는 application에 필요한 configuration 정보를 구현하는 클래스의 base 인터페이스 입니다.
 * 이 인터페이스를 구현하고 setApplicationConfig() 에 구현한 객체를 설정하면, lib은 application config을 NXPApplicationConfig에 설정한 configuration 으로 사용할 것입니다.
 * default로 설정된 ApplicationConfig 클래스는 AndroidManifast.xml에 정의된 meta-data들로부터 configuration 정보를 읽습니다. *
 */
public interface NXPApplicationConfigInterface {

    /**
     * dev / dev_for_feature / qa / qa_for_feature / staging / live의 httpServerURL을 지원하는 ServerType의 enum
     */
    enum ServerType {
        Bolt,
        Push,
        Store,
        Page,
        WebShop,
        StoreVerify,
        Community,
        Arena,
        Mailbox,
        MailboxReceive,
        NexonJapan,
        Session
    }

    /**
     * 여러분의 게임에서 생성된 Google OAuth 2.0 웹 응용프로그램 클라이언트 ID.
     * GoogleWebClientID가 다르면 사용자의 아이디가 달라질 수 있어서 꼭 여러분이 생성한 것으로 사용하셔야 합니다.
     *
     * @return : google Web client id
     */
    String getGoogleWebClientId();

    /**
     * 여러분의 게임에서 Google Play Game Service App Id.
     * Google account 로그인을 사용한다면, Google Play Game Service의 프로젝트를 생성하시고 Google Play Game Service App ID를 넣어주셔야 합니다.
     * 그렇지 않을 경우, Google account 로그인 시 크래시가 납니다.
     * 그리고, Google Play Game Service 의 설정이 이 App의 패키지명과 매핑되어 있어야 합니다.
     * 테스트를 위해서는 Google Play 계정(NXToy의 설정이 되어 있는 테스트용 계정)을 등록해야 합니다.
     *
     *
     * @return : google play game service app id
     */
    String getGoogleGameAppId();

    /**
     * analytics service id
     *
     * @return
     */
    String getAnalyticsServiceID();

    /**
     * analytics region host
     *
     * @return
     */
    String getAnalyticsRegionHost();

    /**
     * 아마존 계정 사용한 로깅 시 지원
     *
     * @return
     */
    String getAmazonApiKey();

    /**
     * 아마존 계정 사용한 로깅 시 지원
     *
     * @return
     */
    String getAmazonGameId();

    /**
     * 아마존 계정 사용한 로깅 시 지원
     *
     * @return
     */
    String getAmazonClientId();

    /**
     * 게임별로 할당 받은 GameID
     * @return
     */
    String getGameId();

    /**
     * FCM version을 확인하고 버전에 맞는 GCM/FCM 모듈을 가져옵니다.
     * 1: GCM
     * 2: FCM
     *
     * @return : push version
     */
    int getPushVersion();

    /**
     * application config 에서 서버들의 URL(base path)를 제공합니다.
     * Qa / staging / live서버에 대한 값들을 제공합니다.
     *
     * @param serverType : ServerType 값
     * @return : server url(base path)
     */
    String getServerURL(ServerType serverType);

    /**
     * toy_config.xml 에 설정된 storeType을 리턴합니다.
     * @see #getServerURL(ServerType)
     * @return : storeType
     */
    String getStoreType();

    /**
     * guest login alert 팝업이 동작할 것인지 아닌지 설정 값을 리턴합니다.
     * toy_config.xml 에 "guest_login_alert" 필드에 해당됩니다.
     *
     *
     * @return : boolean
     */
    boolean isEnabledGuestLoginAlert();

    /**
     * storeType이 sandbox 인 경우 storeDebug 모드가 동작합니다.
     * storeType이 qaDebug 인 경우에는 qa서버를 바라보지만, socket통신을 하지는 않습니다.
     * <p>
     * 거의 사용되지 않는 storeType이며 "storeDebug"으로 설정하셔야 합니다.
     * "storeType" 값을 "storeDebug" 설정해 주시면 서버 디버깅을 위해 storeDebug 모드로 동작 하게 됩니다. 실제 발송되지는 않습니다.
     *
     *
     * @return : boolean
     */
    boolean isEnabledStoreDebug();

    /**
     * Google, Facebook 두 SNS가 Guest계정에 연동 가능한 것인지 아닌지를 설정하는 값을 리턴합니다.
     * "support_SNSConnect_with_guest" 필드에 해당됩니다.
     * <p>
     * Google, Facebook 두 SNS가 Guest계정에 연동 가능한 것이면 True입니다(default), 그렇지 않다면 False 입니다.
     *
     *
     * @return 두 SNS가 Guest계정에 연동 가능한 것이면 True, 그렇지 않다면 False
     */
    boolean isSupportSnsConnectWithGuest();

    /**
     * 크래시 로그 수집을 설정하는 값을 리턴합니다.
     *
     * @return
     */
    boolean isCrashlyticsEnabled();

    /**
     * 노티피케이션 아이콘으로 사용할 리소스
     *
     * @return 리소스
     */
    int getNotificationIconResource();

    /**
     * 노티피케이션 color로 사용할 색상
     *
     * @return 16진수 색상코드
     */
    int getNotificationColor();

    /**
     * 노티피케이션 그룹 summary로 사용할 텍스트
     *
     * @return 그룹에 대한 요약
     */
    String getNotificationGroupSummary();

    /**
     * Google GameService Client ID
     *
     * @return
     */
    String getClientId();

    /**
     * ServiceId
     *
     * @return
     */
    String getServiceId();

    /**
     * ServiceKey
     *
     * @return
     */
    String getServiceKey();

    /**
     * Nexon Session Server 로 부터 로그인/결제 등의 Auth token 을 받아오는 nexon account sdk 설정 여부
     *
     *
     * @return : Nexon Session Server 사용 여부 ( True / False)
     */
    boolean isEnabledNexonSessionConnect();

    Object getTag();
}
