/*
 * Supplies an application config whose values mostly come from NXToyApplicationInfoUtil reading
 * the application context, together with fixed server endpoints chosen by ServerType. Each
 * delegating getter passes the inherited getApplicationContext() to the util on every call, and
 * nothing is cached here. Store debug is hard-coded to false and the tag is always null.
 */
package com.callalin.core.android;

import com.callalin.core.util.NXToyApplicationInfoUtil;

public class NXPDefaultApplicationConfig extends NXPApplicationConfig {

    public NXPDefaultApplicationConfig(NXPContextInterface context) {
        // The parent keeps the context that getApplicationContext() returns, and every delegating
        // getter below depends on it.
        super(context);
    }

    @Override
    public String getServiceKey() {
        return NXToyApplicationInfoUtil.getServiceKey(getApplicationContext());
    }

    @Override
    public String getServiceId() {
        return NXToyApplicationInfoUtil.getServiceID(getApplicationContext());
    }

    @Override
    public String getClientId() {
        return NXToyApplicationInfoUtil.getClientID(getApplicationContext());
    }

    @Override
    public int getPushVersion() {
        return NXToyApplicationInfoUtil.getPushVersion(getApplicationContext());
    }

    @Override
    public String getStoreType() {
        return NXToyApplicationInfoUtil.getStoreType(getApplicationContext());
    }

    @Override
    public boolean isEnabledStoreDebug() {
        // Unlike the other flags, this one is not read through NXToyApplicationInfoUtil, so no
        // context setting can turn it on.
        return false;
    }

    @Override
    public boolean isEnabledGuestLoginAlert() {
        return NXToyApplicationInfoUtil.useGuestLoginAlert(getApplicationContext());
    }

    @Override
    public boolean isEnabledNexonSessionConnect() {
        return NXToyApplicationInfoUtil.getNexonSessionConnect(getApplicationContext());
    }

    @Override
    public Object getTag() { return null; }

    public static final String BOLT_SERVER_URL = "https://api.vendor.example";
    public static final String PUSH_SERVER_URL = "https://push.vendor.example";
    public static final String STORE_SERVER_URL = "https://stamp.vendor.example";
    public static final String PAGE_SERVER_URL = "https://page.vendor.example";
    public static final String WEBSHOP_SERVER_URL = "https://shop.vendor.example";
    public static final String COMMUNITY_SERVER_URL = "https://forum.vendor.example";

    public static final String ARENA_SERVER_URL = "https://arena.vendor.example";
    public static final String MAILBOX_SERVER_URL = "https://mailbox.vendor.example";

    public static final String NEXON_JAPAN_SERVER_URL = "https://login-jp.vendor.example";

    /**
     * The string ends with an open "uuid=" parameter, and getServerURL returns it as-is with no
     * value appended.
     */
    public static final String SESSION_SERVER_URL = "wss://session.vendor.example/ws/sdk/v1/connect?uuid=";

    @Override
    public String getServerURL(NXPApplicationConfigInterface.ServerType type) {
        // Starting from an empty string means any ServerType without a case below comes back as ""
        // instead of null.
        String url = "";

        // Switching on an enum throws NullPointerException when type is null, so callers must pass
        // a value.
        switch (type)
        {
            case Bolt:
                url = BOLT_SERVER_URL;
                break;

            case Push:
                url = PUSH_SERVER_URL;
                break;

            case Store:
                url = STORE_SERVER_URL;
                break;

            // StoreVerify gets an empty string, the same result as a type that has no case.
            case StoreVerify:
                url = "";
                break;

            case Page:
                url = PAGE_SERVER_URL;
                break;

            case WebShop:
                url = WEBSHOP_SERVER_URL;
                break;

            case Community:
                url = COMMUNITY_SERVER_URL;
                break;

            case Arena:
                url = ARENA_SERVER_URL;
                break;

            case Mailbox:
                url = MAILBOX_SERVER_URL;
                break;

            case MailboxReceive:
                // MailboxReceive likewise yields an empty string rather than an endpoint.
                url = "";
                break;

            case NexonJapan:
                url = NEXON_JAPAN_SERVER_URL;
                break;

            case Session:
                url = SESSION_SERVER_URL;
                break;
        }

        return url;
    }

    @Override
    public boolean isCrashlyticsEnabled() {
        return NXToyApplicationInfoUtil.isCrashlyticsEnabled(getApplicationContext());
    }

    @Override
    public int getNotificationIconResource() {
        return NXToyApplicationInfoUtil.getNotificationIconResource(getApplicationContext());
    }

    @Override
    public int getNotificationColor() {
        return NXToyApplicationInfoUtil.getNotificationColor(getApplicationContext());
    }

    @Override
    public String getNotificationGroupSummary() {
        return NXToyApplicationInfoUtil.getNotificationGroupSummary(getApplicationContext());
    }

}
