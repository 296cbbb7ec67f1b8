package com.callalin.platform.store.billing;

import org.json.JSONObject;

/**
 * Whose purchases a restore looks for, and what the game attaches to the stamps it makes on the way.
 */
public class RestoreInfo {
    private final String userId;
    private final String characterId;
    private final JSONObject meta;
    private final JSONObject servicePayload;

    public RestoreInfo(String userId, String characterId, JSONObject meta, JSONObject servicePayload) {
        this.userId = userId;
        this.characterId = characterId;
        this.meta = meta;
        this.servicePayload = servicePayload;
    }

    public String getUserId() { return userId; }
    public String getCharacterId() { return characterId; }
    public JSONObject getMeta() { return meta; }
    public JSONObject getServicePayload() { return servicePayload; }
}
