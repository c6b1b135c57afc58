/*
 * Configures the shared work-order list screen for completed orders: 80-unit rows, the completed
 * adapter, its detail and map screens, and grouping by day, week or project. The sort criterion is
 * read from a stored preference on create and kept in AppState across pause and resume. The
 * spinner changes it, mapping positions 0, 1 and 2 to criteria 0, 1 and 4. Removing an order asks
 * for confirmation in dialog 1004 and then runs an attest task for that one order. The task's
 * callbacks show and hide the loading layout and update the items, while other tasks go to the
 * base class.
 */
package com.tortevio.unified.activities.workorder.wolist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.activities.workorder.wodetail.WODetailCompletedActivityNew;
import com.tortevio.unified.activities.workorder.womap.WOMapCompletedActivityGroup;

import app.callbacks.ActionCallback;
import app.journal.adapters.BaseWOExpandableAdapter;
import app.journal.adapters.CompletedWOAdapter;
import app.model2.ItemGroup;
import app.model2.WorkOrder2;
import app.task.AttestWorkOrderTask;
import app.task.DataEvent;
import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class WOListCompletedActivity extends WorkOrderListActivity implements ActionCallback, AdapterView.OnItemSelectedListener {

    /**
     * Order chosen by onRemove and attested if the user confirms; each later removal request
     * overwrites it.
     */
    private WorkOrder2 pendingOrder;

    @Override
    protected String getSortKey() {
        // Criteria 0 and 1 both sort by completion date; 4, or any other value, sorts by project.
        String sortKey = "CompletedDate";
        if (sortCriteria == 0) {
            sortKey = "CompletedDate";
        } else if (sortCriteria == 1) {
            sortKey = "CompletedDate";
        } else {
            sortKey = "Project";
        }
        return sortKey;
    }

    @Override
    protected void normalizeSortCriteria() {
        // -1 means no stored choice and is treated as grouping by day.
        if (sortCriteria == -1) {
            sortCriteria = 0;
        }
    }

    @Override
    protected void initItemHeight() {
        itemHeight = 80;
    }

    @Override
    protected int getDefaultItemHeight() {
        return 80;
    }

    @Override
    protected String getListType() {
        return "Completed";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wo_list_completed_activity;
    }

    @Override
    public List<ItemGroup> getOrders() {

        // Criteria 0, 1 and 4 pick day, week and project groups; any other value, including -1,
        // returns an empty list.
        List<ItemGroup> groups = new ArrayList<ItemGroup>();

        if (sortCriteria == 0) {
            groups = orderProvider.getCompletedGroupsByDay(this);
        } else if (sortCriteria == 1) {
            groups = orderProvider.getCompletedGroupsByWeek(this);
        } else if (sortCriteria == 4) {
            groups = orderProvider.getGroupsByProject(this);
        }

        return groups;
    }

    @Override
    public BaseWOExpandableAdapter createAdapter() {
        return new CompletedWOAdapter(this);
    }

    @Override
    public Class<?> getMapActivityClass() {
        return WOMapCompletedActivityGroup.class;
    }

    @Override
    public Class<?> getDetailActivityClass() {
        return WODetailCompletedActivityNew.class;
    }


    //region Attest Related

    private void attestSelectedOrders() {
        // Only pendingOrder's id is sent, so onRemove must have run first; without a network only
        // a toast is shown and pendingOrder stays set.
        if (NetworkUtils.isNetworkAvailable(this)) {
            AttestWorkOrderTask task = new AttestWorkOrderTask(this, this);
            List<Long> ids = new ArrayList<Long>();
            ids.add(pendingOrder.getId());
            task.setWorkOrderIds(ids);
            task.execute();
        } else {
            AppState.showNoConnectionToast(this);
        }
    }

    //endregion

    //region UI Events

    void setupSortSpinner() {
        // Spinner positions follow this list order, and onItemSelected maps them back to criteria.
        List<String> options = new ArrayList<String>();
        options.add(getString(R.string.group_by_day));
        options.add(getString(R.string.group_by_week));
        options.add(getString(R.string.group_by_project));

        Spinner spinner = (Spinner) findViewById(R.id.group_options);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        // Criterion 4, like any value other than -1, 0 and 1, selects the project entry.
        if (sortCriteria == 0 || sortCriteria == -1) {
            spinner.setSelection(0);
        } else if (sortCriteria == 1) {
            spinner.setSelection(1);
        } else {
            spinner.setSelection(2);
        }
    }

    @Override
    protected void initViews() {

        super.initViews();

    }

    // Currently a no-op.
    private void reloadList() {
    }

    //endregion

    //region ActionCallback implementation

    @Override
    public void onAdd(WorkOrder2 order) {
        openWorkOrder(order);
    }

    @Override
    public void onRemove(WorkOrder2 order) {
        // The order is remembered before the dialog opens because the dialog's yes button reaches
        // it through attestSelectedOrders.
        pendingOrder = order;
        showDialog(1004);
    }

    //endregion

    //region BaseActivity overrides

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        // No stored preference gives -1, which setupSortSpinner shows as the day entry.
        String sortCriteriaString = AppState.getStringPreference(this, "wo_completed_sort_criteria_key");
        if (sortCriteriaString != null) {
            sortCriteria = Integer.parseInt(sortCriteriaString);
        } else {
            sortCriteria = -1;
        }

        // Copying the criterion into AppState lets the onResume that follows read this value
        // rather than an older one.
        AppState.setCompletedSortCriteria(sortCriteria);

        setupSortSpinner();

        reloadList();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        // Dialog 1004 is the attest confirmation. showDialog reuses the built dialog, so
        // pendingOrder is read when yes is tapped, not when the dialog is created.
        if (id == 1004) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_warning_title)
                    .setMessage(R.string.attest_warning_message)
                    .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            attestSelectedOrders();
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismissDialog(1004);
                        }
                    })
                    .create();
            return dialog;
        } else {
            return null;
        }
    }

    @Override
    public void onResume() {

        // A criterion kept in AppState replaces the field before the base class resumes; -1 leaves
        // the field unchanged.
        if (AppState.getCompletedSortCriteria() != -1) {
            sortCriteria = AppState.getCompletedSortCriteria();
            reloadList();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause lets the next onResume restore the same grouping.
        AppState.setCompletedSortCriteria(sortCriteria);
    }

    //endregion

    //region RequestListener implementation

    @Override
    public void onTaskFailed(DataEvent container) {
        // Attest results are handled here and every other task goes to the base class; a failed
        // attest shows a toast and hides the loading layout.
        if (container instanceof AttestWorkOrderTask) {
            Toast.makeText(this, R.string.attest_failed_message, Toast.LENGTH_SHORT).show();
            loadingLayout.setVisibility(View.INVISIBLE);
        } else {
            super.onTaskFailed(container);
        }
    }

    @Override
    public void onTaskStarted(DataEvent container) {
        if (container instanceof AttestWorkOrderTask) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            super.onTaskStarted(container);
        }
    }

    @Override
    public void onTaskSucceeded(DataEvent container) {
        if (container instanceof AttestWorkOrderTask) {
            // After a successful attest the loading layout is hidden and updateItems is called so
            // the list shows the change.
            loadingLayout.setVisibility(View.INVISIBLE);
            updateItems();
        } else {
            super.onTaskSucceeded(container);
        }
    }

    //endregion

    //region AdapterView.OnItemSelectedListener implementation

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 2 maps to criterion 4 to match getOrders and getSortKey; position 0 or any
        // other maps to 0. The choice goes to AppState at once, then the list is refreshed.
        if (position == 1) {
            sortCriteria = 1;
        } else if (position == 2) {
            sortCriteria = 4;
        } else {
            sortCriteria = 0;
        }
        AppState.setCompletedSortCriteria(sortCriteria);
        refreshItems();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    //endregion
}
