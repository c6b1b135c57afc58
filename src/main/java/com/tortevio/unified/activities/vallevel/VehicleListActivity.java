/*
 * Shows the vehicle overview for a date range that the user moves with back and forward arrows or
 * picks in a calendar dialog. onCreate builds an empty store and adapter, wires the views, creates
 * the DateNavigator and starts the first download. Date changes, the refresh button,
 * pull-to-refresh and each resume after the first all call loadVehicles. It cancels an unfinished
 * download and starts a new one, or shows the no-connection status when offline. On the worker
 * thread the task replaces vehicleListData with the gateway's result; on the UI thread it records
 * the download time, updates the status line and feeds the adapter. Tapping a row opens
 * VehicleTripListActivity with the vehicle's id, name and date as extras.
 */
package com.tortevio.unified.activities.vallevel;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.CrashReportHandler;
import com.tortevio.unified.uicontrols.PullToRefreshListView;

import app.journal.adapters.VehicleListAdapter;
import app.api.VehicleOverviewGateway;
import base.BaseActivity;
import data.VehicleStore;
import app.model2.ChartEntry;
import app.model2.LineItem;
import app.util.DateFormatter;
import app.util.DateNavigator;
import app.util.NetworkUtils;

import java.util.Calendar;
import java.util.Date;

public class VehicleListActivity extends BaseActivity {
	private VehicleStore vehicleListData;
	VehicleListAdapter vehicleAdapter;
	PullToRefreshListView vehicleListView;
	private LinearLayout loadingLayout;
	private TextView dateLabel;
	private TextView statusText;
	private VehicleListDownloadTask downloadTask;
	/**
	 * Lets the first onResume after onCreate skip reloading, since onCreate already started a
	 * download.
	 */
	private boolean resumed = false;
	private DateNavigator dateNavigator;

	/**
	 * Also stores the vehicle name in AppState before starting the trip list activity.
	 */
	private void openTripList(LineItem item, Context context) {
		Intent intent = new Intent(context, VehicleTripListActivity.class);
		AppState.setUserName(item.getName());
		intent.putExtra("VehicleId", item.getId());
		intent.putExtra("VehicleDescription", item.getName());
		intent.putExtra("Date", DateFormatter.toDateString(dateNavigator.getDate()));
		startActivity(intent);
	}

	private void updateDateLabel() {
		dateLabel.setText(dateNavigator.getLabel());
		// Hands the navigator to AppState on every date change, not only when the label is first
		// set.
		AppState.setLocationTracker(dateNavigator); 
	}

