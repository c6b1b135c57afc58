/*
 * Shows a day of temperature readings for each sensor of the current vehicle, with buttons to step
 * the date, pick it from a calendar, refresh and filter sensors. Each data load sends one
 * TemperatureRequest per sensor covering midnight to midnight of selectedDate. Callbacks store the
 * readings on the matching SensorReading, and pendingRequests counts down so the list refreshes
 * once, after the last request reports. The requests list lets callbacks drop results from earlier
 * batches. The sensor filter round-trips through AppState's beacon list and
 * TempSensorsListActivity and is read back in onResume.
 */
package com.tortevio.unified.activities.temperature;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tortevio.vallevel.R;
import com.tortevio.unified.CrashReportHandler;
import com.tortevio.unified.AppState;
import base.BaseActivity;
import com.tortevio.unified.adapters.VehicleListAdapter;
import com.tortevio.unified.data.model.SensorReading;
import com.tortevio.unified.data.model.TemperatureReading;
import com.tortevio.unified.data.model.Vehicle;
import app.task.DataEvent;
import app.task.RequestListener;
import com.tortevio.unified.requests.TemperatureRequest;
import app.util.DateFormatter;
import app.util.NetworkUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TempSensorsTraceActivity extends BaseActivity implements RequestListener {
	protected DialogFragment datePickerFragment;
	/**
	 * The push-state vehicle. Its identifier goes into every request and its display name heads
	 * the screen.
	 */
	private Vehicle repository;
	private ArrayList<SensorReading> vehicles;
	VehicleListAdapter vehicleAdapter;
	private Date selectedDate;
	private Button calendarButton;
	private ArrayList<TemperatureRequest> requests;
	/**
	 * Number of requests in the current batch that have not yet reported; reset at the start of
	 * each batch.
	 */
	private int pendingRequests;

	private LinearLayout loadingIndicatorLayout;
	private TextView statusTextView;

	/**
	 * False until the first onResume, so that call skips a second load right after the one
	 * onCreate already started.
	 */
	private boolean resumed = false;

	private void setupButtons() {

		ImageButton decrDateButton = (ImageButton) findViewById(R.id.arrowLeftButton);

		// DST_OUT keeps the background only where the filter colour is transparent, so an opaque
		// colour blanks the button's background drawable.
		decrDateButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
		decrDateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves back one day, relabels the calendar button and reloads every sensor for
				// the new day.
				selectedDate = shiftSelectedDate(-1);
				updateDateButton();
				startDataRequests();
			}
		});

		ImageButton incrDateButton = (ImageButton) findViewById(R.id.arrowRightButton);

		incrDateButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
		incrDateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedDate = shiftSelectedDate(1);
				updateDateButton();
				startDataRequests();
			}
		});

		calendarButton = (Button) findViewById(R.id.calendarButton);
		calendarButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
		calendarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same fragment instance, created once in onCreate, is shown on every tap.
				datePickerFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		ImageButton refreshButton = (ImageButton) findViewById(R.id.refreshVehicleListButton);
		refreshButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDataRequests();
			}
		});

		// Loading indicator layout
		loadingIndicatorLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
		// Hidden until a request reports that it has started.
		loadingIndicatorLayout.setVisibility(View.INVISIBLE);

		// Status textview
		statusTextView = (TextView) findViewById(R.id.downloadingStatusTextView);

		// Filter Button
		Button filterButton = (Button) findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSensorsList();

			}
		});

		TextView repositoryNameHeader = (TextView) findViewById(R.id.textView);
		// repository must already be set, which is why onCreate assigns it before calling
		// setupButtons.
		repositoryNameHeader.setText(repository.getDisplayName());

	}

	/**
	 * A static nested class, so it reads and sets selectedDate through its host activity.
	 * Calendar and DatePickerDialog both count months from 0.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the selected date as the default date in the picker
			TempSensorsTraceActivity activity = (TempSensorsTraceActivity) getActivity();
			// The picker opens on the host's current selectedDate; the cast requires the fragment
			// to be attached to this activity.
			Calendar c = Calendar.getInstance();
			c.setTime(activity.selectedDate);
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar c = Calendar.getInstance();
			// set changes only year, month and day, so the time of day from getInstance remains;
			// startDataRequests truncates it to midnight anyway.
			c.set(year, month, day);
			TempSensorsTraceActivity activity = (TempSensorsTraceActivity) getActivity();
			activity.selectedDate = c.getTime();
			activity.updateDateButton();
			activity.startDataRequests();
		}

	}

	/**
	 * Rebuilds the date from year, month and day only, so the hours, minutes, seconds and
	 * milliseconds are zero in the default time zone. For example, 14:35 on the 3rd becomes 00:00
	 * on the 3rd.
	 */
	private Date truncateToDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		GregorianCalendar gc = new GregorianCalendar(year, month, day);
		return gc.getTime();
	}

	/**
	 * Returns a new date without changing selectedDate; Calendar carries over month and year ends,
	 * so the last day of a month plus 1 gives the first of the next.
	 */
	private Date shiftSelectedDate(int days) {
		Calendar c = Calendar.getInstance();

		c.setTime(selectedDate);
		c.add(Calendar.DATE, days);

		return c.getTime();
	}

	/**
	 * The adapter is refreshed only when the last request of the batch has reported, whether it
	 * succeeded or ended.
	 */
	private void onRequestFinished(TemperatureRequest request) {
		pendingRequests--;

		if (pendingRequests == 0) {
			updateVehicleList();
		}

	}

	/**
	 * Matches on string key equality; returns null if the sensor is no longer in vehicles, for
	 * example after the filter changed the list.
	 */
	private SensorReading findSensorByKey(String sensorKey) {
		for (int i = 0; i < vehicles.size(); i++) {
			SensorReading sensor = vehicles.get(i);
			if (sensor.getKey().compareTo(sensorKey) == 0) {
				return sensor;
			}
		}

		return null;
	}

	private void startDataRequests() {

		// When offline no request is sent and pendingRequests keeps its previous value.
		if (!NetworkUtils.isConnected(getApplicationContext())) {
			showNoConnection();
		} else {
			pendingRequests = 0;
			// Clearing the list makes callbacks from older batches fail the contains check, so
			// they cannot decrement the new count.
			requests.clear();
			for (int i = 0; i < vehicles.size(); i++) {
				final SensorReading sensor = vehicles.get(i);
				pendingRequests++;

				// Request one full day, starting at midnight of the selected date
				final Date fromDate = truncateToDay(selectedDate);
				// Example: a selected time of 14:35 on the 3rd gives a range from 00:00 on the 3rd
				// to 00:00 on the 4th.
				final Date toDate = truncateToDay(shiftSelectedDate(1));

				TemperatureRequest request = new TemperatureRequest(TempSensorsTraceActivity.this);
				request.setIdentifier(repository.getIdentifier());
				request.setSensorKey(sensor.getKey());
				request.setFromDate(fromDate);
				request.setToDate(toDate);
				requests.add(request);
				request.execute();
			}
		}
	}

	/**
	 * A null date means no data. Otherwise a download from today shows only the time, and other
	 * days show a short date.
	 */
	private void showDownloadStatus(Date date) {
		loadingIndicatorLayout.setVisibility(View.INVISIBLE);
		statusTextView.setTextColor(Color.WHITE);

		if (date == null) {
			statusTextView.setText(R.string.noDataStatus);
		} else {

			String dateString;
			if (DateFormatter.isToday(date)) {
				dateString = new SimpleDateFormat("HH':'mm", Locale.getDefault()).format(date);
			} else {
				dateString = new SimpleDateFormat("d'/'MM'/'yy", Locale.getDefault()).format(date);
			}

			statusTextView.setText(getString(R.string.downloadedStatus) + ":  " + dateString);
		}
	}

	private void showDownloading() {
		loadingIndicatorLayout.setVisibility(View.VISIBLE);
		statusTextView.setText(R.string.downloadingStatus);
		statusTextView.setTextColor(Color.WHITE);
	}

	private void showNoConnection() {
		loadingIndicatorLayout.setVisibility(View.INVISIBLE);
		statusTextView.setText(R.string.noConnectionStatus);
		statusTextView.setTextColor(Color.RED);
	}

	private void updateVehicleList() {
		// vehicles may have been replaced from AppState in onResume, so the adapter is given the
		// current list each time.
		vehicleAdapter.setItems(vehicles);
		vehicleAdapter.notifyDataSetChanged();
	}

	private void openSensorsList() {
		// Publishes the current sensors so the filter screen starts with exactly these ticked.
		AppState.setBeaconList(vehicles);
		Intent intent = new Intent(this, TempSensorsListActivity.class);
		startActivity(intent);
	}

	private void updateDateButton() {
		// Formats the date with the device's locale date format.
		DateFormat df = android.text.format.DateFormat.getDateFormat(AppState.getAppContext());

		calendarButton.setText(df.format(selectedDate));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp_sensors_trace);

		// This replaces the process-wide default handler, so it covers every thread, not only this
		// screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

		// Create the date selection fragment
		datePickerFragment = new DatePickerFragment();

		repository = AppState.getPushState();

		// Set up all the buttons
		setupButtons();
		// updateDateButton needs calendarButton, so it must run after setupButtons; the button
		// listeners read selectedDate only when clicked.
		selectedDate = new Date();
		updateDateButton();
		resumed = false;

		vehicles = repository.getSensors();

		pendingRequests = 0;
		requests = new ArrayList<TemperatureRequest>();

		// Seeds the beacon list with all sensors, so the filter screen opens with everything
		// ticked and onResume gets the same list back if nothing changes.
		AppState.setBeaconList(vehicles);

		ListView listView = (ListView) findViewById(R.id.vehicleListView);
		vehicleAdapter = new VehicleListAdapter(vehicles, TempSensorsTraceActivity.this);
		listView.setAdapter(vehicleAdapter);

		// Here we can get Temperature data
		startDataRequests();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (resumed) {
			// Takes the selection that TempSensorsListActivity saved in its onPause.
			vehicles = AppState.getBeaconList();

			updateVehicleList();
			startDataRequests();

		}
		resumed = true;
	}

	@Override
	public void onRequestStarted(DataEvent request) {
		showDownloading();
	}

	@Override
	public void onRequestEnded(DataEvent request) {
		// A temperature request that is not in the current batch comes from an older load and is
		// ignored.
		if (request instanceof TemperatureRequest && !requests.contains(request)) {
			return;
		}
		if (request instanceof TemperatureRequest) {
			// On this path the sensor is given an empty reading list rather than keeping its old
			// readings.
			ArrayList<TemperatureReading> sensorReadings = new ArrayList<TemperatureReading>();
			TemperatureRequest tempRequest = (TemperatureRequest) request;
			String sensorKey = tempRequest.getSensorKey();

			SensorReading sensor = findSensorByKey(sensorKey);
			if (sensor != null) {
				sensor.setReadings(sensorReadings);
			}
			onRequestFinished(tempRequest);

		}
		// Runs for every non-stale event, including ones that are not temperature requests, and
		// shows the no-data status.
		showDownloadStatus(null);

	}

	@Override
	public void onRequestSucceeded(DataEvent request) {

		if (request instanceof TemperatureRequest && !requests.contains(request)) {
			return;
		}
		if (request instanceof TemperatureRequest) {
			TemperatureRequest tempRequest = (TemperatureRequest) request;
			ArrayList<TemperatureReading> sensorReadings = tempRequest.getReadings();
			String sensorKey = tempRequest.getSensorKey();

			SensorReading sensor = findSensorByKey(sensorKey);
			if (sensor != null) {
				sensor.setReadings(sensorReadings);
			}
			onRequestFinished(tempRequest);
		}

		// The status is stamped with the time this success arrived.
		showDownloadStatus(new Date());
	}

}
