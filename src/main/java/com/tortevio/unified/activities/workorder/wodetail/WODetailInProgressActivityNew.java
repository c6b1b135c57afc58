/*
 * Shows a work order that is in progress, with its logged time entries in an expandable list, and
 * runs a standstill report as a chain of dialogs and network tasks. The chain starts at
 * fetchFaultCodes. Each task's success branch in onRequestSucceeded fills a list and opens the
 * next dialog, in the order fault code, function group, standstill time, then
 * ReportStandstillTask, after which work orders are fetched again. An empty list skips its dialog.
 * Both spinners share one selection listener, and the pickingFaultCode flag tells it which field
 * to write.
 */
package com.tortevio.unified.activities.workorder.wodetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.workorder.womap.WOMapInProgressActivity;
import com.tortevio.unified.AppState;
import com.kankan.wheel.widget.WheelView;

import app.task.DataEvent;
import app.task.LoadSummaryTask;
import app.task.LoadTicketDetailTask;
import app.task.ReportStandstillTask;
import app.task.ReorderTicketsTask;
import app.task.SubmitTicketWorkTask;
import app.task.TimeLogTask;

import app.model2.JournalEntry;
import app.model2.WorkOrder2;

import app.journal.adapters.WorkOrderBasicAdapter;
import app.journal.adapters.WorkOrderDetailAdapter;

import app.util.DateFormatter;
import app.util.NetworkUtils;

import wheel.NumberRangeAdapter;
import wheel.FormattedWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Listens for spinner selections itself, so onItemSelected serves both the fault code and the
 * function group dialogs.
 */
