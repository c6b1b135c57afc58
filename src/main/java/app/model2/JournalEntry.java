/*
 * Stores one journal record (name, drive and rest times, amount, date, linked WorkOrder2 unit,
 * note and odometer). Validity and all formatting are delegated to the unit and to WorkOrder2's
 * static helpers. Fields start with id -1, empty strings, zero counters and the construction time
 * as the date, while unit starts null. State changes only through the setters, copyFrom and
 * resetDate.
 */
package app.model2;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

/**
 * A simple data class for a journal entry.
 *
 */
public class JournalEntry {

	/**
	 * Stays -1 until setId or copyFrom assigns another value.
	 */
	private long id = -1;
	private String name = "";
	private long restTime = 0;
	private long driveTime = 0;
	private double amount = 0.0;
	/**
	 * Starts at the construction time; resetDate switches it to WorkOrder2.DEFAULT_DATE.
	 */
	private Date date = new Date();
	private WorkOrder2 unit;
	private String note = "";
	private long odometer = 0;

	public boolean isValid() {
		// Validity is entirely the unit's; while unit is still null, as after construction, this
		// throws NullPointerException.
		return unit.isValid();
	}

    public void copyFrom(JournalEntry entryToCopy) {
        // Copies the fields one by one; date and unit become references shared with the source, so
        // mutating either object affects both entries.
        this.id = entryToCopy.getId();
        this.name = entryToCopy.getName();
        this.driveTime = entryToCopy.getDriveTime();
        this.restTime = entryToCopy.getRestTime();
        this.amount = entryToCopy.getAmount();
        this.date = entryToCopy.getDate();
        this.unit = entryToCopy.getUnit();
        this.note = entryToCopy.getNote();
        this.odometer = entryToCopy.getOdometer();
    }

    public double getAmount() {
        return amount;
    }

    public String formatAmount() {
        return WorkOrder2.formatAmount(this.amount);
    }

    public String getName() {
        return name;
    }

    public long getOdometer() {
        return odometer;
    }

    public String getNote() {
        return note;
    }

    public Date getDate() {
        return date;
    }

    public String formatDate(Context context, DateFormat localFormat) {
        return WorkOrder2.formatDate(context, date, localFormat);
    }

    public String formatDriveTime() {
        // Drive and rest times both go through WorkOrder2.formatDuration, so they share one unit
        // and output style.
        return WorkOrder2.formatDuration(driveTime);
    }

    public long getDriveTime() {
        return driveTime;
    }

    public long getId() {
        return id;
    }

    public String formatRestTime() {
        return WorkOrder2.formatDuration(restTime);
    }

    public long getRestTime() {
        return restTime;
    }

    public WorkOrder2 getUnit() {
        return unit;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void resetDate() {
        // Stores the shared WorkOrder2.DEFAULT_DATE reference itself, not a copy.
        this.date = WorkOrder2.DEFAULT_DATE;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOdometer(long odometer) {
        this.odometer = odometer;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDriveTime(long driveTime) {
        this.driveTime = driveTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRestTime(long restTime) {
        this.restTime = restTime;
    }

    public void setUnit(WorkOrder2 unit) {
        this.unit = unit;
    }
}
