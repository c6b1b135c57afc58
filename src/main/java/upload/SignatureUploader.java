/*
 * Keeps work-order tickets in two lists. downloaded holds every ticket the last update parsed, and
 * workOrders holds the ones currently shown. update fills both, and load filters downloaded by
 * status into workOrders. The count, lookup and every grouping read only workOrders. Each grouping
 * copies and sorts the shown list, then files orders under a name in a LinkedHashMap and turns
 * each entry into an ItemGroup. upload is independent of the lists: it sends one order's signature
 * bitmap as a base64 PNG through AddTicketImageTask.
 */
package upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model2.ItemGroup;
import app.model2.WorkOrder2;
import json.TicketJsonMapper;
import task.AddTicketImageTask;

/**
 * The work orders of the work-order lists and maps: the tickets of the last download (update),
 * the ones of one status shown (load), and those grouped by day, week, priority or project for the
 * lists.
 */
public class SignatureUploader {

    private final Context context;
    /**
     * Every ticket parsed by the last update. load filters from this list and never changes it.
     */
    private List<WorkOrder2> downloaded = new ArrayList<>();
    /**
     * The shown subset. getWorkOrders, getCount, getOrderById and the groupings read only this
     * list.
     */
    private List<WorkOrder2> workOrders = new ArrayList<>();

    public SignatureUploader(Context context) {
        this.context = context;
    }

