package com.callalin.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The SDK's JSON conversions, on Gson.
 */
public class NXJsonUtil {

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(JSONObject.class, new OrgJsonObjectAdapter()).create();

    /**
     * org.json's JSONObject (results and requests hold some, e.g. the mailbox's mails) as the JSON object it holds.
     */
    private static class OrgJsonObjectAdapter implements JsonSerializer<JSONObject>, JsonDeserializer<JSONObject> {
        @Override
        public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
            return JsonParser.parseString(src.toString());
        }

        @Override
        public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                return new JSONObject(json.toString());
            } catch (JSONException e) {
                throw new JsonParseException(e);
            }
        }
    }

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    public static String toJsonString(Object object, Type type) {
        return gson.toJson(object, type);
    }

    public static <T> T fromObject(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromObject(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromObject(JsonElement json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String toPrettyPrintingJsonString(Map map) {
        return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(map);
    }

    public static String toPrettyPrintingJsonString(String json) {
        try {
            return toPrettyPrintingJsonString(gson.fromJson(json, Map.class));
        } catch (Exception e) {
            return json;
        }
    }

    public static JsonObject fromJsonString(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    public static String getStringFromJsonObject(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject == null ? null : jsonObject.get(key);
        return (element == null || element.isJsonNull()) ? null : element.getAsString();
    }

    public static int getIntFromJsonObject(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject == null ? null : jsonObject.get(key);
        return (element == null || element.isJsonNull()) ? 0 : element.getAsInt();
    }
}
