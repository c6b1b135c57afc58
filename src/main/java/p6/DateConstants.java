package p6;

import java.util.Date;

import app.model2.WorkOrder2;

/** Dates with a meaning of their own. */
public final class DateConstants {

    /** A date not chosen yet: the server's "no date" (0001-01-01). */
    public static final Date UNSET_DATE = WorkOrder2.DEFAULT_DATE;

    private DateConstants() {
    }
}
