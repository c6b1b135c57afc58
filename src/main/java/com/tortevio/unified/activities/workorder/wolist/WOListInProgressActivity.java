/*
 * Configures the shared work-order list screen for in-progress orders, listed under the type
 * Assigned, with 50-unit rows and grouping by day, week, priority or project. The sort criterion
 * is read from a stored preference on create and kept in AppState across pause and resume. The
 * spinner changes it, mapping positions 0 to 3 to criteria 0, 1, 2 and 4. An add button opens the
 * selected orders or a new one, and auto refresh is switched off on create and on every resume.
 * After an OdometerCalibrationResultDataContainer succeeds, a dialog offers to open the order
 * whose id AppState holds as the last update time.
 */
package com.tortevio.unified.activities.workorder.wolist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.activities.workorder.wodetail.WODetailInProgressActivityNew;
import com.tortevio.unified.activities.workorder.womap.WOMapInProgressActivityGroup;

import app.callbacks.SingleCallback;
import app.journal.adapters.BaseWOExpandableAdapter;
import app.journal.adapters.InProgressWOAdapter;
import app.model2.ItemGroup;
import app.model2.WorkOrder2;
import app.task.DataEvent;
import task.OdometerCalibrationResultDataContainer;

import java.util.ArrayList;
import java.util.List;

public class WOListInProgressActivity extends WorkOrderListActivity implements SingleCallback, AdapterView.OnItemSelectedListener {

    @Override
    protected String getSortKey() {
        // Criteria 0 and 1 both sort by due date, 2 by priority, and 4 or any other value by
        // project.
        String sortKey = "DueDate";
        if (sortCriteria == 0) {
            sortKey = "DueDate";
        } else if (sortCriteria == 1) {
            sortKey = "DueDate";
        } else if (sortCriteria == 2) {
            sortKey = "Priority";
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
        itemHeight = 50;
    }

    @Override
    protected int getDefaultItemHeight() {
        return 50;
    }

    @Override
    protected String getListType() {
        return "Assigned";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wo_list_in_progress_activity;
    }

    @Override
    public List<ItemGroup> getOrders() {

        List<ItemGroup> groups = new ArrayList<ItemGroup>();

        // Values other than 0, 1, 2 and 4, including -1, return an empty list.
        if (sortCriteria == 0) {
            groups = orderProvider.getGroupsByDay(this);
        } else if (sortCriteria == 1) {
            groups = orderProvider.getGroupsByWeek(this);
        } else if (sortCriteria == 2) {
            groups = orderProvider.getGroupsByPriority(this);
        } else if (sortCriteria == 4) {
            groups = orderProvider.getGroupsByProject(this);
        }

        return groups;
    }

    @Override
    public BaseWOExpandableAdapter createAdapter() {
        return new InProgressWOAdapter(this);
    }

    @Override
    protected void initViews() {

        super.initViews();

        ImageButton addButton = (ImageButton) findViewById(R.id.add_button);
        // DST_OUT with an opaque black source clears the background wherever it is drawn, leaving
        // only the icon, which is then tinted dark gray.
        addButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
        addButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one or more orders selected the selected orders open. With none, a new
                // order opens.
                if (selectionManager.getSelected().size() > 0) {
                    openSelectedOrders();
                } else if (selectionManager.getSelected().size() == 0) {
                    openNewWorkOrder(null);
                }
            }
        });

    }

    @Override
    public Class<?> getMapActivityClass() {
        return WOMapInProgressActivityGroup.class;
    }

    @Override
    public Class<?> getDetailActivityClass() {
        return WODetailInProgressActivityNew.class;
    }


    //region UI Events

    void setupSortSpinner() {
        List<String> options = new ArrayList<String>();
        // Spinner positions follow this order, and onItemSelected maps them back to criteria.
        options.add(getString(R.string.group_by_day));
        options.add(getString(R.string.group_by_week));
        options.add(getString(R.string.group_by_priority));
        options.add(getString(R.string.group_by_project));


        Spinner spinner = (Spinner) findViewById(R.id.group_options);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        // Criterion 4, like any value other than -1, 0, 1 and 2, selects the project entry at
        // position 3.
        if (sortCriteria == 0 || sortCriteria == -1) {
            spinner.setSelection(0);
        } else if (sortCriteria == 1) {
            spinner.setSelection(1);
        } else if (sortCriteria == 2) {
            spinner.setSelection(2);
        } else {
            spinner.setSelection(3);
        }
    }

    // Currently a no-op.
    private void reloadList() {
    }

    //endregion

    //region SingleCallback implementation

    @Override
    public void onSelect(WorkOrder2 order) {
        openWorkOrder(order);
    }

    //endregion

    //region BaseActivity overrides

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        // No stored preference gives -1, which setupSortSpinner shows as the day entry.
        String sortCriteriaString = AppState.getStringPreference(this, "wo_in_progress_sort_criteria_key");
        if (sortCriteriaString != null) {
            sortCriteria = Integer.parseInt(sortCriteriaString);
        } else {
            sortCriteria = -1;
        }

        // Copying the criterion into AppState lets the onResume that follows read this value
        // rather than an older one; auto refresh is turned off here and again on every resume.
        AppState.setInProgressSortCriteria(sortCriteria);
        AppState.setAutoRefresh(false);

        setupSortSpinner();

        reloadList();
    }

    @Override
    public void onResume() {
        AppState.setAutoRefresh(false);
        // A criterion kept in AppState replaces the field before the base class resumes; -1 leaves
        // the field unchanged.
        if (AppState.getInProgressSortCriteria() != -1) {
            sortCriteria = AppState.getInProgressSortCriteria();
            reloadList();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause lets the next onResume restore the same grouping.
        AppState.setInProgressSortCriteria(sortCriteria);
    }

    @Override
    public void onTaskSucceeded(DataEvent container) {
        // The base class handles the result first. Then, for this task type only, a last update
        // time other than -1 triggers the new-ticket prompt.
        super.onTaskSucceeded(container);
        if (container instanceof OdometerCalibrationResultDataContainer) {
            if (AppState.getLastUpdateTime() != -1) {
                showNewTicketDialog();
            }
        }
    }

    //endregion

    //region Helper methods

    private void showNewTicketDialog() {

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.new_ticket))
                .setMessage(getString(R.string.view_new_ticket))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored last update time is used as the order id to open. It is then
                        // reset to -1 so the next successful task does not offer the same order
                        // again.
                        WorkOrder2 order = orderProvider.getOrderById(AppState.getLastUpdateTime());
                        openWorkOrder(order);
                        AppState.setLastUpdateTime(-1);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining also resets the value to -1, so the prompt is not repeated for
                        // this order.
                        AppState.setLastUpdateTime(-1);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();

    }

    //endregion

    //region AdapterView.OnItemSelectedListener implementation

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 3 map to criteria 0, 1, 2 and 4, skipping 3, to match getOrders and
        // getSortKey. The choice is stored in AppState at once and the list refreshed.
        if (position == 1) {
            sortCriteria = 1;
        } else if (position == 2) {
            sortCriteria = 2;
        } else if (position == 3) {
            sortCriteria = 4;
        } else {
            sortCriteria = 0;
        }
        AppState.setInProgressSortCriteria(sortCriteria);
        refreshItems();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    //endregion
}
