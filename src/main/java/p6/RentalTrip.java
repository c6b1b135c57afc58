package p6;

import java.text.ParseException;
import java.util.Date;

import com.tortevio.unified.AppState;

import app.journal.entity.Trip;
import app.mapping.TripFormatting;

/**
 * A rental-car trip as the legacy rental screens show and edit it: its day, length (km), type
 * (0 private, 1 work), intention and whether it is attested (then read-only). Made from the
 * server's rental trip (RentalCar.asmx/GetTrips), or new (no date yet) for the report form.
 */
public class RentalTrip {

    private long id = -1;
    private Date date = DateConstants.UNSET_DATE;
    private double length;
    private int tripType = 1;
    private String intention = "";
    private boolean attested;

    public RentalTrip() {
    }

    public RentalTrip(Trip trip) {
        id = trip.getTripId();
        if (trip.getStartTime() != null)
            date = trip.getStartTime();
        length = trip.getTripDistanceKm() != null ? trip.getTripDistanceKm() : 0;
        tripType = trip.getTripType().getValue();
        intention = trip.getIntention() != null ? trip.getIntention() : "";
        attested = TripFormatting.isApprovedOrAttested(trip);
    }

    public long getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** Takes the day from its text as getDateText gives it; no text leaves the day as it is. */
    public void setDate(String text) {
        if (text == null)
            return;
        try {
            date = android.text.format.DateFormat.getDateFormat(AppState.getAppContext()).parse(text);
        } catch (ParseException e) {
            // not a day: the day stays
        }
    }

    /** The day in the device's date format; empty while no day is chosen. */
    public String getDateText() {
        if (date == null || date.equals(DateConstants.UNSET_DATE))
            return "";
        return android.text.format.DateFormat.getDateFormat(AppState.getAppContext()).format(date);
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public int getTripType() {
        return tripType;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public String getIntention() {
        return intention;
    }

    public void setIntention(String intention) {
        this.intention = intention;
    }

    public boolean isAttested() {
        return attested;
    }
}
