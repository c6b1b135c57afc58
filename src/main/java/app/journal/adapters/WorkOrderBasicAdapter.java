/*
 * Uses the detail adapter's five groups unchanged and only sets the context, time rows and session
 * work order at construction.
 */
package app.journal.adapters;

import android.content.Context;

import com.tortevio.unified.AppState;

import java.util.ArrayList;

public class WorkOrderBasicAdapter extends WorkOrderDetailAdapter {


	public WorkOrderBasicAdapter(Context context, ArrayList<ArrayList<String>> childRows) {
		super();
		this.context = context;
		this.childRows = childRows;
		setWorkOrder(AppState.getUserSession());
	}

}
