/*
 * Holds one work order's fields and the live list of JournalEntry time entries logged on it.
 * Fields start with non-null values: -1 ids, empty texts, and DEFAULT_DATE for both dates. Totals
 * of work seconds, travel seconds and kilometres are summed from the entries on every call, then
 * formatted by the static helpers. Status, priority and due time become drawables, strings and
 * colours through threshold checks. DEFAULT_DATE means "no date" everywhere: the reset methods
 * write it, and the due-date checks and formatDate treat it as absent.
 */
package app.model2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tortevio.vallevel.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A work order (ticket) as the ticket calls return it (json.TicketJsonMapper reads it), with the
 * time entries (ticket works) logged on it.
 */
public class WorkOrder2 {

    /** The server's "no date" (0001-01-01), also what DateParser.parseNullableDate reads as null. */
    public static final Date DEFAULT_DATE = new Date(-62135596800000L);

    /**
     * Stays -1 until an id is set. isValid accepts only a positive id, so 0 also counts as no
     * order.
     */
    private long ticketId = -1;
    private String summary = "";
    private String name = "";
    private String description = "";
    private long projectId = -1;
    private String projectName = "";
    private long assignedToMachineId = -1;
    private String assignedToMachineDescription = "";
    private long assignedToUserId = -1;
    private long createdByUserId = -1;
    /**
     * Both coordinates start at 0.0. The three latitude getters all read targetLatitude, and the
     * three longitude getters all read targetLongitude.
     */
    private double targetLatitude;
    private double targetLongitude;
    private String targetAddress = "";
    private int status;
    private int priority;
    /**
     * Both dates start at DEFAULT_DATE rather than null. Setters can still store null, which
     * isDueLocalTimeSet accepts, but dateComparator needs a non-null due time.
     */
    private Date dueLocalTime = DEFAULT_DATE;
    private Date completedLocalTime = DEFAULT_DATE;
    private double hours;
    private boolean attested;
    private boolean editAllowed;
    /**
     * The list instance stays the same for the whole life of the order; update and
     * clearTicketWorks change only its contents.
     */
    private final List<JournalEntry> ticketWorks = new ArrayList<>();
    private int pageSize;
    private Bitmap signature;

    public boolean isValid() {
        return ticketId > 0;
    }

    /** Takes over the fields of a fresh copy of the same order (its details as the server sent them). */
    public void update(WorkOrder2 other) {
        // Copies every field except pageSize and signature, ticketId included.
        ticketId = other.ticketId;
        summary = other.summary;
        name = other.name;
        description = other.description;
        projectId = other.projectId;
        projectName = other.projectName;
        assignedToMachineId = other.assignedToMachineId;
        assignedToMachineDescription = other.assignedToMachineDescription;
        assignedToUserId = other.assignedToUserId;
        createdByUserId = other.createdByUserId;
        targetLatitude = other.targetLatitude;
        targetLongitude = other.targetLongitude;
        targetAddress = other.targetAddress;
        status = other.status;
        priority = other.priority;
        dueLocalTime = other.dueLocalTime;
        completedLocalTime = other.completedLocalTime;
        hours = other.hours;
        attested = other.attested;
        editAllowed = other.editAllowed;
        // Clears and refills the list instead of replacing it, so any list already taken from
        // getTicketWorks shows the new entries. The copied entries are added directly, without the
        // setUnit call that addTicketWork makes.
        ticketWorks.clear();
        ticketWorks.addAll(other.ticketWorks);
    }

    /** How many orders the list screens ask for at a time after this one is created. */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** The signature drawn for this order (SignatureActivity), before it is uploaded. */
    public Bitmap getSignature() {
        return signature;
    }

    public void setSignature(Bitmap signature) {
        this.signature = signature;
    }

    public long getTicketId() {
        return ticketId;
    }

