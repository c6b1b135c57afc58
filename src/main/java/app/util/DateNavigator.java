/*
 * Holds one Calendar that next and previous move by whole weeks. Every getter works out the week
 * from it on each call, using the default locale's first day of the week. The stored date keeps
 * its weekday and time of day, so navigating never snaps it to the week start.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Steps through the calendar a week at a time. The week is the one holding the chosen date:
 * getStartDate is its first day at midnight and getEndDate the last moment of its last day.
 */
public class DateNavigator {

    /**
     * The only state; getDate returns it with its time of day.
     */
    private final Calendar calendar = Calendar.getInstance();

    public DateNavigator() {
        this(new Date());
    }

    public DateNavigator(Date date) {
        // A null date falls back to the current moment.
        setDate(date == null ? new Date() : date);
    }

    public Date getDate() {
        return calendar.getTime();
    }

    public void setDate(Date date) {
        calendar.setTime(date);
    }

    public void next() {
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
    }

    public void previous() {
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
    }

    public Date getStartDate() {
        // Works on a clone so the stored date is not moved to the week's start.
        Calendar start = (Calendar) calendar.clone();
        // Moves back within the same week, e.g. with Monday first, Wed 13 Mar 2024 becomes Mon 11
        // Mar.
        start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start.getTime();
    }

    public Date getEndDate() {
        Calendar end = Calendar.getInstance();
        end.setTime(getStartDate());
        // Start plus seven days less 1 ms, e.g. Sun 17 Mar 23:59:59.999.
        end.add(Calendar.DAY_OF_YEAR, 7);
        end.add(Calendar.MILLISECOND, -1);
        return end.getTime();
    }

    /** E.g. "Week 11, 2024". */
    public String getLabel() {
        Calendar start = Calendar.getInstance();
        start.setTime(getStartDate());
        // The week number comes from the stored date and the year from the week's first day. Week
        // 1 starting in December counts toward the next year, e.g. a week from 30 Dec 2024 gives
        // "Week 1, 2025". Week 51 or later starting in January counts toward the previous year.
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int year = start.get(Calendar.YEAR);
        if (week == 1 && start.get(Calendar.MONTH) == Calendar.DECEMBER) {
            year++;
        } else if (week > 50 && start.get(Calendar.MONTH) == Calendar.JANUARY) {
            year--;
        }
        return String.format(Locale.getDefault(), "Week %d, %d", week, year);
    }

    public String getDateLabel() {
        return getLabel();
    }

    /** E.g. "11 Mar - 17 Mar 2024". */
    public String getIntervalText() {
        SimpleDateFormat day = new SimpleDateFormat("d MMM", Locale.getDefault());
        SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.getDefault());
        // The year is taken from the end date, so a week across New Year shows the later year.
        return day.format(getStartDate()) + " - " + day.format(getEndDate()) + " " + year.format(getEndDate());
    }
}
