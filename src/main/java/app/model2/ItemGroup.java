/*
 * Named group of WorkOrder2 items with range-checked access and a count of active ones; null
 * constructor arguments become an empty name and an empty list.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {

	private String name;

	private List<WorkOrder2> items;

	public ItemGroup(String name, List<WorkOrder2> items) {
		this.name = name == null ? "" : name;
		this.items = items == null ? new ArrayList<WorkOrder2>() : items;
	}

	public String getName() {
		return name;
	}

	public WorkOrder2 getItem(int index) {
		// Indexes that are negative or not below the size return null instead of throwing.
		WorkOrder2 item = null;
		if (index >= 0 && index < items.size())
			item = items.get(index);
		return item;
	}

	public int getSize() {
		return items.size();
	}

	public int countActive() {
		int active = 0;
		// Counts the items whose isActive is true; an empty group gives 0.
		for (WorkOrder2 item : items)
			if (item.isActive())
				active++;
		return active;
	}

}
