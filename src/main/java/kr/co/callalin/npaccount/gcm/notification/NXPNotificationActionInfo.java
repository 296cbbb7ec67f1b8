/*
 * Describes what a notification button does: an Action, a content category (ActionType) and a
 * target URL. It is built either from the push's button JSON or from a Parcel. The JSON path picks
 * the URL key from the action and, for app and deep links, from the configured store type. Enums
 * travel through the parcel as their integer codes.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXJsonUtil;

public class NXPNotificationActionInfo implements Parcelable{
    /**
     * Codes are the integers sent in the push JSON and logged as pushactiontype. of returns
     * NotDefined for any code not listed.
     */
    public enum Action {
        WebLink(0), DeepLink(1), AppLink(2), AppLaunch(3),
        Upstream(4), Video(-2), NotDefined(-1);

        private final int value;
        Action(int value){
            this.value = value;
        }
        public int getValue(){
            return value;
        }

        public static Action of(int value){
            for(Action action : values()){
                if(action.value == value){
                    return action;
                }
            }
            return NotDefined;
        }
    }

    /**
     * Category codes sent as "actionType". Like Action.of, unlisted codes map to NotDefined.
     */
    public enum ActionType {
        MAIL(0), AUCTION(1), SHOP(2), NOTI(3),
        COMMUNITY(4), CUSTOMER_CENTER(5), ETC(6), NotDefined(-1);

        private final int type;

        public static ActionType of(int type) {
            for(ActionType actionType: values()) {
                if(actionType.type == type) {
                    return actionType;
                }
            }
            return NotDefined;
        }

        ActionType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Builds an action with no category and an empty URL.
     */
    public NXPNotificationActionInfo(Action action) {
        this.action = action;
        this.actionType = ActionType.NotDefined;
        this.url = "";
    }

    /**
     * Reads "action", the nested "urls" object and "actionType" from the same JSON object.
     */
    public NXPNotificationActionInfo(JsonObject actionJsonObject) {

        action = Action.of(NXJsonUtil.getIntFromJsonObject(actionJsonObject, "action"));
        JsonObject urlsJsonObject = actionJsonObject.getAsJsonObject("urls");

        switch (action) {
            case WebLink:
                url = NXJsonUtil.getStringFromJsonObject(urlsJsonObject, "webUrl");
                break;
            case DeepLink:
            case AppLink:
                // The store type chooses the key, compared case-insensitively. "samsung" selects
                // galaxyUrl, "one" selects oneUrl, and "google" or "google_legacy" select playUrl.
                // Any other store type leaves url null.
                String storeType = NXPApplicationConfigManager.getInstance().getStoreType();
                if(storeType.equalsIgnoreCase("samsung")) {
                    url = NXJsonUtil.getStringFromJsonObject(urlsJsonObject, "galaxyUrl");
                } else if(storeType.equalsIgnoreCase("one")) {
                    url = NXJsonUtil.getStringFromJsonObject(urlsJsonObject, "oneUrl");
                } else if(storeType.equalsIgnoreCase("google") || storeType.equalsIgnoreCase("google_legacy")) {
                    url = NXJsonUtil.getStringFromJsonObject(urlsJsonObject, "playUrl");
                }
                break;
            case Upstream:
                url = NXJsonUtil.getStringFromJsonObject(urlsJsonObject, "upUrl");
                break;
            // AppLaunch, Video and NotDefined carry no URL, so url is set to "".
            default:
                url = "";
                break;
        }

        actionType = ActionType.of(NXJsonUtil.getIntFromJsonObject(actionJsonObject, "actionType"));
    }

    /**
     * Fields must be read in the order writeToParcel writes them: action code, category code, then
     * url.
     */
    protected NXPNotificationActionInfo(Parcel in) {
        action = Action.of(in.readInt());
        actionType = ActionType.of(in.readInt());
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Codes are written instead of ordinals, so Action.of and ActionType.of restore the same
        // constants even if the enum order changes.
        dest.writeInt(action.getValue());
        dest.writeInt(actionType.getType());
        dest.writeString(url);
    }

    public static final Creator<NXPNotificationActionInfo> CREATOR = new Creator<NXPNotificationActionInfo>() {
        @Override
        public NXPNotificationActionInfo createFromParcel(Parcel in) {
            return new NXPNotificationActionInfo(in);
        }

        @Override
        public NXPNotificationActionInfo[] newArray(int size) {
            return new NXPNotificationActionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "NXPNotificationActionInfo{" +
                "action=" + action +
                ", actionType=" + actionType +
                ", url='" + url + '\'' +
                '}';
    }

    public NXPNotificationActionInfo.Action action;
    public NXPNotificationActionInfo.ActionType actionType;
    public String url;
}