    /** Keeps the tickets of a ticket-list reply ({"d": [...]}) and shows them all. */
    public void update(JSONObject reply, Object listener) {
        // A null reply, a missing "d" array, non-object entries and entries whose parse throws all
        // drop out. The lists can end up empty but never null.
        List<WorkOrder2> tickets = new ArrayList<>();
        if (reply != null) {
            JSONArray array = reply.optJSONArray("d");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    if (json == null)
                        continue;
                    try {
                        tickets.add(TicketJsonMapper.parseTicket(json));
                    } catch (Exception e) {
                        // a ticket that does not parse is left out
                    }
                }
            }
        }
        downloaded = tickets;
        // This is a copy, so when load later replaces workOrders, downloaded stays whole.
        workOrders = new ArrayList<>(tickets);
    }

    /**
     * Shows the downloaded tickets of one status (any status when it is 0 or less). The maps pass 1,
     * or the new map its filter tab (1 all, 2 the user's own), which the download already applied.
     */
    public void load(int status, int filter) {
        List<WorkOrder2> shown = new ArrayList<>();
        for (WorkOrder2 order : downloaded) {
            // A status of 0 or less keeps every ticket. With status 1, only orders whose
            // getStatus() is 1 are kept.
            if (status > 0 && order.getStatus() != status)
                continue;
            shown.add(order);
        }
        workOrders = shown;
    }

    /**
     * Adds the order's drawn signature to its ticket as a PNG image (Tickets.asmx/AddTicketImage, as
     * the photo screen adds a photo), in the background.
     */
    public void upload(WorkOrder2 order) {
        if (order == null || order.getSignature() == null)
            return;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
        order.getSignature().compress(Bitmap.CompressFormat.PNG, 100, png);
        // With a null listener, nothing here hears whether the upload succeeded.
        AddTicketImageTask task = new AddTicketImageTask(context, null);
        // NO_WRAP keeps the base64 text on one line, without line breaks.
        task.setImageData(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        task.setFileName("signature_" + order.getTicketId() + ".png");
        task.setS3Key("");
        task.setCategory("Signature");
        // The ticket id is also sent as the project id.
        task.setProjectId(order.getTicketId());
        task.execute();
    }

    public List<WorkOrder2> getWorkOrders() {
        return workOrders;
    }

    public int getCount() {
        return workOrders.size();
    }

    /**
     * Searches only the shown list, so a ticket that load filtered out returns null even though it
     * was downloaded.
     */
    public WorkOrder2 getOrderById(long ticketId) {
        for (WorkOrder2 order : workOrders)
            if (order.getTicketId() == ticketId)
                return order;
        return null;
    }

    public List<ItemGroup> getGroupsByDay(Context context) {
        return group(new SimpleDateFormat("EEE d MMM yyyy", Locale.getDefault()), false);
    }

    public List<ItemGroup> getGroupsByWeek(Context context) {
        return groupByWeek(false);
    }

    public List<ItemGroup> getCompletedGroupsByDay(Context context) {
        return group(new SimpleDateFormat("EEE d MMM yyyy", Locale.getDefault()), true);
    }

    public List<ItemGroup> getCompletedGroupsByWeek(Context context) {
        return groupByWeek(true);
    }

    /** Highest priority first. */
    public List<ItemGroup> getGroupsByPriority(Context context) {
        List<WorkOrder2> sorted = new ArrayList<>(workOrders);
        // Sorts descending: comparing priority 1 with priority 3 gives 3 - 1 = 2, so the
        // priority-3 order comes first.
        Collections.sort(sorted, (a, b) -> b.getPriority() - a.getPriority());
        Map<String, List<WorkOrder2>> groups = new LinkedHashMap<>();
        for (WorkOrder2 order : sorted)
            add(groups, order.getPriorityText(context), order);
        return toGroups(groups);
    }

    public List<ItemGroup> getGroupsByProject(Context context) {
        List<WorkOrder2> sorted = new ArrayList<>(workOrders);
        // String.valueOf turns a null project name into "null" for sorting only. add still files
        // such an order under the empty key.
        Collections.sort(sorted, (a, b) -> String.valueOf(a.getProjectName()).compareToIgnoreCase(String.valueOf(b.getProjectName())));
        Map<String, List<WorkOrder2>> groups = new LinkedHashMap<>();
        for (WorkOrder2 order : sorted)
            add(groups, order.getProjectName(), order);
        return toGroups(groups);
    }

    private List<ItemGroup> group(SimpleDateFormat format, boolean completed) {
        List<WorkOrder2> sorted = sortedByDate(completed);
        // LinkedHashMap keeps keys in the order they are first seen, so the groups follow the
        // sort.
        Map<String, List<WorkOrder2>> groups = new LinkedHashMap<>();
        for (WorkOrder2 order : sorted)
            add(groups, format.format(dateOf(order, completed)), order);
        return toGroups(groups);
    }

    private List<ItemGroup> groupByWeek(boolean completed) {
        List<WorkOrder2> sorted = sortedByDate(completed);
        Map<String, List<WorkOrder2>> groups = new LinkedHashMap<>();
        Calendar calendar = Calendar.getInstance();
        for (WorkOrder2 order : sorted) {
            calendar.setTime(dateOf(order, completed));
            // The week number and week year come from the default-locale Calendar. A late-December
            // day that counts as week 1 is labelled with the next year and joins that week's
            // group.
            String name = String.format(Locale.getDefault(), "Week %d, %d", calendar.get(Calendar.WEEK_OF_YEAR),
                    calendar.getWeekYear());
            add(groups, name, order);
        }
        return toGroups(groups);
    }

    private List<WorkOrder2> sortedByDate(boolean completed) {
        List<WorkOrder2> sorted = new ArrayList<>(workOrders);
        // Sorts oldest first by due date, or by completion date when completed is true.
        // Collections.sort is stable, so the reverse below also flips orders with equal dates.
        Collections.sort(sorted, (a, b) -> dateOf(a, completed).compareTo(dateOf(b, completed)));
        if (completed)
            Collections.reverse(sorted);
        return sorted;
    }

    private static Date dateOf(WorkOrder2 order, boolean completed) {
        Date date = completed ? order.getCompletedLocalTime() : order.getDueLocalTime();
        // An order without the needed date gets DEFAULT_DATE, so it still sorts and groups instead
        // of failing on null.
        return date != null ? date : WorkOrder2.DEFAULT_DATE;
    }

    private static void add(Map<String, List<WorkOrder2>> groups, String name, WorkOrder2 order) {
        // Orders with a null name are grouped under the empty key.
        String key = name == null ? "" : name;
        List<WorkOrder2> list = groups.get(key);
        if (list == null) {
            list = new ArrayList<>();
            groups.put(key, list);
        }
        list.add(order);
    }

    private static List<ItemGroup> toGroups(Map<String, List<WorkOrder2>> groups) {
        List<ItemGroup> result = new ArrayList<>();
        for (Map.Entry<String, List<WorkOrder2>> entry : groups.entrySet())
            result.add(new ItemGroup(entry.getKey(), entry.getValue()));
        return result;
    }
}
