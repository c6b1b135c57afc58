package com.tortevio.unified.activities.workorder.wolist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.tortevio.unified.AppState;
import com.tortevio.vallevel.R;

import java.util.ArrayList;
import java.util.List;

import app.journal.adapters.BaseWOExpandableAdapter;
import app.model2.ItemGroup;
import app.model2.WorkOrder2;
import app.task.DataEvent;
import app.task.RequestListener;
import app.util.NetworkUtils;
import base.BaseActivity;
import task.OdometerCalibrationResultDataContainer;
import upload.SignatureUploader;

/**
 * The base of the work-order list tabs (inbox, my work, completed): downloads the tickets of its
 * list type (Tickets.asmx/GetTicketsForProject, sorted by getSortKey) into the work-order store
 * (orderProvider), shows them grouped (getOrders) in an expandable list, and opens a tapped order
 * in the tab's detail screen or all of them on the tab's map. Requests report to the onTask*
 * methods.
 */
public abstract class WorkOrderListActivity extends BaseActivity implements RequestListener {

    /** The grouping chosen (day, week, priority, project); -1 until one is stored or chosen. */
    protected int sortCriteria = -1;
    protected int itemHeight;
    protected SignatureUploader orderProvider;
    protected final OrderSelection selectionManager = new OrderSelection();
    protected LinearLayout loadingLayout;
    protected ExpandableListView listView;
    protected BaseWOExpandableAdapter adapter;

    private OdometerCalibrationResultDataContainer loadTask;

    protected abstract int getLayoutId();

    /** The ticket status the list shows, as the server names it. */
    protected abstract String getListType();

    protected abstract String getSortKey();

    protected abstract void normalizeSortCriteria();

    protected abstract void initItemHeight();

    protected abstract int getDefaultItemHeight();

    public abstract List<ItemGroup> getOrders();

    public abstract BaseWOExpandableAdapter createAdapter();

    public abstract Class<?> getMapActivityClass();

    public abstract Class<?> getDetailActivityClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        orderProvider = new SignatureUploader(this);
        AppState.setVehicleRepository(orderProvider);
        initItemHeight();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        normalizeSortCriteria();
        // The first showing, and any change made elsewhere (AppState's first-run flag), downloads again.
        if (AppState.isFirstRun() || orderProvider.getCount() == 0) {
            AppState.setFirstRun(false);
            updateItems();
        } else {
            refreshItems();
        }
    }

    protected void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
        loadingLayout.setVisibility(View.INVISIBLE);
        listView = (ExpandableListView) findViewById(R.id.work_order_list_view);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.refresh_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateItems();
            }
        });
        findViewById(R.id.map_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectedOrders();
            }
        });
    }

    /** Downloads the list's tickets again. */
    protected void updateItems() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            AppState.showNoConnectionToast(this);
            return;
        }
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new OdometerCalibrationResultDataContainer(this, this, getListType(), getSortKey());
        loadTask.execute();
    }

    /** Shows the downloaded tickets grouped as chosen, all groups open. */
    protected void refreshItems() {
        adapter.setGroups(getOrders());
        adapter.notifyDataSetChanged();
        for (int i = 0; i < adapter.getGroupCount(); i++)
            listView.expandGroup(i);
    }

    /** Opens the order in the tab's detail screen (the screens read it from AppState). */
    protected void openWorkOrder(WorkOrder2 order) {
        if (order == null)
            return;
        AppState.setUserSession(order);
        startActivity(new Intent(this, getDetailActivityClass()));
    }

    /** Shows the list's orders on the tab's map. */
    protected void openSelectedOrders() {
        startActivity(new Intent(this, getMapActivityClass()));
    }

    /** Opens a work order in the detail screen: the given one, or a new one when it is null. */
    protected void openNewWorkOrder(WorkOrder2 order) {
        openWorkOrder(order != null ? order : new WorkOrder2());
    }

    // ---- requests ----

    @Override
    public void onRequestStarted(DataEvent event) {
        onTaskStarted(event);
    }

    @Override
    public void onRequestSucceeded(DataEvent event) {
        onTaskSucceeded(event);
    }

    @Override
    public void onRequestEnded(DataEvent event) {
        onTaskFailed(event);
    }

    public void onTaskStarted(DataEvent event) {
        if (event instanceof OdometerCalibrationResultDataContainer)
            loadingLayout.setVisibility(View.VISIBLE);
    }

    public void onTaskSucceeded(DataEvent event) {
        if (event instanceof OdometerCalibrationResultDataContainer) {
            loadingLayout.setVisibility(View.INVISIBLE);
            orderProvider.update(((OdometerCalibrationResultDataContainer) event).getResult(), this);
            refreshItems();
        }
    }

    public void onTaskFailed(DataEvent event) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (event instanceof OdometerCalibrationResultDataContainer)
            AppState.showNoConnectionToast(this);
    }

    /** The orders picked in the list. */
    public static class OrderSelection {
        private final List<WorkOrder2> selected = new ArrayList<>();

        public List<WorkOrder2> getSelected() {
            return selected;
        }

        public void setSelected(WorkOrder2 order, boolean isSelected) {
            selected.remove(order);
            if (isSelected)
                selected.add(order);
        }
    }
}
