/*
 * One notification button: its title, its position in the push's buttons array, and the action it
 * triggers. It is parsed from a button JSON object whose same fields also define the action. It is
 * parceled so it can ride in the intent that the click service receives.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.callalin.core.util.NXJsonUtil;

public class NXPNotificationButtonInfo implements Parcelable {
    /**
     * index is the button's position in the JSON array. Because non-object entries are skipped,
     * the positions can have gaps.
     */
    public NXPNotificationButtonInfo(JsonObject jsonObject, int index) {
        name = NXJsonUtil.getStringFromJsonObject(jsonObject, "title");
        this.index = index;
        actionInfo = new NXPNotificationActionInfo(jsonObject);
    }

    /**
     * Read order must match writeToParcel: name, index, then the nested action info, loaded with
     * its own class loader.
     */
    protected NXPNotificationButtonInfo(Parcel in) {
        name = in.readString();
        index = in.readInt();
        actionInfo = in.readParcelable(NXPNotificationActionInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(index);
        // writeParcelable stores the nested object's class name with its data, which the matching
        // readParcelable uses to recreate it.
        dest.writeParcelable(actionInfo, flags);
    }

    public static final Creator<NXPNotificationButtonInfo> CREATOR = new Creator<NXPNotificationButtonInfo>() {
        @Override
        public NXPNotificationButtonInfo createFromParcel(Parcel in) {
            return new NXPNotificationButtonInfo(in);
        }

        @Override
        public NXPNotificationButtonInfo[] newArray(int size) {
            return new NXPNotificationButtonInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "NXPNotificationButtonInfo{" +
                "name='" + name + '\'' + "index='" + index + '\'' +
                ", actionInfo=" + actionInfo +
                '}';
    }

    public String name;
    public int index;
    public NXPNotificationActionInfo actionInfo;
}
