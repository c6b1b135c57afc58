/*
 * Shows the trips of one date interval grouped by day, lets the user pick a set of them, and
 * returns the picked set's totals to the calling screen. onCreate wires the views and a local
 * broadcast receiver. loadTrips then runs a background data container for the DateNavigator's
 * interval. Its RequestListener callbacks toggle the loading indicator and, on success, pass the
 * TripData through the current filterMode into the sectioned adapter and the day buttons. The
 * selection lives in selectedTrips, changed by broadcasts from list cells and by the reset button,
 * with trips matched by getEndTime. Apply stores the ids in AppState, puts the totals in the
 * result intent and finishes.
 */
package com.tortevio.unified.activities.workorder.wodetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.activities.vallevel.VehicleDetailTripActivity;
import com.tortevio.unified.uicontrols.SegmentedRadioGroup;

import base.BaseActivity;

import app.journal.adapters.CellActionListener;
import app.journal.adapters.TripListAdapter2;
import app.model2.DailyWorkOrders;
import app.model2.WorkOrder;
import app.model2.WorkOrder2;
import app.task.DataEvent;
import task.OemOdometerVerificationDataContainer;
import app.task.RequestListener;
import app.util.DateFormatter;
import app.util.DateNavigator;
import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import data.TripData;

public class WOTripsListActivity extends BaseActivity implements RequestListener, CellActionListener {

    /**
     * Filter passed to TripData.setFilterMode: 1 when the unused button is checked, 2 for the all
     * button; restoreFilterCheck maps the value back to a button.
     */
    protected int filterMode = 1;
    /**
     * Trips the user has picked, kept free of duplicates by onTripSelected; two trips count as the
     * same when getEndTime matches, not by object identity. computeTotals reorders this list in
     * place.
     */
    private List<WorkOrder> selectedTrips = new ArrayList<WorkOrder>();

    /**
     * Receives the selection broadcasts sent under the NotificationIntentFilterKey action; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver selectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String notificationType = intent.getStringExtra("NotificationTypeKey");
            // A change request flips the trip's state: a selected trip is removed and any other is
            // added. The list is then redrawn so the cells show the new state. A null trip, as
            // when nothing is loaded yet, is ignored by every selection method.
            if (notificationType.equals("ChangeTripSelectionNotification")) {
                long tripId = intent.getLongExtra("TripIdKey", -1);
                WorkOrder trip = tripCollection != null ? tripCollection.findTrip(tripId) : null;
                if (onTripLongPressed(trip)) {
                    onTripToggled(trip);
                } else {
                    onTripSelected(trip);
                }
                if (tripAdapter != null) {
                    tripAdapter.notifyDataSetChanged();
                }
            } else if (notificationType.equals("RequestForIsSelectedNotification")) {
                long tripId = intent.getLongExtra("TripIdKey", -1);
                WorkOrder trip = tripCollection != null ? tripCollection.findTrip(tripId) : null;
                boolean isSelected = onTripLongPressed(trip);
                AppState.broadcastTripSelection(getApplicationContext(), tripId, isSelected);
            }
        }
    };

    private ListView tripListView;
    private TripListAdapter2 tripAdapter;
    private TripData tripCollection;
    private Date startDate;
    private LinearLayout loadingIndicatorLayout;
    private LinearLayout dateChooserLayout;
    private TextView dateIntervalTextView;
    private SegmentedRadioGroup filterSegmentedRadioGroup;
    private TextView spentTimeTextView;
    private TextView tripTimeTextView;
    private TextView distanceTextView;

    /**
     * Only the latest load is referenced here; loadTrips cancels an unfinished earlier one and
     * onDestroy cancels whatever is left.
     */
    private OemOdometerVerificationDataContainer loadTask;
    /**
     * Holds the current interval; the arrow buttons step it, and loadTrips and the date label read
     * its dates.
     */
    private DateNavigator dateNavigator;

    /**
     * Loads the trips for the navigator's current start and end dates. Without a network it only
     * shows a toast, so the list keeps the previously loaded trips even though the arrow handlers
     * have already changed the label.
     */
    private void loadTrips() {

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            AppState.showNoConnectionToast(this);
            return;
        }

