/*
 * Carries one notification display style across Android Parcel boundaries as a StyleType, whose
 * integer code is the value that travels. The int constructor and the Parcel constructor both go
 * through StyleType.of, so an unknown code becomes Normal instead of failing.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class NXPNotificationStyleInfo implements Parcelable{

    public enum StyleType {
        Normal(0),
        Image(1),
        Video(2),
        GIF(3),
        Banner(4),
        ;
        private final int type;

        /**
         * Scans the five constants in order and returns the one whose code matches; any unmatched
         * code, for example 7 or -1, falls back to Normal.
         */
        public static StyleType of(int type) {
            for (StyleType t : StyleType.values()) {
                if (t.type == type) {
                    return t;
                }
            }

            return Normal;
        }

        StyleType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }

    public StyleType styleType;

    public NXPNotificationStyleInfo(int type) {
        this.styleType = StyleType.of(type);
    }
    public NXPNotificationStyleInfo(StyleType type) {
        this.styleType = type;
    }

    /**
     * Reads the single int that writeToParcel wrote, so Banner written as 4 comes back as Banner;
     * the two methods must stay in step.
     */
    protected NXPNotificationStyleInfo(Parcel in) {
        this.styleType = StyleType.of(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(styleType.getType());
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only an int and no file descriptors.
        return 0;
    }

    public static final Creator<NXPNotificationStyleInfo> CREATOR = new Creator<NXPNotificationStyleInfo>() {
        @Override
        public NXPNotificationStyleInfo createFromParcel(Parcel in) {
            return new NXPNotificationStyleInfo(in);
        }

        @Override
        public NXPNotificationStyleInfo[] newArray(int size) {
            return new NXPNotificationStyleInfo[size];
        }
    };

    @Override
    public String toString() {
        return "NXPNotificationStyleInfo{" +
                "styleType=" + styleType +
                '}';
    }
}
