/*
 * Models one push notification. The Bundle constructor reads the title, body and ids, parses the
 * "meta" JSON into metaMap, and takes color and icon from app config. It also parses the
 * "extension" JSON for extended text, ids, style, thumbnail and buttons. The Parcel form copies
 * every field except metaMap, so an unparceled message keeps only metaString and has an empty
 * metaMap.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPNotificationMessage implements Parcelable {
    public static final String EMPTY_STRING = "";
    public static final String KEY_IS_LOCAL_PUSH = "isLocalPush";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_PUSH_ID = "pushId";
    public static final String KEY_META = "meta";
    /**
     * The key under which Google cloud messaging delivers its message id.
     */
    public static final String KEY_GOOGLE_MESSAGE_ID = "google.message_id";
    public static final String KEY_FORCE = "force";
    public static final String KEY_CONSOLE = "console";
    public static final String KEY_BODY = "body";
    public static final String KEY_EXTENSION = "extension";
    public static final String KEY_EXTENSION_BODY = "extensionBody";
    public static final String KEY_EXTENSION_TITLE = "extensionTitle";
    public static final String KEY_URL = "url";
    public static final String KEY_UDID = "udid";
    public static final String KEY_NPSN = "npsn";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SVC_ID = "svcId";
    public static final String KEY_UTC = "utc";
    public static final String KEY_COUNTRY_CODE = "countryCode";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_ICON_URL = "iconUrl";
    public static final String KEY_AB_GORUP = "abGroup";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_BUTTONS = "buttons";
    public static final String KEY_THUMBNAIL = "thumbnail";

    /**
     * iconResource and color come from app config, not from the push payload.
     */
    public int iconResource;
    public int color;
    public boolean isForce;
    public String console;
    public String body;
    public String bigContentText;
    public String bigContentTitle;
    public String subject;
    public String metaString;
    public String pushId;
    public String messageId;
    public String url;
    public String sound;
    public String udid;
    public String npsn;
    public String token;
    public String svcId;
    public int platform;
    public String utc;
    public String countryCode;
    public String timestamp;
    public String iconUrl;
    public String abGroup;

    /**
     * Filled only by the Bundle constructor; it is never written to or read from a Parcel.
     */
    public Map<String, Object> metaMap = new HashMap<>();
    public NXPNotificationStyleInfo styleInfo;
    public NXPNotificationBitmapImageInfo bigPictureImageInfo;
    /**
     * Stays null when the extension is missing or has no "buttons" array.
     */
    public ArrayList<NXPNotificationButtonInfo> buttonInfoList;

    public NXPNotificationMessage(Context context, Bundle bundle) {

        // parseBoolean is true only for "true" ignoring case, and false for null. Local pushes
        // keep their text under "message", remote ones under "body".
        boolean isLocalPush = Boolean.parseBoolean(bundle.getString(KEY_IS_LOCAL_PUSH));
        subject = bundle.getString(KEY_TITLE, EMPTY_STRING);
        body = bundle.getString(isLocalPush ? KEY_MESSAGE : KEY_BODY, EMPTY_STRING);
        pushId = bundle.getString(KEY_PUSH_ID, EMPTY_STRING);
        messageId = bundle.getString(KEY_GOOGLE_MESSAGE_ID, EMPTY_STRING);

        // May be null. In that case the parse is skipped and metaMap stays empty.
        metaString = bundle.getString(KEY_META);
        if (NXStringUtil.isNotNull(metaString)) {
            try {

                // If the whole meta string is not valid JSON, the exception is printed and metaMap
                // stays empty. A failure on one key skips only that key.
                JSONObject metaJsonObject = new JSONObject(metaString);

                Iterator<String> iterator = metaJsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        Object value = metaJsonObject.get(key);
                        metaMap.put(key, value);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        color = getNotificationColor();
        iconResource = getNotificationIconResource(context);

        // "force" is read as a JSON boolean. When it is absent, isForce is false.
        Boolean isForceBool = (Boolean) metaMap.get(KEY_FORCE);
        isForce = isForceBool != null && isForceBool;
        console = bundle.getString(KEY_CONSOLE, EMPTY_STRING);
        // Normal is the default style, replaced only when contentType maps to a known StyleType.
        styleInfo = new NXPNotificationStyleInfo(NXPNotificationStyleInfo.StyleType.Normal);

        String extensionString = bundle.getString(KEY_EXTENSION, "");
        if (NXStringUtil.isNotEmpty(extensionString)) {
            // Unescapes quoted quotes before parsing. For example, {\"url\":\"x\"} becomes
            // {"url":"x"}.
            extensionString = extensionString.replace("\\\"", "\"");
            JsonObject extensionJson = NXJsonUtil.fromJsonString(extensionString);

            // When parsing fails, every extension field keeps its Java default: null strings and
            // platform 0.
            if (extensionJson != null) {
                bigContentText = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_EXTENSION_BODY);
                bigContentTitle = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_EXTENSION_TITLE);
                url = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_URL);
                udid = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_UDID);
                npsn = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_NPSN);
                token = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_TOKEN);
                svcId = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_SVC_ID);
                utc = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_UTC);
                countryCode = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_COUNTRY_CODE);
                timestamp = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_TIMESTAMP);
                iconUrl = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_ICON_URL);
                abGroup = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_AB_GORUP);
                platform = NXJsonUtil.getIntFromJsonObject(extensionJson, KEY_PLATFORM);
                sound = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_SOUND);

                int styleType = NXJsonUtil.getIntFromJsonObject(extensionJson, KEY_CONTENT_TYPE);
                // The style changes only when StyleType.of gives a non-null value for the received
                // code.
                if (NXPNotificationStyleInfo.StyleType.of(styleType) != null) {
                    styleInfo.styleType = NXPNotificationStyleInfo.StyleType.of(styleType);
                }

                String thumbnailUrlString = NXJsonUtil.getStringFromJsonObject(extensionJson, KEY_THUMBNAIL);
                // Created for every parsed extension, holding whatever thumbnail string was read,
                // which may be null.
                bigPictureImageInfo = new NXPNotificationBitmapImageInfo(thumbnailUrlString);


                JsonElement buttonJsonElement = extensionJson.get(KEY_BUTTONS);
                if (buttonJsonElement != null && buttonJsonElement.isJsonArray()) {
                    JsonArray buttonJsonArray = buttonJsonElement.getAsJsonArray();
                    buttonInfoList = new ArrayList<>();

                    // i counts every array element, including skipped non-objects. For example,
                    // [obj, 5, obj] yields buttons with indices 0 and 2.
                    for (int i = 0; buttonJsonArray.size() > i; i++) {
                        if (buttonJsonArray.get(i).isJsonObject()) {
                            JsonObject buttonInfoJsonObject = buttonJsonArray.get(i).getAsJsonObject();
                            buttonInfoList.add(new NXPNotificationButtonInfo(buttonInfoJsonObject, i));
                        }
                    }

                }
            }

        }
    }

    /**
     * Read order must match writeToParcel field for field. A mismatch would shift every later
     * value.
     */
    protected NXPNotificationMessage(Parcel in) {
        color = in.readInt();
        isForce = in.readByte() != 0;
        iconResource = in.readInt();
        body = in.readString();
        subject = in.readString();
        metaString = in.readString();
        pushId = in.readString();
        messageId = in.readString();
        bigContentText = in.readString();
        bigContentTitle = in.readString();
        url = in.readString();
        sound = in.readString();
        udid = in.readString();
        npsn = in.readString();
        token = in.readString();
        svcId = in.readString();
        platform = in.readInt();
        utc = in.readString();
        countryCode = in.readString();
        timestamp = in.readString();
        iconUrl = in.readString();
        abGroup = in.readString();
        console = in.readString();
        styleInfo = in.readParcelable(NXPNotificationStyleInfo.class.getClassLoader());
        bigPictureImageInfo = in.readParcelable(NXPNotificationBitmapImageInfo.class.getClassLoader());
        // Returns null when a null list was written, matching a message that had no buttons.
        buttonInfoList = in.createTypedArrayList(NXPNotificationButtonInfo.CREATOR);

    }

    public static final Creator<NXPNotificationMessage> CREATOR = new Creator<NXPNotificationMessage>() {
        @Override
        public NXPNotificationMessage createFromParcel(Parcel in) {
            return new NXPNotificationMessage(in);
        }

        @Override
        public NXPNotificationMessage[] newArray(int size) {
            return new NXPNotificationMessage[size];
        }
    };

    /**
     * notification color에 대한 정보를 NXPApplicationConfigManager를 통해 얻음. 값이 0인 경우는 기본 color를 사용함.
     * @return notification color 정보
     */
    private int getNotificationColor() {
        int notificationColor = NXPApplicationConfigManager.getInstance().getNotificationColor();
        // 0 means no color is configured, so the fixed default color is used instead.
        if(notificationColor == 0) {
            notificationColor = Color.parseColor("#ff0aa0d2");
        }
        return notificationColor;
    }

    /**
     * notification의 Icon Resource Id값을 NXPApplicationConfigManager를 통해 얻음.
     * resource값이 0 이하인 경우는 application의 icon값을 갖도록 함.
     * @param context context
     * @return Icon Resource Id값.
     */
    private int getNotificationIconResource(Context context) {
        int iconResource = NXPApplicationConfigManager.getInstance().getNotificationIconResource();
        // Any non-positive id means none is configured, so the application's own icon is used.
        if(iconResource <= 0) {
            iconResource = context.getApplicationInfo().icon;
        }
        return iconResource;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(color);
        // Parcel has no boolean writer here, so the flag is stored as byte 1 or 0.
        dest.writeByte((byte) (isForce ? 1 : 0));
        dest.writeInt(iconResource);
        dest.writeString(body);
        dest.writeString(subject);
        dest.writeString(metaString);
        dest.writeString(pushId);
        dest.writeString(messageId);
        dest.writeString(bigContentText);
        dest.writeString(bigContentTitle);
        dest.writeString(url);
        dest.writeString(sound);
        dest.writeString(udid);
        dest.writeString(npsn);
        dest.writeString(token);
        dest.writeString(svcId);
        dest.writeInt(platform);
        dest.writeString(utc);
        dest.writeString(countryCode);
        dest.writeString(timestamp);
        dest.writeString(iconUrl);
        dest.writeString(abGroup);
        dest.writeString(console);
        dest.writeParcelable(styleInfo, flags);
        dest.writeParcelable(bigPictureImageInfo, flags);
        // Accepts null, which the reading side restores as a null list.
        dest.writeTypedList(buttonInfoList);

    }

    @Override
    public int describeContents() {
        return 0;
    }

}