public class WODetailInProgressActivityNew extends WODynamicFieldsDetailActivity
		implements AdapterView.OnItemSelectedListener {
	/**
	 * Each dialog view is inflated once in initViews and reused every time its dialog is shown.
	 */
	private View faultCodeDialogView;
	/**
	 * Written by onItemSelected while pickingFaultCode is true, then read by the save button and
	 * sent by reportStandstill.
	 */
	String selectedFaultCode;
	private View functionGroupDialogView;
	String selectedFunctionGroup;
	private View timeDialogView;
	/**
	 * Duration from the standstill time dialog, in fractional hours, passed to
	 * ReportStandstillTask.
	 */
	double standstillHours;
	/**
	 * Sits inside timeDialogView; setTimeField with index 2 writes its text, and the time dialog's
	 * save button parses it.
	 */
	TextView timeSpentView;

	/**
	 * Replaced on each LoadSummaryTask success and holds only the non-empty strings of the "d"
	 * array; spinner positions index into it.
	 */
	ArrayList<String> faultCodes;
	ArrayList<String> functionGroups;

	/**
	 * True while the fault code spinner is active and false while the function group spinner is,
	 * so onItemSelected writes to the matching field.
	 */
	boolean pickingFaultCode;
	private WorkOrderBasicAdapter detailsAdapter;
	private ExpandableListView detailsListView;

	private void showNoFaultCodeWarning() {
		Toast.makeText(this, R.string.no_fault_code_selected_warning,
				Toast.LENGTH_LONG).show();
	}

	private void showNoFunctionGroupWarning() {
		Toast.makeText(this, R.string.no_function_group_selected_warning,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * First step of the chain; on save it moves on to fetching function groups unless the
	 * placeholder option is still selected.
	 */
	void showFaultCodeDialog() {
		// With no fault codes the dialog is skipped and the chain goes straight to the function
		// group step.
		if (this.faultCodes.size() == 0) {
			fetchFunctionGroups();
			return;
		}
		// Set before the listener is attached, so any selection from this spinner lands in
		// selectedFaultCode.
		this.pickingFaultCode = true;
		Spinner faultCodesSpinner = (Spinner) this.faultCodeDialogView
				.findViewById(R.id.standstill_fault_code);

		ArrayAdapter<String> aa = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, this.faultCodes);

		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		faultCodesSpinner.setAdapter(aa);
		faultCodesSpinner.setOnItemSelectedListener(this);

		this.dialogBuilder = new AlertDialog.Builder(this);
		// The reused view may still be attached to the previous dialog's window, and a view can
		// have only one parent, so it is detached before setView.
		if (this.faultCodeDialogView.getParent() != null) {
			((ViewManager) this.faultCodeDialogView.getParent())
					.removeView(this.faultCodeDialogView);
		}
		this.dialogBuilder
				.setView(this.faultCodeDialogView)
				.setPositiveButton(R.string.save_title,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int i) {
								// Picking the not-specified option shows a warning and reopens
								// this dialog, so the chain goes on only with a real fault code.
								if (0 == WODetailInProgressActivityNew.this.selectedFaultCode
										.compareToIgnoreCase(WODetailInProgressActivityNew.this
												.getString(R.string.not_specified_option_value))) {
									WODetailInProgressActivityNew.this
											.showNoFaultCodeWarning();
									WODetailInProgressActivityNew.this
											.showFaultCodeDialog();
								} else {
									WODetailInProgressActivityNew.this
											.fetchFunctionGroups();
								}
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							// Cancel does nothing, so the chain simply stops here.
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		this.dialogBuilder.show();
	}

	/**
	 * Shows the failure message that matches the task type and passes any other type to the
	 * superclass.
	 */
	@Override
	public void onRequestEnded(DataEvent event) {
		if ((event instanceof TimeLogTask)) {
			Toast.makeText(this,
					R.string.create_ticket_work_failed_message,
					Toast.LENGTH_SHORT).show();
		} else if ((event instanceof SubmitTicketWorkTask)) {
			Toast.makeText(this,
					R.string.update_ticket_work_failed_message,
					Toast.LENGTH_SHORT).show();
		} else if ((event instanceof ReorderTicketsTask)) {
			Toast.makeText(this, R.string.update_ticket_failed_message,
					Toast.LENGTH_SHORT).show();
		} else if ((event instanceof LoadSummaryTask)) {
			Toast.makeText(this,
					R.string.get_standstill_codes_failed_message,
					Toast.LENGTH_SHORT).show();
		} else if ((event instanceof LoadTicketDetailTask)) {
			Toast.makeText(this,
					R.string.get_standstill_groups_failed_message,
					Toast.LENGTH_SHORT).show();
		} else if ((event instanceof ReportStandstillTask)) {
			Toast.makeText(this,
					R.string.report_standstill_failed_message,
					Toast.LENGTH_SHORT).show();
		} else {
			super.onRequestEnded(event);
		}
		// Runs after every branch, including the superclass branch, so the loading overlay never
		// stays up after a request ends.
		this.loadingLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Second step; on save it opens the standstill time dialog unless the placeholder group is
	 * still selected.
	 */
	void showFunctionGroupDialog() {
		if (this.functionGroups.size() == 0) {
			showStandstillTimeDialog();
			return;
		}
		// Cleared before the listener is attached, so selections now go to selectedFunctionGroup.
		this.pickingFaultCode = false;
		Spinner functionGroupSpinner = (Spinner) this.functionGroupDialogView
				.findViewById(R.id.standstill_function_group);

		ArrayAdapter<String> aa = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, this.functionGroups);

		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		functionGroupSpinner.setAdapter(aa);
		functionGroupSpinner.setOnItemSelectedListener(this);

		this.dialogBuilder = new AlertDialog.Builder(this);
		if (this.functionGroupDialogView.getParent() != null) {
			((ViewManager) this.functionGroupDialogView
					.getParent()).removeView(this.functionGroupDialogView);
		}
		this.dialogBuilder
				.setView(this.functionGroupDialogView)
				.setPositiveButton(R.string.save_title,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int i) {
								// Same placeholder check as the fault code dialog: a warning, then
								// this dialog is shown again.
								if (0 == WODetailInProgressActivityNew.this.selectedFunctionGroup
										.compareToIgnoreCase(WODetailInProgressActivityNew.this.
												getString(R.string.not_specified_option_value))) {
									WODetailInProgressActivityNew.this
											.showNoFunctionGroupWarning();
									WODetailInProgressActivityNew.this
											.showFunctionGroupDialog();
								} else {
									WODetailInProgressActivityNew.this
											.showStandstillTimeDialog();
								}
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
							}
						});

		this.dialogBuilder.show();
	}

	/**
	 * Final dialog; its save button converts the picked duration and sends the report.
	 */
	void showStandstillTimeDialog() {
		// When both lists came back empty nothing is reported, and work orders are just fetched
		// again.
		if ((this.faultCodes.isEmpty()) && (this.functionGroups.isEmpty())) {
			fetchWorkOrders();
			return;
		}
		this.dialogBuilder = new AlertDialog.Builder(this);
		if (this.timeDialogView.getParent() != null) {
			((ViewManager) this.timeDialogView.getParent())
					.removeView(this.timeDialogView);
		}
		this.dialogBuilder
				.setView(this.timeDialogView)
				.setPositiveButton(R.string.save_title,
						new DialogInterface.OnClickListener() {
							// Example: if parseDurationSeconds returns 5400 for the field text,
							// standstillHours becomes 5400 / 3600.0 = 1.5.
							@Override
							public void onClick(DialogInterface di, int i) {
								// seconds to hours
								WODetailInProgressActivityNew.this.standstillHours = (WODetailInProgressActivityNew.this
										.parseDurationSeconds(
												WODetailInProgressActivityNew.this.timeSpentView
														.getText().toString())
										/ 3600.0D);
								WODetailInProgressActivityNew.this
										.reportStandstill();
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
							}
						});

		this.dialogBuilder.show();
	}

	/**
	 * Hides the loading overlay first, then routes each task's result by its type; the two list
	 * loads continue the standstill chain.
	 */
	@Override
	public void onRequestSucceeded(DataEvent event) {
		this.loadingLayout.setVisibility(View.INVISIBLE);
		if ((event instanceof TimeLogTask)) {
			// Stores the ticket work id from the result on timeEntryDraft.
			long id = ((TimeLogTask) event).getResult().getTicketWorkId();
			this.timeEntryDraft.setId(id);
			AppState.setFirstRun(true);
		} else if ((event instanceof SubmitTicketWorkTask)) {
			AppState.setFirstRun(true);
		} else if ((event instanceof ReorderTicketsTask)) {
			AppState.setFirstRun(true);
			// After a successful reorder the activity closes.
			finish();
		} else if ((event instanceof LoadSummaryTask)) {
			// A fresh list each time keeps codes from an earlier load from carrying over; a
			// JSONException leaves whatever was added so far, and the dialog step still runs.
			this.faultCodes = new ArrayList();
			try {
				JSONArray ticketsData = ((LoadSummaryTask) event).getSummary()
						.getJSONArray("d");
				for (int i = 0; i < ticketsData.length(); i++) {
					// Empty strings are skipped so they never show up as spinner options.
					if (!ticketsData.getString(i).isEmpty()) {
						this.faultCodes.add(ticketsData.getString(i));
					}
				}
			} catch (JSONException e) {
			}
			showFaultCodeDialog();
		} else if ((event instanceof LoadTicketDetailTask)) {
			this.functionGroups = new ArrayList();
			try {
				JSONArray ticketsData = ((LoadTicketDetailTask) event)
						.getDetail().getJSONArray("d");
				for (int i = 0; i < ticketsData.length(); i++) {
					if (!ticketsData.getString(i).isEmpty()) {
						this.functionGroups.add(ticketsData.getString(i));
					}
				}
			} catch (JSONException e) {
			}
			showFunctionGroupDialog();
		} else if ((event instanceof ReportStandstillTask)) {
			// A successful report ends the chain by reloading the work orders.
			fetchWorkOrders();
		} else {
			super.onRequestSucceeded(event);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Moves on to the in-progress map screen once details are loaded.
	 */
	@Override
	public void onDetailsLoaded() {
		Intent intent = new Intent(this, WOMapInProgressActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens an hour and minute wheel dialog, and fieldIndex decides which value the chosen time is
	 * written to.
	 */
	@Override
	public void setTimeField(final int fieldIndex, long initialValue) {
		LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
		View layout = inflater.inflate(
				R.layout.time_picker_layout,
				(ViewGroup) findViewById(R.id.time_choosing_layout));

		final WheelView hourWheel = (WheelView) layout
				.findViewById(R.id.hour_picker_view);
		// Hours run from 0 to 23; the minute wheel offers 0 to 59 in steps of 15, so one item is
		// one quarter hour.
		NumberRangeAdapter adapter = new NumberRangeAdapter(this, 0, 23);
		hourWheel.setViewAdapter(adapter);

		final WheelView minuteWheel = (WheelView) layout
				.findViewById(R.id.minutes_picker_view);
		FormattedWheelAdapter minutesAdapter = new FormattedWheelAdapter(
				this, 0, 59, "%02d", 15);
		minuteWheel.setViewAdapter(minutesAdapter);
		minuteWheel.setCyclic(false);

		hourWheel.setCurrentItem(DateFormatter.getHours(initialValue));
		// Minutes are rounded down to a quarter: 37 minutes gives item 37 / 15 = 2, which shows
		// 30.
		minuteWheel.setCurrentItem(DateFormatter.getMinutes(initialValue) / 15);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setView(layout);
		String title = "";
		// Indices 0 to 3 get titles; any other index leaves the title empty but still goes to the
		// due-time branch on save.
		if (fieldIndex == 0) {
			title = getString(R.string.choose_spent_time_message);
		} else if (fieldIndex == 1) {
			title = getString(R.string.choose_trip_time_message);
		} else if (fieldIndex == 2) {
			title = getString(R.string.standstill_time_title);
		} else if (fieldIndex == 3) {
			title = getString(R.string.choose_due_time);
		}
		alertBuilder.setTitle(title);
		alertBuilder.setPositiveButton(R.string.done_title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Turns the wheel item back into minutes, e.g. item 3 gives 45.
						int minutes = minuteWheel.getCurrentItem() * 15;
						// Index 0 sets the draft's drive time and the working time text shown for
						// it.
						if (fieldIndex == 0) {
							timeEntryDraft
									.setDriveTime(DateFormatter.fromHoursAndMinutes(
											hourWheel.getCurrentItem(), minutes));

							WODetailInProgressActivityNew.this.workingTimeText
									.setLength(0);
							WODetailInProgressActivityNew.this.workingTimeText
									.append(hourWheel.getCurrentItem());
							WODetailInProgressActivityNew.this.workingTimeText
									.append(":");
							// Only 0 is below 10 among 0, 15, 30 and 45, so only a whole hour gets
							// the "00" padding, e.g. hour 2 with item 0 gives "2:00".
							WODetailInProgressActivityNew.this.workingTimeText
									.append(minutes < 10 ? "0" + String.valueOf(minutes)
											: Integer.valueOf(minutes));
							WODetailInProgressActivityNew.this.workingTimeValue
									.setText(WODetailInProgressActivityNew.this.timeEntryDraft
											.formatDriveTime());
						} else if (fieldIndex == 1) {
							// Index 1 does the same for the draft's rest time and the traveling
							// time text.
							WODetailInProgressActivityNew.this.timeEntryDraft
									.setRestTime(DateFormatter.fromHoursAndMinutes(
											hourWheel.getCurrentItem(), minutes));

							WODetailInProgressActivityNew.this.travelingTimeText
									.setLength(0);
							WODetailInProgressActivityNew.this.travelingTimeText
									.append(hourWheel.getCurrentItem());
							WODetailInProgressActivityNew.this.travelingTimeText
									.append(":");
							WODetailInProgressActivityNew.this.travelingTimeText
									.append(minutes < 10 ? "0" + String.valueOf(minutes)
											: Integer.valueOf(minutes));
							WODetailInProgressActivityNew.this.travelingTimeValue
									.setText(WODetailInProgressActivityNew.this.timeEntryDraft
											.formatRestTime());
						} else if (fieldIndex == 2) {
							// Index 2 builds the standstill duration as "h:mm" in distanceText and
							// copies it into timeSpentView, where the time dialog later parses it.
							WODetailInProgressActivityNew.this.distanceText
									.setLength(0);
							WODetailInProgressActivityNew.this.distanceText
									.append(hourWheel.getCurrentItem());
							WODetailInProgressActivityNew.this.distanceText
									.append(":");
							WODetailInProgressActivityNew.this.distanceText
									.append(minutes < 10 ? "0" + String.valueOf(minutes)
											: Integer.valueOf(minutes));

							WODetailInProgressActivityNew.this.timeSpentView
									.setText(WODetailInProgressActivityNew.this.distanceText
											.toString());

						} else {
							// Index 3, and any other index, keeps the due date and replaces only
							// its hour and minute in UTC: a due time of 14:20 with hour 9 and item
							// 2 becomes 09:30 on the same day.
							int hours = hourWheel.getCurrentItem();
							Date originalDate = editedWorkOrder.getDueLocalTime();
							Calendar cal = Calendar.getInstance();
							cal.setTimeZone(TimeZone
									.getTimeZone("UTC"));
							cal.setTime(originalDate);
							cal.set(Calendar.HOUR_OF_DAY, hours);
							cal.set(Calendar.MINUTE, minutes);
							Date modDate = cal.getTime();
							editedWorkOrder.setDueLocalTime(modDate);
							// Redraws the list so the new due time shows up.
							refreshAdapter();
						}
					}
				});
		alertBuilder.setNegativeButton(R.string.alert_dialog_cancel,
				null);
		alertBuilder.show();
	}

	@Override
	public void onRequestStarted(DataEvent event) {
		// Shows the loading overlay before the superclass handles the start.
		WODetailInProgressActivityNew.this.loadingLayout.setVisibility(View.VISIBLE);
		super.onRequestStarted(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds the views, loads the session's work order, then fills the time entry list from its
	 * ticket works.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first so the dialog views and the views bound by the superclass exist before the
		// list is built.
		initViews();
		onWorkOrderLoaded(AppState.getUserSession());

		timeEntries = workOrder.getTicketWorks();
		this.timeRowsList = new ArrayList<ArrayList<String>>();
		this.datePicker = new DatePickerFragment();
		this.dueDatePicker = new DatePickerForDueDateFragment();
		this.dateText = new StringBuilder();
		this.workingTimeText = new StringBuilder();
		this.travelingTimeText = new StringBuilder();
		this.distanceText = new StringBuilder();
		// The adapter shares timeRowsList, so rows added below show up after notifyDataSetChanged.
		this.detailsAdapter = new WorkOrderBasicAdapter(this, this.timeRowsList);
		this.detailsAdapter.setWorkOrder(this.editedWorkOrder);
		this.detailsListView = ((ExpandableListView) findViewById(R.id.exp_list_view_wo_ongoing_details));

		this.detailsListView.setAdapter(this.detailsAdapter);
		this.detailsListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView arg0,
							View arg1, int groupPosition, int childPosition,
							long arg4) {
						// Only group 0 reacts: child 0 adds a new entry and child n edits row n -
						// 1.
						if (groupPosition == 0) {
							if (childPosition == 0) {

								addTimeEntry();
							} else {
								// Example: childPosition 3 selects row 2, because child 0 is the
								// add row.
								selectedIndex = (childPosition - 1);
								String s1 = timeRowsList
										.get(selectedIndex).get(0);
								String s2 = timeRowsList
										.get(selectedIndex).get(1);
								String s3 = timeRowsList
										.get(selectedIndex).get(2);
								String s4 = timeRowsList
										.get(selectedIndex).get(3);
								String s6 = timeRowsList
										.get(selectedIndex).get(4);
								String s7 = timeRowsList
										.get(selectedIndex).get(5);
								editTimeEntry(s1, s2, s3, s4, s6, s7);

							}
						}
						// Returning true marks every child click as handled, including those
						// outside group 0.
						return true;
					}
				});
		this.detailsListView.expandGroup(0);
		this.detailsListView.expandGroup(2);
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(getApplicationContext());
		for (int j = 0; j < this.timeEntries.size(); j++) {
			JournalEntry timeEntry = this.timeEntries
					.get(j);
			// Each row holds six strings in the order drive time, rest time, amount, date, name,
			// note, and the click handler reads them back by those positions.
			ArrayList<String> row = new ArrayList<String>();

			row.add(timeEntry.formatDriveTime());
			row.add(timeEntry.formatRestTime());
			row.add(timeEntry.formatAmount());
			row.add(timeEntry.formatDate(getApplicationContext(), dateFormat));
			row.add(timeEntry.getName());
			row.add(timeEntry.getNote());

			this.timeRowsList.add(row);
		}
		// Refreshes the list once, after all rows are added.
		this.detailsAdapter.notifyDataSetChanged();
		onTimeEntriesLoaded();
		disableGroupClick(this.detailsListView);
		expandAllGroups(this.detailsListView);
	}

	/**
	 * Shared by both spinners; the position indexes into whichever list pickingFaultCode points
	 * to.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		if (this.pickingFaultCode) {
			this.selectedFaultCode = this.faultCodes.get(position);
		} else {
			this.selectedFunctionGroup = this.functionGroups
					.get(position);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the list on return, so changes made while the activity was paused are shown.
		this.detailsAdapter.notifyDataSetChanged();
	}

	@Override
	public Class<?> getActivityClass() {
		return WODetailInProgressActivityNew.class;
	}

	/**
	 * Besides binding the superclass views, it inflates the three standstill dialog views that are
	 * reused for every report.
	 */
	protected void initViews() {
		super.bindViews();
		this.faultCodeDialogView = getLayoutInflater().inflate(
				R.layout.standstill_set_fault_code_dialog, null);
		this.functionGroupDialogView = getLayoutInflater().inflate(
				R.layout.standstill_set_function_group_dialog, null);
		this.timeDialogView = getLayoutInflater().inflate(
				R.layout.standstill_set_time_dialog, null);
		this.timeSpentView = ((TextView) this.timeDialogView
				.findViewById(R.id.time_spent));
		// Tapping the duration field opens the wheel picker for index 2, starting at 0:00.
		this.timeSpentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WODetailInProgressActivityNew.this.timeFieldIndex = 2;
				WODetailInProgressActivityNew.this.setTimeField(
						2,
						0L);
			}
		});
	}

	// Hook for subclasses; does nothing here.
	protected void onTimeEntriesLoaded() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wo_ongoing_details;
	}

	/**
	 * Entry point of the standstill chain; without a connection only a toast is shown and the
	 * chain does not start.
	 */
	public void fetchFaultCodes() {
		if (NetworkUtils.isConnected(this))
			new LoadSummaryTask(this, this).execute(new Void[0]);
		else
			AppState.showNoConnectionToast(this);
	}

	/**
	 * Its success branch opens the function group dialog, or skips it when the list is empty.
	 */
	void fetchFunctionGroups() {
		if (NetworkUtils.isConnected(this))
			new LoadTicketDetailTask(this, this).execute(new Void[0]);
		else
			AppState.showNoConnectionToast(this);
	}

	@Override
	public WorkOrderDetailAdapter getAdapter() {
		return this.detailsAdapter;
	}

	/**
	 * Sends the session ticket id with the chosen fault code, function group and hours; success
	 * reloads the work orders.
	 */
	void reportStandstill() {
		WorkOrder2 userSession = AppState.getUserSession();
		if (NetworkUtils.isConnected(this)) {
			ReportStandstillTask task = new ReportStandstillTask(this,
					this);
			task.setTicketId(userSession.getId());
			task.setFaultCode(this.selectedFaultCode);
			task.setFunctionGroup(this.selectedFunctionGroup);
			task.setHours(this.standstillHours);
			task.execute(new Void[0]);
		} else {
			AppState.showNoConnectionToast(this);
		}
	}
}
