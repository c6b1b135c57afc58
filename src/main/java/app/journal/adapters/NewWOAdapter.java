/*
 * Supplies the new-work-order layouts for cells and headers and gives each new cell the hosting
 * activity as its observer.
 */
package app.journal.adapters;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.workorder.cells.NewWOCellGroup;
import com.tortevio.unified.activities.workorder.cells.WorkOrderCellGroup;
import com.tortevio.unified.activities.workorder.wolist.WorkOrderListActivity;
import app.callbacks.MultiCallback;

public class NewWOAdapter extends BaseWOExpandableAdapter {

	public NewWOAdapter(WorkOrderListActivity context) {
		super(context);
	}

	@Override
	public void bindCell(WorkOrderCellGroup cellView) {
		NewWOCellGroup woCell = (NewWOCellGroup) cellView;
		// The activity must implement MultiCallback, or this cast throws ClassCastException.
		woCell.setCellObserver((MultiCallback) context);
	}
	
	@Override
    public int getChildLayoutId() {
        return R.layout.wo_list_new_cell;
    }
	
	@Override
    public int getGroupLayoutId() {
        return R.layout.wo_list_new_header;
    }


}
