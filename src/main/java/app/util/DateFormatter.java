package app.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date, time and number formatting for the Java screens and gateways. Dates go to the server and
 * between screens (intent extras) as local ISO text, which parseDate reads back. Durations are in
 * seconds.
 */
public class DateFormatter {

    private static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /** A date as local ISO text, e.g. 2024-03-05T14:30:00. */
    public static String format(Date date) {
        return new SimpleDateFormat(ISO_PATTERN, Locale.US).format(date);
    }

    public static String formatDate(Date date) {
        return format(date);
    }

    public static String formatIso(Date date) {
        return format(date);
    }

    public static String toDateString(Date date) {
        return format(date);
    }

    /** Reads what format writes; null when the text is no such date. */
    public static Date parseDate(String text) {
        if (text == null)
            return null;
        try {
            return new SimpleDateFormat(ISO_PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A date in the given pattern, in the default locale. */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatWithPattern(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatPattern(Date date, String pattern) {
        return format(date, pattern);
    }

    public static boolean isToday(Date date) {
        return date != null && truncateToDay(date).equals(truncateToDay(new Date()));
    }

    /** Midnight at the start of the date's day. */
    public static Date truncateToDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The day of a date, for comparing dates without their time. */
    public static Date datePart(Date date) {
        return truncateToDay(date);
    }

    /** The time of day of a date, as milliseconds since midnight. */
    public static Long timePart(Date date) {
        return date.getTime() - truncateToDay(date).getTime();
    }

    /** Whole hours in a number of seconds. */
    public static int getHours(long seconds) {
        return (int) (seconds / 3600);
    }

    /** Minutes past the whole hours in a number of seconds. */
    public static int getMinutes(long seconds) {
        return (int) (seconds % 3600 / 60);
    }

    public static int getHour(long seconds) {
        return getHours(seconds);
    }

    public static int getMinute(long seconds) {
        return getMinutes(seconds);
    }

    /** Hours and minutes as seconds. */
    public static long toSeconds(int hours, int minutes) {
        return hours * 3600L + minutes * 60L;
    }

    public static long fromHoursAndMinutes(int hours, int minutes) {
        return toSeconds(hours, minutes);
    }

    /** Seconds as hours and minutes, e.g. 5400 gives "1:30". */
    public static String formatDuration(long seconds) {
        long minutes = seconds / 60;
        return String.format(Locale.getDefault(), "%d:%02d", minutes / 60, minutes % 60);
    }

    /** A whole number with the default locale's grouping. */
    public static String formatNumber(long number) {
        return NumberFormat.getIntegerInstance().format(number);
    }
}
