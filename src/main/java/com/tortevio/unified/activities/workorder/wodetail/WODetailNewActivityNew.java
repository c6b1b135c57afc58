/*
 * Detail screen for a newly offered work order that lets the user accept or decline it and edit
 * time values. onCreate turns the work order's ticket works into six-string rows for an expandable
 * list. Declining sends a SendAttachmentsTask carrying the work order id. Accepting takes two
 * steps: confirmJob asks ConfirmJobTask whether the job is still available, onRequestStarted
 * records the order in pendingWorkOrder and sets acceptPending, and a successful, available answer
 * lets acceptJob send AcceptJobTask. A successful decline or accept sets the first-run flag and
 * finishes.
 */
package com.tortevio.unified.activities.workorder.wodetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.workorder.womap.WOMapNewActivity;
import com.tortevio.unified.AppState;
import com.kankan.wheel.widget.WheelView;

import app.journal.adapters.WorkOrderDetailAdapter;
import app.journal.adapters.WorkOrderNewDetailAdapter;
import app.model2.JournalEntry;
import app.model2.WorkOrder2;
import tasks.AcceptJobTask;
import tasks.ConfirmJobTask;
import app.task.DataEvent;
import app.task.SendAttachmentsTask;
import app.util.DateFormatter;
import app.util.NetworkUtils;

