// Stand-in for the DateSlider library (no registry serves it): a dialog to choose a date, telling
// its listener the chosen day.
package com.googlecode.android.widgets.DateSlider;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class DateSlider extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    public DateSlider(Context context, final OnDateSetListener listener, Calendar initialTime) {
        super(context);
        final DatePicker picker = new DatePicker(context);
        picker.updateDate(initialTime.get(Calendar.YEAR), initialTime.get(Calendar.MONTH),
                initialTime.get(Calendar.DAY_OF_MONTH));
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            if (listener != null)
                listener.onDateSet(DateSlider.this, chosen);
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> { });
    }
}
