// Stand-in for the date widget of the same widget library as SegmentedButton (no registry serves
// it): a date picker that reports the chosen day.
package com.uiwidgets;

import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class DateWidget extends DatePicker {

    public interface OnDateSetListener {
        void onDateSet(DateWidget view, Calendar date);
    }

    public DateWidget(Context context) {
        super(context);
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(getYear(), getMonth(), getDayOfMonth());
        return calendar;
    }
}
