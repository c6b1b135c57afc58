package data;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model2.DailyWorkOrders;
import app.model2.WorkOrder;

/**
 * The trips of a period (json.TripParser reads them from the trip calls), newest first, grouped by
 * day for the trip lists. A trip's id is its getEndTime() and the ticket it is assigned to its
 * getStartTime(). A search text (filter) picks the trips shown in edit mode; the filter mode picks
 * all trips (2) or only those not yet used on a ticket (1).
 */
public class TripData {

    public static final int FILTER_UNUSED = 1;
    public static final int FILTER_ALL = 2;

    private ArrayList<WorkOrder> trips = new ArrayList<>();
    private int expectedCount;
    private int filterMode = FILTER_ALL;
    private String searchText = "";

    private ArrayList<Pair<Date, Object>> sections = new ArrayList<>();
    private ArrayList<Pair<Date, Object>> editModeSections = new ArrayList<>();
    private int matchCount;

    public ArrayList<WorkOrder> getTrips() {
        return trips;
    }

    public void setTrips(ArrayList<WorkOrder> trips) {
        this.trips = trips;
        refresh();
    }

    public void addTrip(WorkOrder trip) {
        trips.add(trip);
    }

    /** The number of trips the reply held. */
    public void setExpectedCount(int expectedCount) {
        this.expectedCount = expectedCount;
    }

    public int getExpectedCount() {
        return expectedCount;
    }

    /** Newest first, then regroups. */
    public void sort() {
        Collections.sort(trips, WorkOrder.byNewestFirst());
        refresh();
    }

    public WorkOrder getTrip(long tripId) {
        for (WorkOrder trip : trips)
            if (trip.getEndTime() == tripId)
                return trip;
        return null;
    }

    public WorkOrder findTrip(long tripId) {
        return getTrip(tripId);
    }

    /** Rebuilds the day sections, and the search sections from the last search text. */
    public void refresh() {
        sections = group(trips);
        filter(searchText);
    }

    /** Keeps in edit mode the trips whose texts contain the search text (any case). */
    public void filter(String text) {
        searchText = text == null ? "" : text;
        String needle = searchText.toLowerCase(Locale.getDefault());
        List<WorkOrder> found = new ArrayList<>();
        for (WorkOrder trip : trips)
            if (needle.isEmpty() || matches(trip, needle))
                found.add(trip);
        matchCount = found.size();
        editModeSections = group(found);
    }

    public int getMatchCount() {
        return matchCount;
    }

    public ArrayList<Pair<Date, Object>> getSections() {
        return sections;
    }

    public ArrayList<Pair<Date, Object>> getEditModeSections() {
        return editModeSections;
    }

    /** Each day with its number of trips, in list order. */
    public List<Pair<Date, Integer>> getDates() {
        List<Pair<Date, Integer>> dates = new ArrayList<>();
        for (Pair<Date, Object> section : sections)
            dates.add(new Pair<>(section.first, ((List<?>) section.second).size()));
        return dates;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    /** The trips of the filter mode by day. */
    public List<DailyWorkOrders> getDailyWorkOrders() {
        List<WorkOrder> shown = new ArrayList<>();
        for (WorkOrder trip : trips)
            if (filterMode != FILTER_UNUSED || trip.getStartTime() <= 0)
                shown.add(trip);
        List<DailyWorkOrders> days = new ArrayList<>();
        for (Pair<Date, Object> section : group(shown)) {
            @SuppressWarnings("unchecked")
            List<WorkOrder> items = (List<WorkOrder>) section.second;
            days.add(new DailyWorkOrders(section.first, items));
        }
        return days;
    }

    private static boolean matches(WorkOrder trip, String needle) {
        String[] texts = {trip.getDescription(), trip.getCustomer(), trip.getReference(), trip.getTitle(),
                trip.getDriver(), trip.getVehicle(), trip.getLocation(), trip.getCategory()};
        for (String text : texts)
            if (text != null && text.toLowerCase(Locale.getDefault()).contains(needle))
                return true;
        return false;
    }

    private static ArrayList<Pair<Date, Object>> group(List<WorkOrder> list) {
        Map<Date, ArrayList<WorkOrder>> byDay = new LinkedHashMap<>();
        for (WorkOrder trip : list) {
            Date day = dayOf(trip.getStartDate());
            ArrayList<WorkOrder> section = byDay.get(day);
            if (section == null) {
                section = new ArrayList<>();
                byDay.put(day, section);
            }
            section.add(trip);
        }
        ArrayList<Pair<Date, Object>> result = new ArrayList<>();
        for (Map.Entry<Date, ArrayList<WorkOrder>> entry : byDay.entrySet())
            result.add(new Pair<Date, Object>(entry.getKey(), entry.getValue()));
        return result;
    }

    private static Date dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date == null ? new Date(0) : date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
