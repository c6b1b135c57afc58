/*
 * Work order detail screen that lists the order's journal entries in an expandable list, edits
 * times and dates through wheel and date dialogs, and sends attest or reorder requests. onCreate
 * binds the loading indicator and loads the order, then fills timeRowsList before notifying the
 * adapter. Requests report back through onRequestStarted, onRequestSucceeded and onRequestEnded,
 * which show and hide the loading layout. A successful attest or reorder closes the screen, while
 * a failed attest shows a toast. Most state it edits, such as timeEntryDraft, editedWorkOrder and
 * loadingLayout, is inherited.
 */
package com.tortevio.unified.activities.workorder.wodetail;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.journal.adapters.CompletedWorkOrderAdapter;
import app.journal.adapters.WorkOrderDetailAdapter;
import app.model2.JournalEntry;
import app.task.AttestWorkOrderTask;
import app.task.DataEvent;
import app.task.ReorderTicketsTask;
import app.util.DateFormatter;
import app.util.NetworkUtils;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.activities.workorder.womap.WOMapInProgressActivity;
import com.kankan.wheel.widget.WheelView;

import wheel.NumericWheelAdapter;
import wheel.FormattedWheelAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WODetailCompletedActivityNew extends WODynamicFieldsDetailActivity
{

	private ExpandableListView detailsListView;

	/**
	 * Adapter over timeRowsList, built in onCreate; getAdapter hands it to the base class, and it
	 * is null before onCreate runs.
	 */
	private CompletedWorkOrderAdapter detailsAdapter;

	@Override
	public void onRequestEnded(DataEvent result) {
		if (result instanceof AttestWorkOrderTask) {
			Toast.makeText(WODetailCompletedActivityNew.this, R.string.attest_failed_message, Toast.LENGTH_SHORT).show();
		} else {
			super.onRequestEnded(result);
		}
		loadingLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected double parseDurationSeconds(String durationString)
	{
		// Reads "H:MM" as hours and minutes: "2:30" gives 2*3600 + 30*60 = 9000 seconds. Anything
		// after a second colon is ignored, a string without a colon throws
		// ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
		String[] times = durationString.split(":");
		double seconds = Double.parseDouble(times[0]) * 60 * 60 + Double.parseDouble(times[1]) * 60;
		return seconds;
	}

	@Override
	public void onRequestSucceeded(DataEvent result) {
		loadingLayout.setVisibility(View.INVISIBLE);
		// A successful reorder or attest sets the first-run flag and closes this screen; any other
		// result goes to the base class.
		if ((result instanceof ReorderTicketsTask) || (result instanceof AttestWorkOrderTask)) {
			AppState.setFirstRun(true);
			finish();
		} else {
			super.onRequestSucceeded(result);
		}
	}

	@Override
	public void loadData()
	{
		// Instead of loading data, this opens the in-progress map screen.
		Intent intent = new Intent(this, WOMapInProgressActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void setTimeField(final int timeField, long millis)
	{
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View timeChooseView = inflater.inflate(R.layout.time_picker_layout,
				(ViewGroup) findViewById(R.id.time_choosing_layout));
		final WheelView hourPicker = (WheelView) timeChooseView
				.findViewById(R.id.hour_picker_view);
		hourPicker.setViewAdapter(new NumericWheelAdapter(this, 0, 23));

		final WheelView minutesPicker = (WheelView) timeChooseView
				.findViewById(R.id.minutes_picker_view);
		minutesPicker.setViewAdapter(new FormattedWheelAdapter(this, 0, 59,
				"%02d", 15));
		minutesPicker.setCyclic(false);

		hourPicker.setCurrentItem(DateFormatter.getHours(millis));
		// Wheel items are read back as index * 15 minutes, so the current minutes are truncated to
		// a quarter: 37 gives 37 / 15 = 2, which reads back as 30.
		minutesPicker.setCurrentItem(DateFormatter.getMinutes(millis) / 15);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(timeChooseView);

		String title = "";
		// Fields 0 to 3 each get a title; any other value leaves the title empty.
		if (timeField == 0) {
			title = getString(R.string.choose_spent_time_message);
		} else if (timeField == 1) {
			title = getString(R.string.choose_trip_time_message);
		}
		else if (timeField == 2) {
			title = getString(R.string.standstill_time_title);
		}
		else if (timeField == 3) {
			title = getString(R.string.choose_due_time);
		}
		builder.setTitle(title);
		builder.setPositiveButton(R.string.done_title,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						int hours = hourPicker.getCurrentItem();
						int minutes = minutesPicker.getCurrentItem() * 15;
						// Field 0 writes the draft's drive time and field 1 its rest time; every
						// other value, including 2, changes the due time of editedWorkOrder.
						if (timeField == 0) {
							timeEntryDraft
									.setDriveTime(DateFormatter.toSeconds(hours, minutes));
							workingTimeText.setLength(0);
							workingTimeText.append(hourPicker.getCurrentItem());
							workingTimeText.append(":");
							// Minutes are always a multiple of 15, so the zero pad applies only to
							// 0: 9 hours with item 0 gives "9:00", and with item 2 gives "9:30".
							workingTimeText
									.append(minutes < 10 ? "0"
											+ String.valueOf(minutes) : minutes);
							workingTimeValue.setText(timeEntryDraft.formatDriveTime());
						} else if (timeField == 1) {
							timeEntryDraft
									.setRestTime(DateFormatter.toSeconds(hours, minutes));
							travelingTimeText.setLength(0);
							travelingTimeText.append(hourPicker.getCurrentItem());
							travelingTimeText.append(":");
							travelingTimeText
									.append(minutes < 10 ? "0"
											+ String.valueOf(minutes) : minutes);
							travelingTimeValue
									.setText(timeEntryDraft.formatRestTime());
						} else {
							int hrs = hourPicker.getCurrentItem();
							int mins = minutesPicker.getCurrentItem() * 15;
							
							Date dueDate = editedWorkOrder.getDueLocalTime();
							Calendar calendar = Calendar.getInstance();
							// The calendar works in UTC, so the chosen hour and minute are set as
							// UTC fields of the due date, while its date and seconds are kept.
							calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
							calendar.setTime(dueDate);
							calendar.set(Calendar.HOUR_OF_DAY, hrs);
							calendar.set(Calendar.MINUTE, mins);
							
							Date updatedDueDate = calendar.getTime();
							editedWorkOrder.setDueLocalTime(updatedDueDate);
							refreshAdapter();
						}
					}
				});
		builder.setNegativeButton(R.string.alert_dialog_cancel, null);

		builder.show();
	}
	

	@Override
	public void onRequestStarted(DataEvent request)
	{
		// Shows the loading layout before the base class handles the request.
		loadingLayout.setVisibility(View.VISIBLE);
		super.onRequestStarted(request);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		// The base onCreate runs first; the builders created below are fields that the time and
		// date dialogs write into.
		super.onCreate(savedInstanceState);

		datePicker = new DatePickerFragment();
		dueDatePicker = new DatePickerForDueDateFragment();
		dateText = new StringBuilder();
		workingTimeText = new StringBuilder();
		travelingTimeText = new StringBuilder();
		distanceText = new StringBuilder();

		// Binds the base views and the loading layout before anything can start a request.
		initLoadingIndicator();
		onWorkOrderLoaded(AppState.getUserSession());
		timeEntries = workOrder.getTicketWorks();
		timeRowsList = new ArrayList<ArrayList<String>>();
		// The adapter is built over the still-empty timeRowsList; rows added below appear after
		// notifyDataSetChanged.
		detailsAdapter = new CompletedWorkOrderAdapter(this, timeRowsList);
		detailsAdapter.setWorkOrder(editedWorkOrder);
		detailsListView = (ExpandableListView) findViewById(R.id.exp_list_view_wo_ongoing_details);
		detailsListView.setAdapter(detailsAdapter);

		detailsListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
				{

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id)
					{

						// Only group 0 reacts: its first child adds an entry, and child n edits
						// time row n - 1, passing that row's six stored strings in stored order.
						// Returning true marks every child click as handled.
						if (groupPosition == 0) {
							if (childPosition == 0) {
								addTimeEntry();
							} else {
								// the first child row adds an entry, the rest map to time rows
								selectedIndex = childPosition - 1;
								String date = timeRowsList.get(selectedIndex).get(
										0);
								String km = timeRowsList.get(selectedIndex).get(1);
								String spentTime = timeRowsList.get(selectedIndex)
										.get(2);
								String calls = timeRowsList.get(selectedIndex).get(3);
								String type = timeRowsList.get(selectedIndex).get(4);
								String note = timeRowsList.get(selectedIndex).get(5);
								editTimeEntry(date, km, spentTime, calls, type, note);
							}
						}

						return true;
					}
				});
		detailsListView.expandGroup(0);
		detailsListView.expandGroup(2);

		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(AppState.getAppContext());

		// Each journal entry becomes one row of six strings: drive time, rest time, amount,
		// formatted date, name and note.
		for (int i = 0; i < timeEntries.size(); i++) {
			JournalEntry daySummaryEntry = timeEntries.get(i);
			ArrayList<String> rowTimeEntryList = new ArrayList<String>();
			rowTimeEntryList.add(daySummaryEntry.formatDriveTime());
			rowTimeEntryList.add(daySummaryEntry.formatRestTime());
			rowTimeEntryList.add(daySummaryEntry.formatAmount());
			rowTimeEntryList.add(daySummaryEntry.formatDate(getApplicationContext(), dateFormat));
			rowTimeEntryList.add(daySummaryEntry.getName());
			rowTimeEntryList.add(daySummaryEntry.getNote());
			timeRowsList.add(rowTimeEntryList);
		}
		detailsAdapter.notifyDataSetChanged();

		disableGroupClick(detailsListView);
		// After group clicks are disabled, every group is expanded, including those the
		// expandGroup calls above left closed.
		expandAllGroups(detailsListView);
	}
	
	@Override
	public Class<?> getActivityClass()
	{
		return WODetailCompletedActivityNew.class;
	}

	protected void initLoadingIndicator()
	{
		super.bindViews();
		loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
		loadingLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Date dialog that reads and writes the host's timeEntryDraft; the host must be a
	 * WODetailActivity, or the casts throw ClassCastException.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener
	{

		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			// Calendar.getInstance starts at the current moment, and set changes only year, month
			// and day, so the draft date keeps the current time of day.
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day);
			Date newDate = calendar.getTime();

			// The picked date is formatted with the device's date format and then written to the
			// draft, dateText and dateView.
			String date = android.text.format.DateFormat.getDateFormat(
					((WODetailActivity) getActivity()).getApplicationContext())
					.format(newDate);
			((WODetailActivity) getActivity()).timeEntryDraft.setDate(newDate);
			((WODetailActivity) getActivity()).dateText = new StringBuilder(date);
			((WODetailActivity) getActivity()).dateView
					.setText(((WODetailActivity) getActivity()).dateText.toString());
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Seeds the dialog with the draft's date; Calendar.MONTH is zero-based, which is what
			// DatePickerDialog expects.
			Date entryDate = ((WODetailActivity) getActivity()).timeEntryDraft
					.getDate();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(entryDate);

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			Date today = new Date();
			calendar.setTime(today);

			return new DatePickerDialog(getActivity(), this, year, month, day);
		}
	}
	
	public void attestWorkOrder()
	{
		// The list holds a single value, the session's id. Results come back through
		// onRequestSucceeded and onRequestEnded, since this activity is passed to the task.
		long userId = AppState.getUserSession().getId();
		List<Long> ticketIds = new ArrayList<Long>();
		ticketIds.add(userId);
		
		// Without a network nothing is sent, and only the no-connection toast is shown.
		if (NetworkUtils.isNetworkAvailable(this)) {
			AttestWorkOrderTask request = new AttestWorkOrderTask(this, this);
			request.setWorkOrderIds(ticketIds);
			request.execute();
		} else {
			AppState.showNoConnectionToast(this);
		}
	}
	
	public void completeWorkOrder()
	{
		long userId = AppState.getUserSession().getId();
		List<Long> ticketIds = new ArrayList<Long>();
		ticketIds.add(userId);
		
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Uses the same single-id list as attestWorkOrder, sent as a reorder with position 50.
			ReorderTicketsTask request = new ReorderTicketsTask(this, this);
			request.setTicketIds(ticketIds);
			request.setPosition(50);
			request.execute();
		} else {
			AppState.showNoConnectionToast(this);
		}
	}

	@Override
	public WorkOrderDetailAdapter getAdapter() {
		return detailsAdapter;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.wo_ongoing_details;
	}
}
