/*
 * Converts millisecond timestamps and durations into display strings, and computes calendar
 * boundaries such as today's midnight, yesterday and the start of the year. Shared static
 * SimpleDateFormat fields serve the fixed patterns, while the preferred-format methods follow the
 * device's date and time settings through the application context from VCEngine. Many entry points
 * first pass their input through castToTimestampPatternLength, so values scaled to the wrong
 * number of digits are brought to 13 digits before formatting or comparing.
 * getAppFormattedDateTime combines the midnight, yesterday and new-year boundaries to pick a
 * shorter or fuller string the further back a time lies.
 */
package com.vc.utils.convertvalues;

import android.content.Context;

import com.vc.model.VCEngine;
import com.vc.videochat.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimeHelper {
    /*Data format patterns*/
    private static final String FILE_DATE_FORMAT_PATTERN = "yyyy.MM.dd_HH-mm-ss_SSSS";
    private static final String Y_DATE_FORMAT_PATTERN = "dd MMMM yyyy";
    private static final String H_DATE_FORMAT_PATTERN = "HH:mm";
    private static final String H_DATE_12_FORMAT_PATTERN = "h:mm a";
    private static final String D_DATE_FORMAT_PATTERN = "yyyy:MM:dd";
    private static final String MS_DATE_FORMAT_PATTERN = "HH:mm:ss:SSS";
    private static final String S_DATE_FORMAT_PATTERN = "HH:mm:ss";
    private static final String DATE_TIME_FORMAT_PATTERN = "dd.MM.yyyy HH:mm";
    private static final String Y_FORMAT_PATTERN = "yyyy";
    private static final String MIN_SEC_DATE_FORMAT_PATTERN = "mm:ss";

    /*Date formatters*/
    private static final DateFormat fdf = new SimpleDateFormat(FILE_DATE_FORMAT_PATTERN, Locale.getDefault());
    private static final DateFormat mstf = new SimpleDateFormat(MS_DATE_FORMAT_PATTERN, Locale.getDefault());
    private static final DateFormat stf = new SimpleDateFormat(S_DATE_FORMAT_PATTERN, Locale.getDefault());
    private static final DateFormat htf = new SimpleDateFormat(H_DATE_FORMAT_PATTERN, Locale.getDefault());
    /**
     * Unlike the other formatters, this one takes its locale from the application resources'
     * configuration rather than from Locale.getDefault(), so the two can differ if the app
     * overrides its resource locale.
     */
    private static final DateFormat dtf = new SimpleDateFormat(D_DATE_FORMAT_PATTERN, VCEngine.appInfo().getAppCtx().getResources().getConfiguration().locale);
    private static final DateFormat ytf = new SimpleDateFormat(Y_DATE_FORMAT_PATTERN, Locale.getDefault());
    private static final DateFormat dttf = new SimpleDateFormat(DATE_TIME_FORMAT_PATTERN, Locale.getDefault());
    private static final DateFormat yf = new SimpleDateFormat(Y_FORMAT_PATTERN, Locale.getDefault());
    private static final DateFormat htf12 = new SimpleDateFormat(H_DATE_12_FORMAT_PATTERN, Locale.getDefault());
    private static final DateFormat minSecFormatPattern = new SimpleDateFormat(MIN_SEC_DATE_FORMAT_PATTERN, Locale.getDefault());

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000; the week value of 604,800,000 still fits in an int.
     */
    public static final int ONE_DAY_IN_MS = 86400000;
    public static final int ONE_WEEK_IN_MS = 7 * ONE_DAY_IN_MS;


    /**
     * Target digit count for the normalising helpers; a present-day epoch time in milliseconds has
     * 13 digits.
     */
    static final long timestampPatternLength = 13l;

    /**
     * Splits a millisecond duration into zero-padded hours, minutes and seconds, e.g. 3,725,000 ms
     * gives 3725 s, then 1 h, 2 min, 5 s, so "01:02:05". Hours do not wrap at 24, so 100 hours
     * prints as "100:...".
     */
    public static String getTimeString(long millis) {
        long total_secs = millis / 1000;
        long hours = total_secs / 3600;
        long mins = (total_secs % 3600) / 60;
        long secs = total_secs % 60;
        return ""
                + (hours < 10 ? "0" + hours : hours) + ":"
                + (mins < 10 ? "0" + mins : mins) + ":"
                + (secs < 10 ? "0" + secs : secs);
    }

    /**
     * Like getTimeString but drops the hours field, so 3,725,000 ms gives "02:05" and the full
     * hour is lost from the text.
     */
    public static String getTimeMinSecString(long millis) {
        long total_secs = millis / 1000;
        long hours = total_secs / 3600;
        long mins = (total_secs % 3600) / 60;
        long secs = total_secs % 60;
        return ""
                + (mins < 10 ? "0" + mins : mins) + ":"
                + (secs < 10 ? "0" + secs : secs);
    }

    /**
     * The trailing millisecond part is appended without padding, so 5 ms ends the string as ":5"
     * rather than ":005".
     */
    public static String getMsTimeString(long millis) {
        long ms = millis % 1000;
        long total_secs = millis / 1000;
        long hours = total_secs / 3600;
        long mins = (total_secs % 3600) / 60;
        long secs = total_secs % 60;
        return ""
                + (hours < 10 ? "0" + hours : hours) + ":"
                + (mins < 10 ? "0" + mins : mins) + ":"
                + (secs < 10 ? "0" + secs : secs) + ":"
                + ms;
    }

    public static String getCurrentFileFormatDate() {
        return fdf.format(System.currentTimeMillis());
    }

    public static String getCurrentTimeStringWithMilis() {
        return mstf.format(System.currentTimeMillis());
    }

    /**
     * Gets the medium style string representation of the date
     * (i.e. according to medium style preference from system settings)
     *
     * @param timestamp Date which will be represented in string format
     * @return Medium style representation of the date
     */
    public static String getFullDateString(long timestamp) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(timestamp);
    }

    /**
     * Gets the short style string representation of the date
     * (i.e. according to short style preference from system settings)
     *
     * @param timestamp Date which will be represented in string format
     * @return Short style representation of the date
     */
    public static String getYearMonthDayString(long timestamp) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(timestamp);
    }

    public static String getTimeOfDayString(long timestamp) {
        return htf.format(timestamp);
    }

    public static String getTimeOfDayWithSecString12HourFormat(long timestamp) {

        // Lower-cases the meridiem marker, e.g. "3:05 PM" becomes "3:05 pm" in an English locale.
        return htf12.format(timestamp).toLowerCase();
    }

    public static String getTimeOfDayWithSecString(long timestamp) {
        return stf.format(timestamp);
    }

    public static String getYearMonthNameDayStr(long timestamp) {
        return ytf.format(timestamp);
    }

    public static String getYearMonthDayHourMinStr(long timestamp) {
        // Normalises the input to 13 digits first, so a value in seconds is still formatted as the
        // right date; the neighbouring formatter methods take the value as given.
        return dttf.format(castToTimestampPatternLength(timestamp));
    }

    public static String getMinSecStr(long timestamp) {
        return minSecFormatPattern.format(timestamp);
    }

    public static String getYearStr(long timestamp) {
        return yf.format(timestamp);
    }

    public static String getTimeStringWithMilis(long timestamp) {
        return mstf.format(timestamp);
    }

    /**
     * Joins the device-preferred date and time with one space, each read from the system settings
     * on every call.
     */
    public static String getDateTimeInPreferredFormat(long date) {
        StringBuilder sb = new StringBuilder(getDateInPreferredFormat(date))
                .append(' ')
                .append(getTimeInPreferredFormat(date));
        return sb.toString();
    }


    /**
     * Same result as castToTimestampPatternLength for non-negative input, with the scaling steps
     * in the opposite order: first multiplies by 10 until 13 digits, then divides until at most
     * 13. Example: 1,700,000,000 (10 digits) becomes 1,700,000,000,000.
     */
    public static long getTimestampInPatterLength(long timestamp) {

        // zero cannot be scaled up to the pattern length
        while (timestamp != 0 && String.valueOf(timestamp).length() < timestampPatternLength) {
            timestamp *= 10;
        }
        while (String.valueOf(timestamp).length() > timestampPatternLength) {
            timestamp /= 10;
        }
        return timestamp;
    }

    /**
     * Returns the date string as day and month ("dd.MM"), without the year
     *
     * @param date time in millis
     * @return day and month of the date
     */
    public static String getDateNoYearFromPreferredFormat(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM", Locale.getDefault());
        String dateStr = formatter.format(date);
        if (dateStr == null) {
            return "";
        } else {
            return dateStr;
        }
    }

    /**
     * Gets the date string format according to user preferences
     *
     * @param date time in millis
     * @return date in a preferred format
     */
    public static String getDateInPreferredFormat(long date) {
        // Asks Android for a formatter that follows the user's date settings each time, so a
        // settings change is picked up on the next call.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(VCEngine.appInfo().getAppCtx());
        return dateFormat.format(date);
    }

    /**
     * Returns the time string formated using user preferred format
     * depending on whether the phone using 24 or 12h format
     *
     * @param date time in millis
     * @return time in a preferred format
     */
    public static String getTimeInPreferredFormat(long date) {
        // Returns a 12- or 24-hour formatter depending on the device's time setting.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(VCEngine.appInfo().getAppCtx());
        return dateFormat.format(date);
    }

    /**
     * @return Unix time of 00:00  start of yesterday
     */
    public static long getYesterdayTime() {
        // Starts from today's midnight and steps one calendar day back, so the result is 00:00 of
        // yesterday in the default time zone.
        Calendar date = getMidnight();
        date.add(Calendar.DATE, -1);
        return date.getTimeInMillis();
    }

    /**
     * @return Unix time of 00:00 two days ago
     */
    public static long getDateTwoDaysAgo() {
        Calendar date = getMidnight();
        date.add(Calendar.DATE, -2);
        return date.getTimeInMillis();
    }

    /**
     * @param numerOfDays number of days to go back
     * @return Unix time of the current moment the given number of days ago
     */
    public static long getNDaysAgoTime(int numerOfDays) {
        // Unlike the midnight-based helpers, this keeps the current time of day and only moves the
        // date back.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -numerOfDays);
        return date.getTimeInMillis();
    }

    /**
     * @return Unix time of 00:00  start of the current year
     */
    public static long getNewYearTime() {
        // Sets month 0 (January) and day 1 on today's midnight, giving 00:00 of 1 January of the
        // current year.
        Calendar date = getMidnight();
        date.set(Calendar.MONTH, 0);
        date.set(Calendar.DATE, 1);
        return date.getTimeInMillis();
    }

    /**
     * @return Unix time of 00:00 start of today.
     */
    public static long getMidnightTime() {
        return getMidnight().getTimeInMillis();
    }

    private static Calendar getMidnight() {
        // A new GregorianCalendar holds the current moment in the default time zone; clearing the
        // four fields below turns it into 00:00:00.000 of today.
        Calendar date = new GregorianCalendar();
        // reset hour, minutes, seconds and millis
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    public static Calendar getCurrentDate() {
        return Calendar.getInstance();
    }

    public static GregorianCalendar getCurrentGreDate() {
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(System.currentTimeMillis());
        return c;
    }

    public static Calendar getYesterdayDate() {
        Calendar yesterdayDate = Calendar.getInstance();
        yesterdayDate.add(Calendar.DAY_OF_YEAR, -1);
        return yesterdayDate;
    }

    /**
     * Compares only year and day-of-year, so two times on the same calendar day match regardless
     * of the hour.
     */
    public static boolean getTheDatesEquality(Calendar c1, Calendar c2) {
        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Brings a timestamp to 13 digits: longer values are divided by 10 (dropping digits) until
     * they fit, shorter ones are multiplied by 10. Example: 1,700,000,000,123,456 (16 digits)
     * loses three digits to 1,700,000,000,123, while a 10-digit seconds value gains three zeros.
     */
    public static long castToTimestampPatternLength(long timeInMillis) {
        while (String.valueOf(timeInMillis).length() > timestampPatternLength) {
            timeInMillis /= 10;
        }
        // zero cannot be scaled up to the pattern length
        while (timeInMillis != 0 && String.valueOf(timeInMillis).length() < timestampPatternLength) {
            timeInMillis *= 10;
        }
        return timeInMillis;
    }

    public static String getYearMonthNameDayString(long date) {
        return getYearMonthNameDayStr(castToTimestampPatternLength(date));
    }

    /**
     * Chooses the output by age: after today's midnight only the time; after yesterday's midnight
     * the time wrapped in the given string resource; after 1 January only day, month and time;
     * otherwise full date and time. Comparisons are strict, so a time exactly at midnight falls
     * into the older branch.
     */
    public static String getAppFormattedDateTime(long date, Context context, int todayStrResId) {
        String dateTime = "";
        date = castToTimestampPatternLength(date);
        if (date > getMidnightTime()) {
            // today
            dateTime = getTimeInPreferredFormat(date);
        } else if (date > getYesterdayTime()) {
            String time = getTimeInPreferredFormat(date);
            // -1 means no resource was supplied, so the time is shown alone; otherwise the
            // resource is formatted with the time as its argument.
            if (todayStrResId != -1) {
                dateTime = context.getString(todayStrResId, time);
            } else {
                dateTime = getTimeInPreferredFormat(date);
            }
        } else if (date > getNewYearTime()) {
            // earlier this year
            dateTime = getDateNoYearFromPreferredFormat(date) + " " + getTimeInPreferredFormat(date);
        } else {
            dateTime = getDateTimeInPreferredFormat(date);
        }
        return dateTime;
    }

    public static String getDateTimeInPreferredFormat() {
        long date_milis = System.currentTimeMillis();
        return getDateTimeInPreferredFormat(date_milis);
    }

    public static long getCurrentTimeMillis() {
        GregorianCalendar gc = new GregorianCalendar();
        return gc.getTimeInMillis();
    }

    public static String getDateAndMonth(Calendar cal) {
        // Today and yesterday are shown as localised words from string resources; any other day
        // falls back to "dd MMMM".
        if (getTheDatesEquality(getCurrentDate(), cal))
            return VCEngine.appInfo().getAppCtx().getResources().getString(R.string.call_history_today);

        else if (getTheDatesEquality(getYesterdayDate(), cal))
            return VCEngine.appInfo().getAppCtx().getResources().getString(R.string.call_history_yesterday);

        else {
            SimpleDateFormat month_date;
            month_date = new SimpleDateFormat("dd MMMM", Locale.getDefault());
            return month_date.format(cal.getTimeInMillis());
        }
    }


    public static boolean itDifferentDays(long prevT, long curT) {

        // Both inputs are normalised to 13 digits before being placed on calendars, so values in
        // seconds and in milliseconds can be compared with each other.
        Calendar cur = new GregorianCalendar();
        cur.setTimeInMillis(castToTimestampPatternLength(curT));
        Calendar prev = new GregorianCalendar();
        prev.setTimeInMillis(castToTimestampPatternLength(prevT));
        if (cur.get(Calendar.YEAR) == prev.get(Calendar.YEAR) &&
                cur.get(Calendar.DAY_OF_YEAR) == prev.get(Calendar.DAY_OF_YEAR))
            return false;
        else
            return true;
    }

    /**
     * Only looks back: a future time gives a negative difference and so also returns true.
     */
    public static boolean lessThanMinuteHasPassed(long time2) {
        time2 = castToTimestampPatternLength(time2);
        long diff = System.currentTimeMillis() - time2;
        return (diff < (1000 * 60));
    }


    public static boolean itYesterdayDate(long date) {
        // Moves the current moment back one calendar day and checks whether the given time falls
        // on that same year and day-of-year.
        date = castToTimestampPatternLength(date);
        Calendar today = new GregorianCalendar();
        today.setTimeInMillis(System.currentTimeMillis());
        today.add(Calendar.DATE, -1);
        Calendar yesterday = new GregorianCalendar();
        yesterday.setTimeInMillis(date);
        return (today.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Compares only the year field of the normalised date with the current year in the default
     * time zone.
     */
    public static boolean itCurrentYear(long date) {
        date = castToTimestampPatternLength(date);
        Calendar today = new GregorianCalendar();
        today.setTimeInMillis(System.currentTimeMillis());
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(date);
        return (today.get(Calendar.YEAR) == c.get(Calendar.YEAR));
    }

    /**
     * @param timeInMillis time in millis to get the name of the month for
     * @return the name of the month
     */
    public static String getMonthName(long timeInMillis) {
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(castToTimestampPatternLength(timeInMillis));
        // The month name comes from the default locale in its long form, e.g. "January" in
        // English.
        return c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
    }

    /**
     * @param timeInMillis time in millis to get the day of the month for
     * @return the day in text format
     */
    public static String getDayStr(long timeInMillis) {
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(castToTimestampPatternLength(timeInMillis));
        return String.valueOf(c.get(Calendar.DATE));
    }

    public static long getTimeOneMonthBefore() {
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps the day when the earlier month is shorter, e.g. 31 March steps back
        // to the last day of February.
        cal.add(Calendar.MONTH, -1);
        return cal.getTimeInMillis();
    }

    /**
     * Takes seconds, not milliseconds: 3725 gives 1 h, 2 min, 5 s, shown as "1:02:05", and 125
     * gives "2:05" with the hour part left out.
     */
    public static String getDuration(int duration) {
        int hours = duration / 3600;
        int min = (duration / 60) % 60;
        int sec = duration % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, min, sec);
        } else {
            return String.format(Locale.getDefault(), "%d:%02d", min, sec);
        }
    }
}
