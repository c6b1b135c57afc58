/*
 * Feeds groups of work orders to an expandable list: setGroups copies the supplied groups and
 * refreshes, the count and lookup methods index into that copy, and the view methods inflate
 * layouts named by subclasses. A child row is cast to WorkOrderCellGroup, given its work order,
 * then handed to the subclass's bindCell to attach an observer. A group row is cast to
 * WorkOrderGroupView and given its ItemGroup, so both layouts must have those view classes at
 * their root.
 */
package app.journal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.tortevio.unified.activities.workorder.cells.WorkOrderCellGroup;
import com.tortevio.unified.activities.workorder.wolist.WorkOrderListActivity;
import app.model2.ItemGroup;
import app.model2.WorkOrder2;
import ui.workorder.WorkOrderGroupView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base expandable adapter for work order lists. Subclasses supply the
 * layouts and bind each cell to its observer.
 */
public abstract class BaseWOExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Replaced as a whole by setGroups; it starts empty so every count reads zero before data
	 * arrives.
	 */
	private List<ItemGroup> groups;
	protected final Context context;
	private LayoutInflater inflater;

	public BaseWOExpandableAdapter(WorkOrderListActivity context) {
		super();
		this.context = context;
		this.groups = new ArrayList<ItemGroup>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private View bindChildView(int groupPosition, int childPosition,
			View cellView) {

		// With no groups, the recycled view is returned unchanged, which can be null.
		if (groups.isEmpty()) {
			return cellView;
		}

		if (cellView == null) {
			cellView = inflater.inflate(getChildLayoutId(), null);
		}

		WorkOrder2 child = getChild(groupPosition, childPosition);
		WorkOrderCellGroup woCell = (WorkOrderCellGroup) cellView;
		woCell.setWorkOrder(child);
		// The subclass hook runs after the work order is set, so it receives a fully bound cell.
		bindCell(woCell);

		return (View) woCell;
	}

	@Override
	public WorkOrder2 getChild(int groupPosition, int childPosition) {

		return groups.get(groupPosition).getItem(childPosition);
	}

    public abstract int getChildLayoutId();
    public abstract int getGroupLayoutId();

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Child ids come from the work order itself, which is what hasStableIds reports to the
		// list view.
		return groups.get(groupPosition).getItem(childPosition).getId();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View cellView, ViewGroup parent) {

		return bindChildView(groupPosition, childPosition, cellView);
	}

	public abstract void bindCell(WorkOrderCellGroup cellView);

	/**
	 * Method to set individual list of data for each group.
	 * 
	 * @param data
	 *            the data to set to each group
	 */
	public void setGroups(List<ItemGroup> data) {

		// A fresh list is filled from data, so later changes to the caller's list do not alter the
		// adapter, though the ItemGroup objects are shared; a null argument throws
		// NullPointerException.
		groups = new ArrayList<ItemGroup>();

		for (ItemGroup itemGroup : data) {
			groups.add(itemGroup);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return groups.get(groupPosition).getSize();
	}

	@Override
	public ItemGroup getGroup(int groupPosition) {

		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View groupView, ViewGroup arg3) {

		if (groupView == null) {
			groupView = inflater.inflate(getGroupLayoutId(), null);
		} 
		
		ItemGroup group = getGroup(groupPosition);
		WorkOrderGroupView gView = (WorkOrderGroupView)groupView;
		gView.setWOGroup(group);
		
		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


}
