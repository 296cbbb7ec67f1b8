/*
 * Request whose base URL is the Community server; it adds no headers and no body handling of its
 * own. COMMUNITY_API_PATH is public, but the constructor does not append it, so each caller
 * supplies the path.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;

public class NXToyCommunityRequest extends NXToyRequest {

    public static final String COMMUNITY_API_PATH = "/api/v1/community";
    private static final String COMMUNITY_API_VERSION = "v1";

    /**
     * The parent's implicit constructor runs first, setting GET, an empty body and an empty header
     * map, and then the empty URL is replaced with the server base.
     */
    public NXToyCommunityRequest() {
        super.setHttpURLWithoutPath(
                NXPApplicationConfigManager
                        .getInstance()
                        .getServerURL(NXPApplicationConfigInterface.ServerType.Community)
        );
    }
}
