/*
 * Pairs a date with its list of WorkOrder items; the constructor replaces a null date with the
 * current time and a null list with an empty one.
 */
package app.model2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyWorkOrders {

	private Date date;
	private List<WorkOrder> items;

	public DailyWorkOrders(Date date, List<WorkOrder> items) {
		this.date = date == null ? new Date() : date;
		this.items = items == null ? new ArrayList<WorkOrder>() : items;
	}

	public Date getDate() {
		return date;
	}

	public List<WorkOrder> getItems() {
		return items;
	}

}