    public long getUnitId() {
        return ticketId;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public long getAssignedToMachineId() {
        return assignedToMachineId;
    }

    public long getMachineId() {
        return assignedToMachineId;
    }

    public void setAssignedToMachineId(long assignedToMachineId) {
        this.assignedToMachineId = assignedToMachineId;
    }

    public String getAssignedToMachineDescription() {
        return assignedToMachineDescription;
    }

    public void setAssignedToMachineDescription(String assignedToMachineDescription) {
        this.assignedToMachineDescription = assignedToMachineDescription;
    }

    public long getAssignedToUserId() {
        return assignedToUserId;
    }

    public void setAssignedToUserId(long assignedToUserId) {
        this.assignedToUserId = assignedToUserId;
    }

    public long getCreatedByUserId() {
        return createdByUserId;
    }

    public void setCreatedByUserId(long createdByUserId) {
        this.createdByUserId = createdByUserId;
    }

    public double getTargetLatitude() {
        return targetLatitude;
    }

    public double getTargetLat() {
        return targetLatitude;
    }

    public void setTargetLatitude(double targetLatitude) {
        this.targetLatitude = targetLatitude;
    }

    public double getTargetLongitude() {
        return targetLongitude;
    }

    public double getTargetLong() {
        return targetLongitude;
    }

    public void setTargetLongitude(double targetLongitude) {
        this.targetLongitude = targetLongitude;
    }

    public String getTargetAddress() {
        return targetAddress;
    }

    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Date getDueLocalTime() {
        return dueLocalTime;
    }

    public void setDueLocalTime(Date dueLocalTime) {
        this.dueLocalTime = dueLocalTime;
    }

    /**
     * Writes DEFAULT_DATE, not null, so isDueLocalTimeSet then returns false and formatDueDate
     * returns an empty string.
     */
    public void resetDueLocalTime() {
        this.dueLocalTime = DEFAULT_DATE;
    }

    public Date getDueUserTime() {
        return dueLocalTime;
    }

    public boolean isDueUserTimeMissing() {
        return !isDueLocalTimeSet();
    }

    public boolean isDueLocalTimeSet() {
        // A null due time counts as unset. equals compares milliseconds, so only the exact
        // DEFAULT_DATE instant counts as no date.
        return dueLocalTime != null && !DEFAULT_DATE.equals(dueLocalTime);
    }

    /** Overdue: its due time has passed. */
    public boolean isActive() {
        // Compared with the current clock on every call, so an order becomes overdue once its due
        // time passes. An unset due time is never overdue; getDueIcon and getDueColor follow this
        // result.
        return isDueLocalTimeSet() && dueLocalTime.before(new Date());
    }

    public Date getCompletedLocalTime() {
        return completedLocalTime;
    }

    public void setCompletedLocalTime(Date completedLocalTime) {
        this.completedLocalTime = completedLocalTime;
    }

    public void resetCompletedLocalTime() {
        this.completedLocalTime = DEFAULT_DATE;
    }

    public double getHours() {
        return hours;
    }

    public void setHours(double hours) {
        this.hours = hours;
    }

    public boolean isAttested() {
        return attested;
    }

    public void setAttested(boolean attested) {
        this.attested = attested;
    }

    public boolean isEditAllowed() {
        return editAllowed;
    }

    public void setEditAllowed(boolean editAllowed) {
        this.editAllowed = editAllowed;
    }

    /**
     * Returns the live list, not a copy. Entries added to it directly skip addTicketWork's setUnit
     * call, and the totals below count whatever the list holds.
     */
    public List<JournalEntry> getTicketWorks() {
        return ticketWorks;
    }

    public void clearTicketWorks() {
        ticketWorks.clear();
    }

    public void addTicketWork(JournalEntry ticketWork) {
        // The back-reference is set before the entry is added, so the entry already points at this
        // order once it is in the list. A null entry fails here, before the list changes.
        ticketWork.setUnit(this);
        ticketWorks.add(ticketWork);
    }

    /** Work seconds logged on all time entries. */
    public long getWorkTime() {
        // Summed as a long. An empty list gives 0, which getSpentTime shows as "0:00".
        long sum = 0;
        for (JournalEntry work : ticketWorks)
            sum += work.getDriveTime();
        return sum;
    }

    /** Travel seconds logged on all time entries. */
    public long getParkingTime() {
        long sum = 0;
        for (JournalEntry work : ticketWorks)
            sum += work.getRestTime();
        return sum;
    }

    /** Kilometres logged on all time entries. */
    public double getKilometers() {
        // An empty list gives 0.0, which getDistance shows as "0.0 km" in a locale that uses a
        // decimal point.
        double sum = 0;
        for (JournalEntry work : ticketWorks)
            sum += work.getAmount();
        return sum;
    }

    /** The work time logged, as hours and minutes. */
    public String getSpentTime() {
        return formatDuration(getWorkTime());
    }

    /** The travel time logged, as hours and minutes. */
    public String getTripTime() {
        return formatDuration(getParkingTime());
    }

    /** The kilometres logged. */
    public String getDistance() {
        return formatDistance(getKilometers());
    }

    public long getId() {
        return ticketId;
    }

    public String getNote() {
        return description;
    }

    public String getAddress() {
        return targetAddress;
    }

    public long getAssigneeId() {
        return assignedToUserId;
    }

    public long getCreatorId() {
        return createdByUserId;
    }

    /** Editable when the server allows it and it is not attested. */
    public boolean isEditable() {
        return editAllowed && !attested;
    }

    public double getLatitude() {
        return targetLatitude;
    }

    public double getLongitude() {
        return targetLongitude;
    }

    /** Priority as the server numbers it: 10 low, 20 normal, 30 high, 40 urgent (0 none). */
    public int getPriorityIcon() {
        // Thresholds are checked from the highest down, so each band covers everything up to the
        // next one. For example, 25 gives the normal icon and 55 the urgent one. Anything below
        // 20, including 0 and negative values, gets the low icon, whereas getPriorityText has a
        // separate "none" text below 10.
        if (priority >= 40)
            return R.drawable.priority_urgent;
        if (priority >= 30)
            return R.drawable.priority_high;
        if (priority >= 20)
            return R.drawable.priority_normal;
        return R.drawable.priority_low;
    }

    /**
     * Uses the same bands as getPriorityIcon plus one more: anything below 10, such as 5 or 0,
     * gives the "none" string.
     */
    public String getPriorityText(Context context) {
        if (priority >= 40)
            return context.getString(R.string.priority_urgent);
        if (priority >= 30)
            return context.getString(R.string.priority_high);
        if (priority >= 20)
            return context.getString(R.string.priority_normal);
        if (priority >= 10)
            return context.getString(R.string.priority_low);
        return context.getString(R.string.priority_none);
    }

    /** 10 new, 50 in progress, above that completed. */
    public int getStatusIcon() {
        // Thresholds 80 and 50 are checked from the top. For example, 60 gives the in-progress
        // icon, 80 or more the completed icon, and anything below 50 the new icon.
        if (status >= 80)
            return R.drawable.status_completed;
        if (status >= 50)
            return R.drawable.status_in_progress;
        return R.drawable.status_new;
    }

    public int getDueIcon() {
        return isActive() ? R.drawable.circle_overdue : R.drawable.circle_not_overdue;
    }

    public int getDueColor() {
        // Red when overdue; dark grey otherwise, including when no due time is set.
        return isActive() ? Color.RED : Color.DKGRAY;
    }

    /** The due time in the pattern, or empty when there is none. */
    public String formatDueDate(Context context, String pattern) {
        // A new SimpleDateFormat in the default locale is built on each call. An invalid pattern
        // makes its constructor throw IllegalArgumentException even when no due time is set.
        return formatDueDateWithFormat(context, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    public String formatDueDateWithFormat(Context context, DateFormat format) {
        // The given format's own time zone and locale decide the output.
        return isDueLocalTimeSet() ? format.format(dueLocalTime) : "";
    }

    /** By due time, earliest first. */
    public static Comparator<WorkOrder2> dateComparator() {
        return new Comparator<WorkOrder2>() {
            @Override
            public int compare(WorkOrder2 a, WorkOrder2 b) {
                // Orders with no due time hold DEFAULT_DATE, which is earlier than any real due
                // time, so they sort first. A null due time on either side throws
                // NullPointerException.
                return a.getDueLocalTime().compareTo(b.getDueLocalTime());
            }
        };
    }

    /** Seconds as hours and minutes, e.g. 5400 gives "1:30". */
    public static String formatDuration(long seconds) {
        // Integer division drops leftover seconds: 119 gives 1 minute, shown as "0:01". Hours are
        // not capped, so 90000 gives "25:00".
        long minutes = seconds / 60;
        return String.format(Locale.getDefault(), "%d:%02d", minutes / 60, minutes % 60);
    }

    public static String formatTripTime(int seconds) {
        return formatDuration(seconds);
    }

    /** Seconds given as a double, shown as hours and minutes. */
    public static String formatTime(double seconds) {
        // Rounds to the nearest whole second first: 89.6 becomes 90, which gives "0:01".
        return formatDuration(Math.round(seconds));
    }

    /** Kilometres with one decimal. */
    public static String formatDistance(double km) {
        // Uses the default locale, so 12.34 gives "12.3 km", or "12,3 km" in locales that use a
        // decimal comma.
        return String.format(Locale.getDefault(), "%.1f km", km);
    }

    public static String formatAmount(double amount) {
        return String.format(Locale.getDefault(), "%.1f", amount);
    }

    /** The date in the given format, or empty when it is the server's "no date". */
    public static String formatDate(Context context, Date date, DateFormat localFormat) {
        if (date == null || DEFAULT_DATE.equals(date))
            return "";
        // When no format is given, falls back to Android's date format for the user settings
        // reached through the context.
        DateFormat format = localFormat != null ? localFormat : android.text.format.DateFormat.getDateFormat(context);
        return format.format(date);
    }
}
