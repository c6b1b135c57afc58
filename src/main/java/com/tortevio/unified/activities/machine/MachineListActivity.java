/*
 * Shows the downloaded machines sorted by name and lets the user open one or, in selection mode,
 * return it to the caller. A MachineListTask starts in onCreate, on the refresh button and on
 * every later resume. Its callbacks update a status line with the last download time and create or
 * refresh the list adapter. Only one task runs at a time, because an unfinished one is cancelled
 * before a new one starts. A date slider dialog can also set the date held by the DateNavigator.
 */
package com.tortevio.unified.activities.machine;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.CrashReportHandler;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.DefaultDateSlider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import c4.MachineListAdapter;

import app.task.DataEvent;
import n6.MachineListTask;
import app.task.RequestListener;

import org.json.JSONObject;

import app.model2.MachineInfo;

import q6.MachineListParser;

import r6.MachineListData;

import base.BaseActivity;

import app.util.DateFormatter;
import app.util.DateNavigator;
import app.util.NetworkUtils;

public class MachineListActivity extends BaseActivity implements RequestListener {

	public MachineListData machineListData;
	private MachineListTask machineListTask;
	MachineListAdapter listAdapter;

	private LinearLayout loadingLayout;
	private TextView dateIntervalView;
	private TextView statusTextView;

	/**
	 * Holds the date the slider dialog opens with and writes back to.
	 */
	private DateNavigator machineRepository;

	/**
	 * Lets onResume skip its first call, which directly follows the load started in onCreate.
	 */
	private boolean resumedBefore = false;

	private DateSlider.OnDateSetListener dateSetListener = new DateSlider.OnDateSetListener() {
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			machineRepository.setDate(selectedDate.getTime());
		}
	};

	private void setupViews() {
		ImageButton refreshTripsButton = (ImageButton) findViewById(R.id.refreshVehicleListButton);
		refreshTripsButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
		refreshTripsButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
		refreshTripsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMachines();
			}
		});

		loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
		// Made invisible rather than gone, so the layout keeps its space when the indicator
		// toggles.
		loadingLayout.setVisibility(View.INVISIBLE);

		dateIntervalView = (TextView) findViewById(R.id.dateIntervalLabel);
		statusTextView = (TextView) findViewById(R.id.downloadingStatusTextView);
	}

	private void loadMachines() {
		if (NetworkUtils.isConnected(getApplicationContext())) {
			// An unfinished task is cancelled first, so two downloads do not overlap.
			if ((machineListTask != null) && (machineListTask.getStatus() != AsyncTask.Status.FINISHED)) {
				machineListTask.cancel(true);
			}
			machineListTask = new MachineListTask(this);
			machineListTask.execute();
		}
		else {
			showNoConnectionStatus();
		}
	}

	private void showDownloadedStatus(Date date) {
		loadingLayout.setVisibility(View.INVISIBLE);
		statusTextView.setTextColor(Color.DKGRAY);
		// Null means nothing has been downloaded yet. A date from today shows only the time, such
		// as 14:05, and an older one shows day, two-digit month and two-digit year.
		if (date == null) {
			statusTextView.setText(R.string.noDataStatus);
		}
		else {
			String dateString;

			if (DateFormatter.isToday(date)) {
				dateString = DateFormatter.format(date, "HH':'mm");
			}
			else {
				dateString = DateFormatter.format(date, "d'/'MM'/'yy");
			}
			statusTextView.setText(getString(R.string.downloadedStatus) + ":  " + dateString);
		}
	}

	private void showDownloadingStatus() {
		// The spinner appears only while there is no list to show; a refresh over existing
		// machines changes just the status text.
		if ((machineListData == null) || (machineListData.getMachines().size() <= 0)) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		statusTextView.setText(R.string.downloadingStatus);
		statusTextView.setTextColor(Color.LTGRAY);
	}

	private void returnSelectedMachine(MachineInfo machine) {
		Intent intent = new Intent();
		intent.putExtra("MachineIdKey", machine.getId());
		intent.putExtra("MachineNameKey", machine.getName());
		// The caller receives result code 1, with the id under MachineIdKey and the name under
		// MachineNameKey.
		setResult(1, intent);
		finish();
	}

	private void showNoConnectionStatus() {
		loadingLayout.setVisibility(View.INVISIBLE);
		statusTextView.setText(R.string.noConnectionStatus);
		statusTextView.setTextColor(Color.RED);
	}

	@Override
	public void onRequestStarted(DataEvent task) {
		if (task instanceof MachineListTask) {
			showDownloadingStatus();
		}
	}

	@Override
	public void onRequestSucceeded(DataEvent task) {
		if (task instanceof MachineListTask) {
			JSONObject jsonObject = ((MachineListTask) task).getResult();
			MachineListParser machineListParser = new MachineListParser();
			machineListData = machineListParser.parse(jsonObject);

			ArrayList<MachineInfo> machines = machineListData.getMachines();
			// Sorts the parsed list in place with the name comparator and stores it back.
			Collections.sort(machines, MachineInfo.nameComparator());
			machineListData.setMachines(machines);

			try {
				// Stores the current time as the download date and then shows it back from
				// AppState, so the status line reflects the stored value.
				AppState.setVehiclesListDownloadedDate(new Date(), getApplicationContext());
				showDownloadedStatus(AppState.getVehiclesListDownloadedDate(getApplicationContext()));
				if (machineListData.getMachines() != null) {
					ListView listView = (ListView) findViewById(R.id.vehicleListView);
					// Set again on every success. It reads the clicked machine from the adapter,
					// so it follows the current list.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							MachineInfo machine = (MachineInfo) parent.getItemAtPosition(position);
							if (AppState.isSelectionMode()) {
								returnSelectedMachine(machine);
							}
							else {
								Intent intent = new Intent(view.getContext(), MachineDetailActivity.class);
								// The machine travels as a parcelable under Machine, the key
								// MachineDetailActivity reads.
								intent.putExtra("Machine", machine);
								startActivity(intent);
							}
						}
					});

					// The adapter is created once and afterwards only given the new machines.
					if (listAdapter == null) {
						listAdapter = new MachineListAdapter(machineListData, this);
						listView.setAdapter(listAdapter);
					}
					else {
						listAdapter.setMachines(machineListData.getMachines());
						listAdapter.notifyDataSetChanged();
					}
				}
			}
			catch (Exception e) {
				// Any failure while showing the result is only logged, so the screen may keep the
				// previous list.
				Log.e("___VehicleListActivity -getVehicleList -onPostExecute", e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.machine_list);

		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

		setupViews();

		showDownloadedStatus(AppState.getVehiclesListDownloadedDate(getApplicationContext()));

		machineRepository = new DateNavigator();
		resumedBefore = false;
		loadMachines();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Only id 1000 builds a dialog, a date slider that starts at the navigator's current date;
		// any other id returns null.
		case 1000:
			Calendar currentDateTime = Calendar.getInstance();
			currentDateTime.setTime(machineRepository.getDate());
			dialog = new DefaultDateSlider(this, dateSetListener, currentDateTime);
			break;
		}
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (resumedBefore) {
			loadMachines();
		}
		resumedBefore = true;
	}

	@Override
	public void onRequestEnded(DataEvent task) {
		if (task instanceof MachineListTask) {
			Toast.makeText(getApplicationContext(), R.string.isServerUnavailable, Toast.LENGTH_SHORT).show();
			// Restores the last stored download time, which also hides the spinner.
			showDownloadedStatus(AppState.getVehiclesListDownloadedDate(getApplicationContext()));
		}
	}
}
