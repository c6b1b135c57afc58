/*
 * Supplies the in-progress work order layouts for cells and headers and gives each in-progress
 * cell the hosting activity as its observer.
 */
package app.journal.adapters;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.workorder.cells.InProgressWOCellGroup;
import com.tortevio.unified.activities.workorder.cells.WorkOrderCellGroup;
import com.tortevio.unified.activities.workorder.wolist.WorkOrderListActivity;
import app.callbacks.SingleCallback;

public class InProgressWOAdapter extends BaseWOExpandableAdapter {

    public InProgressWOAdapter(WorkOrderListActivity context) {
        super(context);
    }

    @Override
    public void bindCell(WorkOrderCellGroup cellView) {
        InProgressWOCellGroup woCell = (InProgressWOCellGroup) cellView;
        // The activity passed to the constructor must implement SingleCallback, or this cast
        // throws ClassCastException.
        woCell.setCellObserver((SingleCallback) context);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.wo_list_in_progress_cell;
    }

    @Override
    public int getGroupLayoutId() {
        return R.layout.wo_list_in_progress_header;
    }

}
