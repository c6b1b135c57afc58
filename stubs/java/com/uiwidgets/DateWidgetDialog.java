// Stand-in for the date dialog of the same widget library as SegmentedButton (no registry serves
// it): a dialog around a DateWidget that reports the day on OK.
package com.uiwidgets;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Calendar;

public class DateWidgetDialog extends AlertDialog {

    public DateWidgetDialog(Context context, final DateWidget.OnDateSetListener listener, Calendar date) {
        super(context);
        final DateWidget widget = new DateWidget(context);
        widget.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        setView(widget);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            if (listener != null)
                listener.onDateSet(widget, widget.getCalendar());
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> { });
    }
}
