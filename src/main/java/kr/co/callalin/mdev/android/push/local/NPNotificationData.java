package kr.co.callalin.mdev.android.push.local;

/**
 * A local push as the game gives it (JSON): its id, when it fires (pushType 0: at the date and time, 1: after the
 * time from now, 2: in 5 seconds) and what it shows.
 */
public class NPNotificationData {
    public int notificationID;
    public int pushType;
    public Time time;
    public String title;
    public String message;
    public String meta;

    public static class Time {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int sec;
    }
}