        // An earlier load still running is cancelled before loadTask is replaced, so no task is
        // left running without a reference that onDestroy could cancel.
        if (loadTask != null) {
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
            }
        }
        loadTask = new OemOdometerVerificationDataContainer(this);
        loadTask.setStartDate(dateNavigator.getStartDate());
        loadTask.setEndDate(dateNavigator.getEndDate());
        loadTask.execute();
    }

    //region UI Event Handling

    private void applyFilter() {
        // Does nothing until a load has succeeded. Otherwise it re-filters the loaded trips and
        // hands the resulting day sections to the adapter. It then rebuilds the day buttons, which
        // read their sections back from the adapter, so that step must come after setSections.
        if (tripCollection == null) {
            return;
        }

        tripCollection.setFilterMode(filterMode);
        List<DailyWorkOrders> dates = tripCollection.getDailyWorkOrders();
        tripAdapter.setSections(dates);
        rebuildDateButtons();
    }

    /**
     * Empties the selection and shows zero totals; the adapter refresh redraws cells that were
     * shown as selected.
     */
    private void clearSelection() {
        selectedTrips.clear();
        updateTotals();
        tripAdapter.notifyDataSetChanged();
    }

    /**
     * The detail screen receives the whole TripData and the tapped trip through AppState, not
     * through intent extras, so both are set before startActivity.
     */
    private void openTripDetail(WorkOrder trip) {
        Intent intent = new Intent(this, VehicleDetailTripActivity.class);
        AppState.setDataStore(tripCollection);
        AppState.setFilterState(trip);
        startActivity(intent);
    }

    /**
     * Returns a mapping including the totals for the selected trips ({@link #selectedTrips}). The following
     * keys are included in the mapping:
     * <p>Key: SpentTimeKey, Value: time spent</p>
     * <p>Key: TripTimeKey, Value: trip time</p>
     * <p>Key: DistanceKey, Value: distance</p>
     * <p>Key: EndDateKey, Value: end date of the first trip after sorting, or 0 if none is selected</p>
     *
     * @return the mapping
     */
    private Map<String, Double> computeTotals() {

        // Sorting with WorkOrder.byNewestFirst puts at index 0 the trip whose end date becomes
        // EndDateKey. Because it reorders selectedTrips itself, getSelectedTripIds called
        // afterwards returns ids in this order.
        Collections.sort(selectedTrips, WorkOrder.byNewestFirst());

        double spentTime = 0;
        double tripTime = 0;
        double distance = 0;

        // TripTimeKey sums getQuantity and SpentTimeKey sums getTotalCount. For example, two trips
        // with distances 3.5 and 2.0 give DistanceKey 5.5; with nothing selected, every total is
        // 0.
        for (WorkOrder trip : selectedTrips) {
            tripTime += trip.getQuantity();
            spentTime += trip.getTotalCount();
            distance += trip.getDistance();
        }

        Map<String, Double> totals = new HashMap<String, Double>();
        totals.put("SpentTimeKey", spentTime);
        totals.put("TripTimeKey", tripTime);
        totals.put("DistanceKey", distance);
        // The end date is stored as epoch milliseconds converted to double so it fits the map's
        // Double values.
        totals.put("EndDateKey", (double) (selectedTrips.size() > 0 ? selectedTrips.get(0).getEndDate().getTime() : 0));

        return totals;
    }

    /**
     * Returns each selected trip's getEndTime, the same value the selection methods use to match
     * trips.
     */
    private List<Long> getSelectedTripIds() {

        List<Long> selectedIds = new ArrayList<Long>();

        for (WorkOrder trip : selectedTrips) {
            selectedIds.add(trip.getEndTime());
        }

        return selectedIds;
    }

    //endregion

    //region User Interface

    private void initViews() {

        ((Button) findViewById(R.id.reset_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
            }
        });

        ((Button) findViewById(R.id.apply_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedTrips();
            }
        });

        // initViews has to run before updateTotals, updateDateInterval and rebuildDateButtons,
        // because those write to the views found here.
        spentTimeTextView = (TextView) findViewById(R.id.spent_time_text_view);
        tripTimeTextView = (TextView) findViewById(R.id.trip_time_text_view);
        distanceTextView = (TextView) findViewById(R.id.distance_text_view);
        loadingIndicatorLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
        // The indicator starts hidden; onRequestStarted shows it when the trip load begins.
        loadingIndicatorLayout.setVisibility(View.INVISIBLE);
        dateChooserLayout = (LinearLayout) findViewById(R.id.date_chooser_layout);
        tripListView = (ListView) findViewById(R.id.trip_list_view);
        tripListView.setDividerHeight(0);
        tripListView.setVerticalScrollBarEnabled(false);

        ImageButton leftButton = (ImageButton) findViewById(R.id.arrow_left_button);
        // DST_OUT with an opaque black source removes the destination wherever the source is
        // drawn, so the button's background is not visible and only the arrow image shows.
        leftButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateNavigator.previous();
                updateDateInterval();
                loadTrips();
            }
        });

        ImageButton rightButton = (ImageButton) findViewById(R.id.arrow_right_button);
        rightButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateNavigator.next();
                updateDateInterval();
                loadTrips();
            }
        });

        dateIntervalTextView = (TextView) findViewById(R.id.date_interval_text_view);

        filterSegmentedRadioGroup = (SegmentedRadioGroup) findViewById(R.id.filter_segmented_radio_group);
        filterSegmentedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking either button sets the mode and re-filters the already loaded trips
                // without a new network load; any other id keeps the previous mode.
                if (checkedId == R.id.unused_button) {
                    filterMode = 1;
                } else if (checkedId == R.id.all_button) {
                    filterMode = 2;
                }
                applyFilter();
            }
        });

    }

    private void updateDateInterval() {
        dateIntervalTextView.setText(dateNavigator.getIntervalText());
    }

    /**
     * A filterMode other than 1 or 2 leaves the group's checked button unchanged.
     */
    private void restoreFilterCheck() {
        if (filterMode == 1) {
            filterSegmentedRadioGroup.check(R.id.unused_button);
        } else if (filterMode == 2) {
            filterSegmentedRadioGroup.check(R.id.all_button);
        }
    }

    /**
     * Every path that changes selectedTrips calls this, so the three labels always reflect the
     * current selection.
     */
    private void updateTotals() {

        Map<String, Double> totals = computeTotals();

        spentTimeTextView.setText(WorkOrder2.formatTime(totals.get("SpentTimeKey").doubleValue()));
        tripTimeTextView.setText(WorkOrder2.formatTime(totals.get("TripTimeKey").doubleValue()));
        distanceTextView.setText(WorkOrder2.formatDistance(totals.get("DistanceKey").doubleValue()));
    }

    private void rebuildDateButtons() {

        // Old buttons are removed first, so each rebuild leaves exactly one button per day
        // section, each taking an equal share of the row through its weight of 1.
        dateChooserLayout.removeAllViews();

        for (int i = 0; i < tripAdapter.getSections().size(); ++i) {
            DailyWorkOrders tripSection = tripAdapter.getSections().get(i);
            TextView button = new TextView(this);
            button.setText(DateFormatter.format(tripSection.getDate(), "d"));
            button.setTextColor(Color.GRAY);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(12);
            button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            // The offset is read now and captured, so a tap scrolls to where that section started
            // when the buttons were built; applyFilter rebuilds them whenever the sections change.
            final int sectionOffset = tripAdapter.getSectionOffset(i);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    tripListView.setSelection(sectionOffset);
                }
            });
            dateChooserLayout.addView(button);
        }
    }

    private void returnSelectedTrips() {

        // computeTotals runs before getSelectedTripIds because it sorts selectedTrips, which fixes
        // the order of the stored ids.
        Map<String, Double> totals = computeTotals();

        AppState.setSelectedTripIds(getSelectedTripIds());

        Intent intent = new Intent();
        intent.putExtra("SpentTimeKey", totals.get("SpentTimeKey"));
        intent.putExtra("TripTimeKey", totals.get("TripTimeKey"));
        intent.putExtra("DistanceKey", totals.get("DistanceKey"));
        intent.putExtra("EndDateKey", totals.get("EndDateKey"));

        // The result code is RESULT_FIRST_USER; the ids travel through AppState while the four
        // totals travel as Double extras.
        setResult(Activity.RESULT_FIRST_USER, intent);

        finish();
    }

    //endregion

    //region RequestListener implementation

    @Override
    public void onRequestEnded(DataEvent container) {

        // Hides the indicator when the trip load ends, whatever its outcome; other containers are
        // ignored.
        if (container instanceof OemOdometerVerificationDataContainer) {
            loadingIndicatorLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestSucceeded(DataEvent container) {

        // The field is replaced even with null. In that case, or when there are no trips,
        // applyFilter is not reached and the list keeps its old sections; only the indicator is
        // hidden.
        tripCollection = ((OemOdometerVerificationDataContainer) container).getTripData();

        if (tripCollection != null && tripCollection.getTrips() != null) {
            // The adapter and its click listener are attached only on the first successful load;
            // later loads reuse them and only replace the adapter's sections.
            if (tripListView.getAdapter() == null) {
                tripListView.setAdapter(tripAdapter);
                tripListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Rows for which getItem returns null are ignored; any other row opens the
                        // detail screen.
                        WorkOrder trip = tripAdapter.getItem(position);
                        if (trip != null) {
                            openTripDetail(trip);
                        }
                    }
                });
            }


            tripCollection.refresh();
            applyFilter();
        }

        loadingIndicatorLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestStarted(DataEvent container) {

        if (container instanceof OemOdometerVerificationDataContainer) {
            loadingIndicatorLayout.setVisibility(View.VISIBLE);
        }
    }

    //endregion

    //region CellActionListener implementation

    @Override
    public void onTripSelected(WorkOrder trip) {
        // Adds the trip only if no selected trip shares its getEndTime, so repeated requests never
        // add duplicates or change the totals.
        if (trip == null) {
            return;
        }
        if (!onTripLongPressed(trip)) {
            selectedTrips.add(trip);
            updateTotals();
        }
    }

    @Override
    public boolean onTripLongPressed(WorkOrder trip) {
        // Reports whether the trip is in the selection by comparing getEndTime with each selected
        // trip; null gives false.
        if (trip == null) {
            return false;
        }
        boolean found = false;

        for (WorkOrder t : selectedTrips) {
            if (t.getEndTime() == trip.getEndTime()) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void onTripToggled(WorkOrder trip) {

        // Removes the first selected trip with the same getEndTime, which may be a different
        // object than the argument; nothing changes if none matches.
        if (trip == null) {
            return;
        }

        boolean found = false;
        WorkOrder deselectedTrip = null;

        for (WorkOrder t : selectedTrips) {
            if (t.getEndTime() == trip.getEndTime()) {
                found = true;
                deselectedTrip = t;
                break;
            }
        }

        if (found && deselectedTrip != null) {
            selectedTrips.remove(deselectedTrip);
            updateTotals();
        }
    }

    //endregion

    //region BaseActivity overrides

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(R.layout.trip_list_activity);

        // Views come first. restoreFilterCheck below may fire the radio group's listener, whose
        // applyFilter returns at once because no trips are loaded and the adapter is not created
        // yet.
        initViews();

        LocalBroadcastManager.getInstance(this).registerReceiver(selectionReceiver, new IntentFilter("NotificationIntentFilterKey"));

        restoreFilterCheck();

        tripAdapter = new TripListAdapter2(this);

        // startDate is still null on a fresh create, so the navigator starts from the current date
        // and time.
        if (startDate == null) {
            startDate = new Date();
        }

        dateNavigator = new DateNavigator(startDate);

        updateDateInterval();
        // This shows the totals of the empty selection before any trips load.
        updateTotals();

        loadTrips();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops further selection broadcasts from reaching this activity, and the
        // running load is asked to stop.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selectionReceiver);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

}
