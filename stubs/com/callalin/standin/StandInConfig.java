package com.callalin.standin;

import android.content.Context;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.android.NXPDefaultApplicationConfig;

/**
 * The application config that the start and the tests set (NXPApplicationConfigManager.setApplicationConfig):
 * every server type of the SDK points at the stand-in server, under a path prefix of its own ("/bolt", "/store"...).
 * The rest comes from the manifest's meta-data, as with the default config.
 */
public class StandInConfig extends NXPDefaultApplicationConfig {

    private final String baseUrl;
    private final String sessionUrl;

    public StandInConfig(String baseUrl) {
        super(NXPApplicationManager.getInstance());
        this.baseUrl = baseUrl;
        this.sessionUrl = StandInPush.sessionUrlOf(baseUrl);
    }

    public static String prefix(ServerType type) {
        return "/" + type.name().toLowerCase();
    }

    @Override
    public String getServerURL(ServerType type) {
        // the session socket is a websocket server on a port of its own
        return type == ServerType.Session ? sessionUrl : baseUrl + prefix(type);
    }

    /** The game's analytics service, whose logs go to the stand-in's analytics host. */
    @Override
    public String getAnalyticsServiceID() {
        return "runwaystory";
    }

    @Override
    public String getAnalyticsRegionHost() {
        return StandInAnalytics.hostOf(baseUrl);
    }

    @Override
    protected Context getApplicationContext() {
        // restored from the preferences by Gson, the config has no context of its own
        return NXPApplicationManager.getInstance().getApplicationContext();
    }
}
