/*
 * Holds one image URL (the message's thumbnail) and carries it between components as a one-string
 * Parcelable.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class NXPNotificationBitmapImageInfo implements Parcelable {

    /**
     * The string is stored as given, including null when the thumbnail key was missing.
     */
    public NXPNotificationBitmapImageInfo(String urlString) {
        imgUrl = urlString;
    }

    protected NXPNotificationBitmapImageInfo(Parcel in) {
        imgUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
    }

    public static final Creator<NXPNotificationBitmapImageInfo> CREATOR = new Creator<NXPNotificationBitmapImageInfo>() {
        @Override
        public NXPNotificationBitmapImageInfo createFromParcel(Parcel in) {
            return new NXPNotificationBitmapImageInfo(in);
        }

        @Override
        public NXPNotificationBitmapImageInfo[] newArray(int size) {
            return new NXPNotificationBitmapImageInfo[size];
        }
    };

    @Override
    public String toString() {
        return "NXPNotificationBitmapImageInfo{" +
                "imgUrl='" + imgUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read by the click log as "thumbnail".
     */
    public String imgUrl;

}