	private void initViews() {
		ImageButton backButton = (ImageButton) findViewById(R.id.arrowLeftButton);
		// Hide the button background
		backButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
		backButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
		backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dateNavigator.previous();
        		updateDateLabel();
        		loadVehicles();
            }
        });   
	        
		ImageButton forwardButton = (ImageButton) findViewById(R.id.arrowRightButton);
		// Hide the button background
		forwardButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
		forwardButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
		forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dateNavigator.next();
        		updateDateLabel();
        		loadVehicles();
            }
        });

		ImageButton calendarButton = (ImageButton) findViewById(R.id.calendarButton);
		// Hide the button background
		calendarButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
		calendarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1000 is the id that onCreateDialog answers with the calendar dialog.
				VehicleListActivity.this.showDialog(1000);
			}
		});

		ImageButton refreshButton = (ImageButton) findViewById(R.id.refreshVehicleListButton);
		refreshButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
		refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	loadVehicles();
            }
        });   
		loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
		loadingLayout.setVisibility(View.INVISIBLE);

		dateLabel = (TextView) findViewById(R.id.dateIntervalLabel);

		statusText = (TextView) findViewById(R.id.downloadingStatusTextView);

		vehicleListView = (PullToRefreshListView) findViewById(R.id.vehicleListView);
	
		vehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions outside the adapter's range are ignored.
				if (position >= 0 && position < vehicleAdapter.getCount()) {
					LineItem item = vehicleAdapter.getItem(position);
					openTripList(item, view.getContext());
				}
			}});
		
		vehicleListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	loadVehicles();
            }
        });
		vehicleListView.setAdapter(vehicleAdapter);
	}

	/**
	 * Requires downloadTask to be non-null, which is why onCreate creates one before its first
	 * call. An unfinished task, pending or running, is cancelled with interruption before it is
	 * replaced.
	 */
	private void loadVehicles() {
		if (NetworkUtils.isConnected(this.getApplicationContext())) {
			if (this.downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
				this.downloadTask.cancel(true);
			}
			this.downloadTask = new VehicleListDownloadTask();
			this.downloadTask.execute();
		} else {
			showNoConnection();
		}
	}

	/**
	 * Hides the spinner. A null date shows the no-data text; otherwise a date from today shows
	 * only hours and minutes, and an older one shows day, month and two-digit year.
	 */
	private void showDownloadStatus(Date dlDate) {
		loadingLayout.setVisibility(View.INVISIBLE);
		statusText.setTextColor(getResources().getColor(R.color.DarkGrayColor));
		if (dlDate == null) {
			statusText.setText(R.string.noDataStatus);
		} else {
			String dateString;
			if (DateFormatter.isToday(dlDate)) {
				dateString = DateFormatter.format(dlDate, "HH':'mm");
			} else {
				dateString = DateFormatter.format(dlDate, "d'/'MM'/'yy");
			}
			statusText.setText(getString(R.string.downloadedStatus) + ":  " + dateString);
		}
	}

	private void showDownloading() {
		// Display spinner if no local data is available
		if (vehicleListData == null || vehicleListData.getVehicles().size() <= 0){
			loadingLayout.setVisibility(View.VISIBLE);
		}
		statusText.setText(R.string.downloadingStatus);
		statusText.setTextColor(Color.WHITE);
	}

	private void showNoConnection() {
		loadingLayout.setVisibility(View.INVISIBLE);
		statusText.setText(R.string.noConnectionStatus);
		statusText.setTextColor(Color.RED);
	}

	private void refreshVehicleList() {
		// Does nothing while the store has no overview, so the adapter keeps its previous
		// vehicles.
		if (vehicleListData.getVehicleOverview() != null) {
			vehicleAdapter.setVehicles(vehicleListData.getVehicles());
			vehicleAdapter.notifyDataSetChanged();
		}
	}



	private class VehicleListDownloadTask extends AsyncTask<Void, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Void... params)
		{
			int taskResult = 1;

			try
			{				
				// Fetches data for the navigator's current start and end dates; this runs off the
				// UI thread.
				VehicleOverviewGateway o = new VehicleOverviewGateway(getApplicationContext(), dateNavigator.getStartDate(), dateNavigator.getEndDate(), false);
				// Replaces the field's store object rather than filling the one the adapter was
				// built with; refreshVehicleList then passes the new vehicles to the adapter.
				vehicleListData = o.getVehicleOverview();
				Log.i("___VehicleListActivity -getVehicleList -doInBackground", "Retrieved vehicle list: " + vehicleListData.getVehicles().size() + " items");
				taskResult = 100;
			}
			catch (Exception exception)
			{
				Log.e("___VehicleListActivity -getVehicleList -doInBackground", "Failed to retrieve vehicle list", exception);
			}

			return taskResult;
		}


		protected void onPostExecute(Integer result)
		{
			if (result == 100) {
				try {
					// The download time is saved as now and read back from AppState, so the status
					// line shows the stored value.
					AppState.setVehiclesListDownloadedDate(new Date(), getApplicationContext());
					showDownloadStatus(AppState.getVehiclesListDownloadedDate(getApplicationContext()));
					refreshVehicleList();
				} catch (Exception ex) {
					Log
							.e("___VehicleListActivity -getVehicleList -onPostExecute",
									ex.getLocalizedMessage());
				}

			} else {
				Toast.makeText(getApplicationContext(), R.string.isServerUnavailable, Toast.LENGTH_SHORT).show();
			}
			// Runs on success and failure alike, so the pull-to-refresh indicator always stops.
			vehicleListView.onRefreshComplete();
		}



		protected void onPreExecute()
		{
			showDownloading();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_list);
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

		vehicleListData = new VehicleStore();
		vehicleAdapter = new VehicleListAdapter(vehicleListData, this);

		initViews();

		dateNavigator = new DateNavigator();

		updateDateLabel();

		downloadTask = new VehicleListDownloadTask();
		resumed = false;
		loadVehicles();    	
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 1000:
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dateNavigator.getDate());
				return new com.uiwidgets.DateWidgetDialog(this, this.dateSetListener, calendar);
		}
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (resumed) {
			loadVehicles();
		}
		resumed = true;
		// Clears the trip listener in AppState on each return to this screen.
		AppState.setTripListener(null);
	}

	private com.uiwidgets.DateWidget.OnDateSetListener dateSetListener = new com.uiwidgets.DateWidget.OnDateSetListener() {
		// Moves the navigator to the chosen day, then updates the label and reloads, like the
		// arrow buttons.
		public void onDateSet(com.uiwidgets.DateWidget view, Calendar date) {
			dateNavigator.setDate(date.getTime());
			updateDateLabel();
			loadVehicles();
		}
	};

	/**
	 * Looks up the vehicle's position in AppState's offline cache by id. When found, it is stored
	 * in AppState for the map activity to use; otherwise only a no-location toast appears.
	 */
	public void openVehicleMap(LineItem item) {
		ChartEntry vPos = AppState.getOfflineCache().getVehicleById(item.getId());
		if (vPos != null) {
			AppState.setTripListener(vPos);
			Intent intent = new Intent(this, VehicleMapActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.no_location_message, Toast.LENGTH_SHORT).show();
		}
	}
}
