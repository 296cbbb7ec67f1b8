/*
 * Static date helpers built on SimpleDateFormat: reformatting date strings, formatting Date
 * objects and millisecond times, formatting the current time, shifting a date string by whole
 * hours, and reporting the device's raw time zone offset. Each call creates its own formatter,
 * which uses the default locale and time zone unless a Locale is passed or UTC is set.
 */
package com.callalin.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NXDateUtil {

    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DATE_RESOURCES_FORMAT = "{%DATE}";
    
    /**
     * 자바 니모닉 표시로 파라미터로 입력
     */
    public static String formattedDate(String inputDate, String inputFormat, String outputFormat) {
        // A string that fails to parse is replaced by the current time, so the result never shows
        // that parsing failed.
        SimpleDateFormat inputFormater = new SimpleDateFormat(inputFormat);
        SimpleDateFormat outputFormater = new SimpleDateFormat(outputFormat);
        Date date;
        try
        {
            date = inputFormater.parse(inputDate);
        } catch (ParseException e){ 
            date = new Date();
        }
        return outputFormater.format(date);
    }
    
    public static String formattedDate(String inputDate, String inputFormat, String outputFormat, Locale inputLocale) {
        SimpleDateFormat inputFormater = new SimpleDateFormat(inputFormat);
        // The Locale applies only to the output formatter; parsing still uses the default locale.
        SimpleDateFormat outputFormater = new SimpleDateFormat(outputFormat, inputLocale);
        Date date;
        try
        {
            date = inputFormater.parse(inputDate);
        } catch (ParseException e){
            date = new Date();
        }
        return outputFormater.format(date);
    }
    
    public static String formattedDate(Date inputDate, String outputFormat) {
        String formatedDate = "";
        // A null date, or a format that NXStringUtil.isNull rejects, gives an empty string.
        if (inputDate == null || NXStringUtil.isNull(outputFormat)) {
            return formatedDate;
        }
        SimpleDateFormat outputFormater = new SimpleDateFormat(outputFormat);
        formatedDate = outputFormater.format(inputDate);

        return formatedDate;
    }

    public static String formattedDate(Date inputDate, String outputFormat, Locale inputLocale) {
        String formatedDate = "";
        if (inputDate == null || NXStringUtil.isNull(outputFormat)) {
            return formatedDate;
        }
        SimpleDateFormat outputFormater = new SimpleDateFormat(outputFormat, inputLocale);
        formatedDate = outputFormater.format(inputDate);

        return formatedDate;
    }

    /**
     * @param argTime : Millis time
     */
    public static String formattedMillisTime(long argTime, String argFormat){
        // Negative times return an empty string, as does an invalid pattern caught below.
        if(argTime < 0){
            return "";
        }

        String ret = "";

        try{
            SimpleDateFormat sdFormat = new SimpleDateFormat(argFormat);
            // format accepts a Number and treats it as milliseconds since the epoch, shown in the
            // default time zone.
            ret = sdFormat.format(argTime);
        }catch (IllegalArgumentException ex){
            ex.printStackTrace();
        }

        return ret;
    }

    public static String getTodayDateString(String inputFormat) {
        Calendar now = Calendar.getInstance();
        Date date = now.getTime();
        SimpleDateFormat formatedDateFormat = null;

        formatedDateFormat = new SimpleDateFormat(inputFormat);
        return formatedDateFormat.format(date);
    }

    public static String getCurrentTimeFormat(String argParter) {
        Long time = System.currentTimeMillis();

        Date date = new Date(time);
        SimpleDateFormat formatedDateFormat = new SimpleDateFormat(argParter);

        return formatedDateFormat.format(date);
    }

    /**
     * Shifts a date string by hour hours and formats it back in the same pattern; with HH:mm,
     * 22:30 and hour 3 gives 01:30. With no input it starts from the current UTC time and sets the
     * formatter to UTC; otherwise parsing and formatting use the default zone. A parse failure
     * returns an empty string.
     */
    public static String changeHour(String argDate, String argInputFormat, int hour) {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Calendar inputCalendar = Calendar.getInstance(timeZone);
        SimpleDateFormat inputFormater = new SimpleDateFormat(argInputFormat);

        if(NXStringUtil.isNull(argDate)){
            inputFormater.setTimeZone(timeZone);
            argDate = inputFormater.format(inputCalendar.getTime());
        }

        String date;
        try
        {
            inputCalendar.setTime(inputFormater.parse(argDate));
            inputCalendar.add(Calendar.HOUR_OF_DAY, hour);
            date = inputFormater.format(inputCalendar.getTime());
        } catch (ParseException e){
            e.printStackTrace();
            date = "";
        }
        return date;
    }

    /**
     * Like changeHour but returns the Date, has no current-time fallback, and returns null when
     * parsing fails.
     */
    public static Date addHour(String argInputDate, String argInputFormat, int hour) {
        Calendar inputCalendar = Calendar.getInstance(Locale.ENGLISH);
        SimpleDateFormat inputFormater = new SimpleDateFormat(argInputFormat);

        Date date;
        try
        {
            inputCalendar.setTime(inputFormater.parse(argInputDate));
            inputCalendar.add(Calendar.HOUR_OF_DAY, hour);
            date = inputCalendar.getTime();
        } catch (ParseException e){
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    public static String getCurrentTimeZoneOffset() {
        TimeZone mTimeZone = TimeZone.getDefault();
        int rawOffset = mTimeZone.getRawOffset();

        // Integer division truncates toward zero and the raw offset ignores daylight saving, so a
        // +5:30 zone (19800000 ms) gives 5 and a -3:30 zone gives -3.
        return rawOffset / 3600000 + "";
    }
}