import wheel.NumericWheelAdapter;
import wheel.FormattedWheelAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WODetailNewActivityNew extends WODynamicFieldsDetailActivity {
    
    private WorkOrderNewDetailAdapter adapter;
    private ExpandableListView expandableListView;
    private WorkOrder2 pendingWorkOrder;
    /**
     * Set when a ConfirmJobTask starts and read by acceptJob; it is cleared again when
     * AcceptJobTask starts or ConfirmJobTask fails, so one confirmation leads to at most one
     * accept request.
     */
    private boolean acceptPending = false;
    
    @Override
    protected int getLayoutId() {
        return R.layout.wo_ongoing_details;
    }

    /**
     * Runs the inherited detail-view setup, then hides the loading layout until a request starts.
     */
    protected void initLoadingIndicator() {
        super.setupDetailViews();

        loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLoadingIndicator();
        onWorkOrderLoaded(AppState.getUserSession());

        // The list rows are rebuilt from the work order's ticket works each time the activity is
        // created.
        timeEntries = workOrder.getTicketWorks();
        timeRowsList = new ArrayList<>();

        datePicker = new WODetailActivity.DatePickerFragment();
        dueDatePicker = new WODetailActivity.DatePickerForDueDateFragment();
        dateText = new StringBuilder();
        workingTimeText = new StringBuilder();
        travelingTimeText = new StringBuilder();
        distanceText = new StringBuilder();

        adapter = new WorkOrderNewDetailAdapter(this, timeRowsList);
        adapter.setWorkOrder(editedWorkOrder);
        expandableListView = (ExpandableListView) findViewById(R.id.exp_list_view_wo_ongoing_details);
        expandableListView.setAdapter(adapter);

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(AppState.getAppContext());
        // Each row holds six display strings in a fixed order: drive time, rest time, amount, date
        // in the device date format, name and note.
        for (int i = 0; i < timeEntries.size(); i++) {
            JournalEntry timeEntry = timeEntries.get(i);
            ArrayList<String> row = new ArrayList<String>();

            row.add(timeEntry.formatDriveTime());
            row.add(timeEntry.formatRestTime());
            row.add(timeEntry.formatAmount());
            row.add(timeEntry.formatDate(getApplicationContext(), dateFormat));
            row.add(timeEntry.getName());
            row.add(timeEntry.getNote());

            timeRowsList.add(row);
        }

        // Rows were added after the adapter was built, so it is told to refresh.
        adapter.notifyDataSetChanged();

        disableGroupClick(expandableListView);
        expandAllGroups(expandableListView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the list each time the screen returns to the foreground.
        adapter.notifyDataSetChanged();
    }

    @Override
    public Class<?> getActivityClass() {
        return WODetailNewActivityNew.class;
    }
    
    @Override
    public WorkOrderDetailAdapter getAdapter() {
        return adapter;
    }

    /**
     * Entry point for accepting: it starts the availability check that can lead to acceptJob.
     */
    public void reconfirmJob() {
        confirmJob();
    }

    public void showDeclineWarning() {
        showDialog(1002);
    }

    /**
     * 1002 confirms a decline; 1003 reports that the job is no longer available and, on OK, sets
     * the first-run flag and closes the screen. Other ids go to the parent class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1002) {
            return new AlertDialog.Builder(this)
            .setTitle(R.string.alert_warning_title)
            .setMessage(R.string.decline_warning_message)
            .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    declineJob();
                }
            })
            .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dismissDialog(1002);
                }
            }).create();
        }
        else if (id == 1003) {
            return new AlertDialog.Builder(this)
            .setTitle(R.string.alert_warning_title)
            .setMessage(R.string.job_unavailable_message)
            .setNegativeButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    AppState.setFirstRun(true);
                    finish();
                }
            }).create();
        }
        else {
            return super.onCreateDialog(id);
        }
    }

    /**
     * Declines by sending a SendAttachmentsTask whose id list holds only this work order's id;
     * when offline, only a no-connection toast appears and nothing is sent.
     */
    private void declineJob() {
        if (NetworkUtils.isOnline(this)) {
            SendAttachmentsTask sendAttachmentsTask = new SendAttachmentsTask(this, this);
            List<Long> bookingEventIds = new ArrayList<Long>();
    
            bookingEventIds.add(workOrder.getId());
            sendAttachmentsTask.setPhotoIds(bookingEventIds);
            sendAttachmentsTask.execute();
        }
        else {
            AppState.showNoConnectionToast(this);
        }
    }

    /**
     * Acts only after an availability check, because acceptPending and pendingWorkOrder are set
     * when ConfirmJobTask starts; a call without one does nothing.
     */
    private void acceptJob() {
        if (acceptPending && pendingWorkOrder != null) {
            if (NetworkUtils.isOnline(this)) {
                AcceptJobTask acceptJobTask = new AcceptJobTask(this, this);
            
                acceptJobTask.setWorkOrder(pendingWorkOrder);
                acceptJobTask.execute();
            }
            else {
                AppState.showNoConnectionToast(this);
            }
        }
    }
    
    /**
     * Checks availability for editedWorkOrder's id; the outcome is handled in onRequestSucceeded
     * and onRequestFailed.
     */
    private void confirmJob() {
        if (NetworkUtils.isOnline(this)) {
            ConfirmJobTask confirmJobTask = new ConfirmJobTask(this, this);

            confirmJobTask.setWorkOrderId(editedWorkOrder.getId());
            confirmJobTask.execute();
        }
        else {
            AppState.showNoConnectionToast(this);
        }

    }
    
    @Override
    public void onRequestStarted(DataEvent event) {
        if (event instanceof SendAttachmentsTask) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        else if (event instanceof AcceptJobTask) {
            // Cleared as soon as the accept request starts, so the pending accept is used once.
            acceptPending = false;
            loadingLayout.setVisibility(View.VISIBLE);
        }
        else if (event instanceof ConfirmJobTask) {
            loadingLayout.setVisibility(View.VISIBLE);
            // Holds the order being confirmed; acceptJob sends this reference even if
            // editedWorkOrder is reassigned later.
            acceptPending = true;
            pendingWorkOrder = editedWorkOrder;
        }
        else {
            super.onRequestStarted(event);
        }
    }
    
    @Override
    public void onRequestSucceeded(DataEvent event) {
        if ((event instanceof SendAttachmentsTask) || (event instanceof AcceptJobTask)) {
            loadingLayout.setVisibility(View.INVISIBLE);
            AppState.setFirstRun(true);
            finish();
        }
        else if (event instanceof ConfirmJobTask) {
            loadingLayout.setVisibility(View.INVISIBLE);

            // An available job goes straight on to the accept request; otherwise dialog 1003 ends
            // the flow.
            if (((ConfirmJobTask) event).isAvailable()) {
                acceptJob();
            }
            else {
                showDialog(1003);
            }
        }
        else {
            super.onRequestSucceeded(event);
        }
    }
    
    @Override
    public void onRequestFailed(DataEvent event) {
        if (event instanceof SendAttachmentsTask) {
            Toast.makeText(this, R.string.decline_failed_message, Toast.LENGTH_SHORT).show();
            loadingLayout.setVisibility(View.INVISIBLE);
        }
        else if (event instanceof AcceptJobTask) {
            Toast.makeText(this, R.string.accept_failed_message, Toast.LENGTH_SHORT).show();
            loadingLayout.setVisibility(View.INVISIBLE);
        }
        else if (event instanceof ConfirmJobTask) {
            // A failed availability check clears the pending accept without any message and leaves
            // the screen open.
            acceptPending = false;
            loadingLayout.setVisibility(View.INVISIBLE);
        }
        else {
            super.onRequestFailed(event);
        }
    }
    
    @Override
    public void loadData() {
        // Rather than loading data here, this screen opens WOMapNewActivity.
        Intent intent = new Intent(this, WOMapNewActivity.class);
        startActivity(intent);
    }
    
    /**
     * Shows an hour wheel (0 to 23) and a quarter-hour minute wheel, then writes the choice back
     * according to field: 0 sets the drive time, 1 the rest time, and any other value, not only 3,
     * replaces the hour and minute of the due time.
     */
    @Override
    public void setTimeField(final int field, long timestamp) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.time_picker_layout, (ViewGroup)findViewById(R.id.time_choosing_layout));
        final WheelView hourPicker = (WheelView) layout.findViewById(R.id.hour_picker_view);
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23);
        
        hourPicker.setViewAdapter(hourAdapter);

        final WheelView minutesPicker = (WheelView) layout.findViewById(R.id.minutes_picker_view);
        FormattedWheelAdapter minutesAdapter = new FormattedWheelAdapter(this, 0, 59, "%02d", 15);
        
        minutesPicker.setViewAdapter(minutesAdapter);
        minutesPicker.setCyclic(false);
        
        hourPicker.setCurrentItem(DateFormatter.getHours(timestamp));
        // Minute wheel items are quarter hours: a minute value of 37 gives item 37 / 15 = 2, which
        // the Done handler turns back into 2 * 15 = 30, so the preset rounds down to the quarter.
        minutesPicker.setCurrentItem(DateFormatter.getMinutes(timestamp) / 15);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String timeChoosingMessage = null;

        builder.setView(layout);

        /*
         * Dialog title message depends on whether we are choosing SPENT,  TRAVELING OR DUE time
         */
        if (field == 0) {
            timeChoosingMessage = getString(R.string.choose_spent_time_message);
        } else if (field == 1) {
            timeChoosingMessage = getString(R.string.choose_trip_time_message);
        } else if (field == 3) {
            timeChoosingMessage = getString(R.string.choose_due_time);
        } else {
            timeChoosingMessage = "";
        }
        builder.setTitle(timeChoosingMessage);
        builder.setPositiveButton(R.string.done_title, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
    			int hour = hourPicker.getCurrentItem();
    			// Converts the wheel index back to minutes, the inverse of the division by 15 used
    			// when presetting the wheel.
    			int minute = minutesPicker.getCurrentItem() * 15;

                if (field == 0) {
                    timeEntryDraft.setDriveTime(DateFormatter.fromHoursAndMinutes(hour, minute));
                    // The builder is cleared and refilled as H:MM, e.g. hour 2 with item 0 gives
                    // "2:00", while the visible value comes from the draft's formatted drive time
                    // instead.
                    workingTimeText.setLength(0);
                    workingTimeText
                        .append(hourPicker.getCurrentItem())
                        .append(":")
                        .append((minute < 10) ? ("0" + String.valueOf(minute)) : minute);
                    
                    workingTimeValue.setText(timeEntryDraft.formatDriveTime());
                } else if (field == 1) {
                    timeEntryDraft.setRestTime(DateFormatter.fromHoursAndMinutes(hour, minute));
                    travelingTimeText.setLength(0);
                    travelingTimeText
                        .append(hourPicker.getCurrentItem())
                        .append(":")
                        .append((minute < 10) ? ("0" + String.valueOf(minute)) : minute);
                    travelingTimeValue.setText(timeEntryDraft.formatRestTime());
                }
                else {
                    // Keeps the date and seconds of the current due time and replaces only the
                    // hour and minute, setting them as fields of a UTC calendar.
                    int currentHour = hourPicker.getCurrentItem();
                    Date currentDate = editedWorkOrder.getDueLocalTime();
                    Calendar calendar = Calendar.getInstance();

                    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    calendar.setTime(currentDate);
                    calendar.set(Calendar.HOUR_OF_DAY, currentHour);
                    calendar.set(Calendar.MINUTE, minute);
                    Date time = calendar.getTime();

                    editedWorkOrder.setDueLocalTime(time);
                    refreshAdapter();
                }
            }
        });
        // Cancel has no listener, so the dialog just closes and nothing changes.
        builder.setNegativeButton(R.string.alert_dialog_cancel, null);

        builder.show();
    }    
}
