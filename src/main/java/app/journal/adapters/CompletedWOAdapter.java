/*
 * Supplies the completed-work-order layouts for cells and headers and gives each completed cell
 * the hosting activity as its observer.
 */
package app.journal.adapters;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.workorder.cells.CompletedWOCellGroup;
import com.tortevio.unified.activities.workorder.cells.WorkOrderCellGroup;
import com.tortevio.unified.activities.workorder.wolist.WorkOrderListActivity;
import app.callbacks.ActionCallback;

public class CompletedWOAdapter extends BaseWOExpandableAdapter {

    public CompletedWOAdapter(WorkOrderListActivity context) {
        super(context);
    }

    @Override
    public void bindCell(WorkOrderCellGroup cellView) {
        CompletedWOCellGroup woCell = (CompletedWOCellGroup) cellView;
        // The activity passed to the constructor must implement ActionCallback, or this cast
        // throws ClassCastException.
        woCell.setCellObserver((ActionCallback) context);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.wo_list_completed_cell;
    }

    @Override
    public int getGroupLayoutId() {
        return R.layout.wo_list_completed_header;
    }

}
