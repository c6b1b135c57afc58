/*
 * Shows the temperature vehicle list with a spinner that filters it by all, alarms or no data, and
 * reloads the list in the background. The refresh button, the first onCreate and each later
 * onResume go through loadVehicles, which starts a fresh VehicleListTask when the network is up.
 * The task fills the shared vehicleData field, and on success refreshList builds or updates the
 * adapter using the current sortCriteria. The spinner writes sortCriteria to AppState and redraws
 * from the same vehicleData without downloading again. Tapping a row stores the vehicle as push
 * state and opens TempSensorsTraceActivity.
 */
package com.tortevio.unified.activities.temperature;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.CrashReportHandler;
import com.tortevio.unified.AppState;
import base.BaseActivity;
import com.tortevio.unified.adapters.VehicleListAdapter2;
import com.tortevio.unified.data.model.Vehicle;
import com.tortevio.unified.data.model.VehicleDataSet;
import com.tortevio.unified.requests.VehicleListLoader;
import app.util.DateFormatter;
import app.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TempVehicleListActivity extends BaseActivity implements OnItemSelectedListener {

	/**
	 * Starts false so the first onResume, which follows onCreate's own load, does not download a
	 * second time.
	 */
	private boolean hasResumed = false;

	private LinearLayout loadingIndicator;
	private TextView statusText;
	
	/**
	 * Written by the task's doInBackground and read on the UI thread; null until the first
	 * successful load, and refreshList returns early while it is null.
	 */
	private VehicleDataSet vehicleData;

	/**
	 * Replaced by a new instance on every load, because an AsyncTask instance can be executed only
	 * once.
	 */
	private VehicleListTask listTask;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.temp_vehicle_list);
	    
	    Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
	    
	    setupViews();
	    
	    // The criterion is stored as a string preference; a missing value falls back to 0 (all
	    // vehicles), and a stored "2" becomes criterion 2.
	    String alarmSortCriteria = AppState.getStringPreference(this, "temp_alarm_sort_criteria_key");
	    
		if (alarmSortCriteria!=null)
			sortCriteria = Integer.parseInt(alarmSortCriteria);
		else
			sortCriteria = 0;
	    
	    AppState.setTempAlarmSortCriteria(sortCriteria);
	    setupSortSpinner();
	    
	    // Created unstarted so loadVehicles can call getStatus on the first load without a null
	    // check.
	    listTask = new VehicleListTask();
	    
	    hasResumed = false;

	    loadVehicles();
	}
	
	
	private class VehicleListTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			// While loading, the window gets FLAG_NOT_TOUCHABLE, so it ignores touches until
			// onPostExecute clears the flag.
			keepScreenOn();
			showLoadingStatus();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				VehicleListLoader loader = new VehicleListLoader(getApplicationContext());
				// Any exception here becomes result 1, which onPostExecute reports with the
				// server-unavailable toast.
				vehicleData = loader.loadVehicleData();
				
				Log.i("___VehicleListActivity -getVehicleList -doInBackground", "Retrieved vehicle list: " + vehicleData.getVehicles().size() + " items");

				return 100;

			} catch (Exception e) {
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result == 100) {
				try {

					// Update the time in the prefs
					AppState.setVehiclesListDownloadedDate(new Date(), getApplicationContext());
					// The time is saved to preferences first and then read back, so the label
					// shows the stored value.
					Date lastUpdate = AppState.getVehiclesListDownloadedDate(getApplicationContext());

					showLastUpdated(lastUpdate);
					
					refreshList();
						
						
						
				} catch (Exception e) {
					Log.e("___VehicleListActivity -getVehicleList -onPostExecute", e.getLocalizedMessage());
				}
			} else {
				// The refresh failed
				Toast.makeText(getApplicationContext(), R.string.isServerUnavailable, Toast.LENGTH_SHORT).show();
			}
			
			// Runs on success and on failure alike, so the window always accepts touches again
			// after a load.
			releaseScreenOn();
    	}

	};
	
	
	protected int sortCriteria;
	VehicleListAdapter2 vehicleAdapter;

	private void showConnectionError() {
		loadingIndicator.setVisibility(View.INVISIBLE);
		statusText.setText(R.string.noConnectionStatus);
		statusText.setTextColor(Color.RED);
	}
	
	/**
	 * Criterion 0 shows every vehicle and any other value asks the data set for a sorted subset.
	 * The adapter is built once and later given the new list, so the ListView keeps its adapter
	 * across reloads.
	 */
	private void refreshList() {
		
		if (vehicleData==null)
			return;

		ArrayList<Vehicle> vehiclesToShow;
		if (sortCriteria==0)
			vehiclesToShow = vehicleData.getAllVehicles();
		else
			vehiclesToShow = vehicleData.getVehiclesBySort(sortCriteria);

		if (vehiclesToShow!=null) {

			ListView listView = (ListView)findViewById(R.id.vehicleListView);
			// The click listener is attached again on every refresh; a tap reads the vehicle at
			// the tapped position from the adapter.
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Vehicle vehicle = (Vehicle) parent.getItemAtPosition(position);
					openSensorTrace(vehicle, view.getContext());
				}
			});

			if (vehicleAdapter==null) {
				vehicleAdapter = new VehicleListAdapter2(vehiclesToShow, this);
				listView.setAdapter(vehicleAdapter);
			}
			else {
				vehicleAdapter.updateList(vehiclesToShow);
				vehicleAdapter.notifyDataSetChanged();
			}
		}
	}


	/**
	 * The trace screen gets the vehicle through AppState's push state, not through Intent extras.
	 */
	private void openSensorTrace(Vehicle vehicle, Context context) {
		
		// Set the push state so the sensor trace activity can open the correct vehicle
		AppState.setPushState(vehicle);
		
    	// Open the sensor trace activity
    	Intent intent = new Intent(context, TempSensorsTraceActivity.class);
		startActivity(intent);
		
	}


	private void setupViews() {

		ImageButton refreshButton = findViewById(R.id.refreshVehicleListButton);
        refreshButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
		refreshButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadVehicles();
				
			}
		});
		
		loadingIndicator = findViewById(R.id.loading_indicator_layout);
		loadingIndicator.setVisibility(View.INVISIBLE);

		statusText = findViewById(R.id.downloadingStatusTextView);

	}
	
	
	
	/**
	 * Without a network no task starts, and the status line shows the red no-connection text.
	 * Otherwise any task that has not finished is cancelled before a new one runs.
	 */
	private void loadVehicles() {
		
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
		
			if (listTask.getStatus()!=Status.FINISHED)
				listTask.cancel(true);
			listTask = new VehicleListTask();
			listTask.execute();
		
		} else {
			// There's no connection
			showConnectionError();
		}

	}

	
	private void showLastUpdated(Date lastUpdate) {
		
		loadingIndicator.setVisibility(View.INVISIBLE);
		statusText.setTextColor(Color.WHITE);
		
		if (lastUpdate==null) {
			statusText.setText(R.string.noDataStatus);
		} else {
			
			SimpleDateFormat dateFormat;
			// Today's downloads show only hour and minute; older ones show day, month and
			// two-digit year.
			if (DateFormatter.isToday(lastUpdate))
				dateFormat = new SimpleDateFormat("HH':'mm", Locale.getDefault());
			else
				dateFormat = new SimpleDateFormat("d'/'MM'/'yy", Locale.getDefault());

			statusText.setText(getString(R.string.downloadedStatus) + ":  " + dateFormat.format(lastUpdate));

		}
		
	}


	private void showLoadingStatus() {

		// The full-screen indicator appears only when there is nothing to show yet; with an
		// existing list only the status text changes.
		if (vehicleData==null || vehicleData.getVehicles().size()<=0)
			loadingIndicator.setVisibility(View.VISIBLE);

		statusText.setText(R.string.downloadingStatus);
		statusText.setTextColor(Color.WHITE);
		
	}
	
	
	
	void setupSortSpinner() {

		ArrayList<String> spinnerArray = new ArrayList<>();
		spinnerArray.add(getString(R.string.all_title));
		spinnerArray.add(getString(R.string.alarms));
		spinnerArray.add(getString(R.string.no_data));

        Spinner groupSpinner = findViewById(R.id.group_options);
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,spinnerArray);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        groupSpinner.setAdapter(groupAdapter);
        groupSpinner.setOnItemSelectedListener(this);

        // Criterion 0 selects "all" and 1 selects "alarms"; any other value, including 2, selects
        // "no data".
        if (sortCriteria==0)
            groupSpinner.setSelection(0);
        else if (sortCriteria==1)
            groupSpinner.setSelection(1);
        else
            groupSpinner.setSelection(2);

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	// Spinner positions 0, 1 and 2 map to the same criterion numbers; the choice goes to
    	// AppState and redraws from cached data.
    	if (position==1)
    		sortCriteria = 1;
    	else if (position==2)
    		sortCriteria = 2;
    	else
    		sortCriteria = 0;
    	
    	AppState.setTempAlarmSortCriteria(sortCriteria);
    	refreshList();
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    
    
    
    public void openVehicleMap(Vehicle vehicle) {

    	// Set the push state so the map activity can open the correct vehicle
    	AppState.setPushState(vehicle);
    	
    	// Open the vehicle map activity
    	Intent intent = new Intent(this, TempVehicleMapActivity.class);
		startActivity(intent);
    }
    

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}


	@Override
	public void onPause() {
		super.onPause();
	}
	
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Reloads only on resumes after the first, for example on returning from the sensor trace
    	// screen.
    	if (hasResumed)
    		loadVehicles();
    	hasResumed = true;
    	
    	AppState.setActiveScreen(null);
    	
	}
	

	void keepScreenOn() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	void releaseScreenOn() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
	
}
