/*
 * Backs an expandable list with four fixed groups. The machine group's lines are built on demand
 * from the machine and the address. Each work-order group keeps two lists: the one handed in,
 * which is shown and narrowed, and a copy of all its entries. update and setFilter rebuild the
 * shown lists from those copies with the current filter text. The documents group is never
 * filtered.
 */
package c4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tortevio.vallevel.R;

import java.util.ArrayList;
import java.util.List;

import app.model2.JournalNote;
import app.model2.MachineInfo;
import app.model2.WorkOrder2;

/**
 * The machine status screen's groups: 0 the machine (name, last communication, address), 1 its open
 * work orders, 2 its completed ones, 3 its documents. The screen reads a tapped child from the lists it
 * handed in, so a filter narrows those lists in place (from copies of what was handed in).
 */
public class WorkOrderAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final MachineInfo machine;
    /**
     * The caller's own list: narrowing clears it and refills it, so the caller sees the same
     * entries as the screen.
     */
    private ArrayList<WorkOrder2> openWorkOrders;
    private ArrayList<WorkOrder2> completedWorkOrders;
    /**
     * Snapshots taken in update, so that a wider or empty filter can bring back entries an earlier
     * filter removed.
     */
    private List<WorkOrder2> allOpen;
    private List<WorkOrder2> allCompleted;
    private List<JournalNote> documents;
    private String filter = "";
    private String address = "";

    public WorkOrderAdapter(Context context, ArrayList<WorkOrder2> openWorkOrders, ArrayList<WorkOrder2> completedWorkOrders,
                            List<JournalNote> documents, MachineInfo machine) {
        this.context = context;
        this.machine = machine;
        update(openWorkOrders, completedWorkOrders, documents);
    }

    public void update(ArrayList<WorkOrder2> openWorkOrders, ArrayList<WorkOrder2> completedWorkOrders, List<JournalNote> documents) {
        this.openWorkOrders = openWorkOrders;
        this.completedWorkOrders = completedWorkOrders;
        // The copies must be taken before setFilter, because narrowing clears the lists they are
        // copied from.
        this.allOpen = new ArrayList<WorkOrder2>(openWorkOrders);
        this.allCompleted = new ArrayList<WorkOrder2>(completedWorkOrders);
        this.documents = documents;
        // Applies the filter that was already set to the new data, so a refresh keeps the narrowed
        // view.
        setFilter(filter);
    }

    /** Shows only the work orders whose name holds the text (any case); an empty text shows all. */
    public void setFilter(String filter) {
        // A null filter is treated as empty, and an empty string is contained in every name.
        this.filter = filter == null ? "" : filter;
        narrow(openWorkOrders, allOpen);
        narrow(completedWorkOrders, allCompleted);
    }

    private void narrow(List<WorkOrder2> shown, List<WorkOrder2> all) {
        shown.clear();
        for (WorkOrder2 workOrder : all) {
            // String.valueOf turns a null name into "null", so it is compared instead of throwing.
            // For example, the filter "PUMP" matches "Check pump seal".
            if (String.valueOf(workOrder.getName()).toLowerCase().contains(filter.toLowerCase()))
                shown.add(workOrder);
        }
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private List<String> machineLines() {
        List<String> lines = new ArrayList<String>();
        lines.add(machine.getName());
        lines.add(context.getString(R.string.last_communication) + ": " + machine.getLastCommunication());
        // The address line is added only once an address has been set. The machine group therefore
        // has two children before that and three after.
        if (address.length() > 0)
            lines.add(context.getString(R.string.address_title) + ": " + address);
        return lines;
    }

    @Override
    public int getGroupCount() {
        return 4;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        switch (groupPosition) {
        case 0:
            // Rebuilt on each call, so the count always follows the current address.
            return machineLines().size();
        case 1:
            return openWorkOrders.size();
        case 2:
            return completedWorkOrders.size();
        default:
            return documents.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Titles are in group order: machine, open, completed, documents.
        int[] titles = { R.string.machine_status_machine_group, R.string.machine_status_open_group,
                R.string.machine_status_completed_group, R.string.documents };
        return context.getString(titles[groupPosition]);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        switch (groupPosition) {
        case 0:
            return machineLines().get(childPosition);
        case 1:
            return openWorkOrders.get(childPosition);
        case 2:
            return completedWorkOrders.get(childPosition);
        default:
            return documents.get(childPosition);
        }
    }

    /**
     * Gives the row text by the child's type: a work order's name, a document's subtitle, or one
     * of the machine lines as it is.
     */
    private String childText(int groupPosition, int childPosition) {
        Object child = getChild(groupPosition, childPosition);
        if (child instanceof WorkOrder2)
            return ((WorkOrder2) child).getName();
        if (child instanceof JournalNote)
            return ((JournalNote) child).getSubtitle();
        return (String) child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, and they change when the filter changes the lists,
        // so hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(childText(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows of the machine group are information only. Work orders and documents can be tapped.
        return groupPosition > 0;
    }
}
