/*
 * Supplies the new-orders tab's settings to the shared list screen: it downloads list type "New"
 * sorted by DueDate, groups the stored orders by day, and shows them with NewWOAdapter and the New
 * detail and map screens. Row actions arrive through MultiCallback: onOpen opens the order,
 * onClose runs AcceptJobTask, and onRefresh runs SendAttachmentsTask with the order's id. When
 * either task succeeds, the first-run flag is set and the list is downloaded again.
 */
package com.tortevio.unified.activities.workorder.wolist;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.activities.workorder.wodetail.WODetailNewActivityNew;
import com.tortevio.unified.activities.workorder.womap.WOMapNewActivityGroup;

import app.callbacks.MultiCallback;
import app.journal.adapters.BaseWOExpandableAdapter;
import app.journal.adapters.NewWOAdapter;
import app.model2.ItemGroup;
import app.model2.WorkOrder2;
import app.task.DataEvent;
import app.task.SendAttachmentsTask;
import tasks.AcceptJobTask;

import java.util.Collections;
import java.util.List;

/**
 * New work orders (the work-order tabs' inbox), grouped by due day. A row opens the order; its
 * accept button puts it in progress (status 50) and its decline button declines it, and the list
 * is downloaded again after either.
 */
public class WOListNewActivity extends WorkOrderListActivity implements MultiCallback {

    @Override
    protected String getSortKey() {
        return "DueDate";
    }

    @Override
    protected void normalizeSortCriteria() {
        // -1 means no grouping was stored or chosen, so it falls back to 0 before onResume loads
        // or redraws the list.
        if (sortCriteria == -1) {
            sortCriteria = 0;
        }
    }

    @Override
    protected void initItemHeight() {
        // Kept equal to getDefaultItemHeight's 80, so the starting height matches the default.
        itemHeight = 80;
    }

    @Override
    protected int getDefaultItemHeight() {
        return 80;
    }

    @Override
    protected String getListType() {
        return "New";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wo_list_new_activity;
    }

    @Override
    public List<ItemGroup> getOrders() {
        return orderProvider.getGroupsByDay(this);
    }

    @Override
    public BaseWOExpandableAdapter createAdapter() {
        return new NewWOAdapter(this);
    }

    @Override
    public Class<?> getMapActivityClass() {
        return WOMapNewActivityGroup.class;
    }

    @Override
    public Class<?> getDetailActivityClass() {
        return WODetailNewActivityNew.class;
    }

    @Override
    public void onOpen(WorkOrder2 item) {
        openWorkOrder(item);
    }

    /** Accept. */
    @Override
    public void onClose(WorkOrder2 item) {
        // A success of this task is caught in onTaskSucceeded below.
        AcceptJobTask task = new AcceptJobTask(this, this);
        task.setWorkOrder(item);
        task.execute();
    }

    /** Decline. */
    @Override
    public void onRefresh(WorkOrder2 item) {
        SendAttachmentsTask task = new SendAttachmentsTask(this, this);
        // The task takes a list of ids, so the order's single id is wrapped in a one-element list.
        task.setPhotoIds(Collections.singletonList(item.getId()));
        task.execute();
    }

    @Override
    public void onTaskSucceeded(DataEvent event) {
        // The base call handles the list download; the check below only reacts to the two row
        // tasks.
        super.onTaskSucceeded(event);
        if (event instanceof AcceptJobTask || event instanceof SendAttachmentsTask) {
            // With the flag set, the next onResume of any list tab downloads again instead of only
            // redrawing, and updateItems refreshes this tab at once.
            AppState.setFirstRun(true);
            updateItems();
        }
    }
}
