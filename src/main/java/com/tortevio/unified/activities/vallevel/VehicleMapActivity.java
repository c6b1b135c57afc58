/*
 * Shows vehicle positions on a Google Map, with a status line, a detail balloon for the selected
 * vehicle, a map-type dialog and directions from the user's location. Once the map fragment
 * delivers the map, onMapReady builds the MapController, restores a selection from AppState and
 * calls reloadData, which starts two AsyncTasks: one fetches the vehicle list (MachineMapResult),
 * the other the overview data (VehicleStore). Each task's onPostExecute draws the vehicles only
 * when the other kind of data is also held, so drawing waits for both. selectedVehicle is shared
 * by the balloon, the trip list and the directions flow, and is cleared whenever the balloon is
 * closed.
 */
package com.tortevio.unified.activities.vallevel;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.CrashReportHandler;
import com.tortevio.unified.activities.PermissionPromptActivity;
import com.google.android.gms.maps.SupportMapFragment;

import base.BaseActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.Date;

import map.MapController;
import map.MapListener;

import data.MachineMapResult;
import data.VehicleStore;

import app.api.MachineMapGateway;
import app.api.VehicleOverviewGateway;
import app.flags.LocationFinder;
import app.model2.ChartEntry;
import app.util.DateFormatter;
import app.util.DateNavigator;
import app.util.NetworkUtils;

public class VehicleMapActivity
				extends BaseActivity
				 implements MapListener, OnMapReadyCallback
{
	/**
	 * Identifies the permission prompt's result in onActivityResult.
	 */
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 123;
	/**
	 * Dialog id shared by showDialog, onCreateDialog and dismissDialog.
	 */
	private static final int MAP_TYPE_DIALOG_ID = 1001;

	private GoogleMap googleMap;
	private TextView downloadingStatusView;
	private TextView balloonNameView;
	private TextView balloonSpeedView;
	private TextView lastCommunicationView;
	private RelativeLayout balloonLayout;
	private LinearLayout loadingLayout;
	
	private MapController mapOverlay;
	private MachineMapResult vehicles;
	/**
	 * Vehicle whose balloon is shown; null means no selection, and openTripList and the directions
	 * flow read it.
	 */
	ChartEntry selectedVehicle;
	private VehicleStore loadedData;
	/**
	 * Both tasks are replaced on each refresh because an AsyncTask instance can be executed only
	 * once.
	 */
	VehicleDownloadTask vehicleTask;
	MapDownloadTask mapTask;
	/**
	 * True until the first draw, so MapController.showItems learns which call is the initial one.
	 */
	private boolean firstLoad = true;

	private void setupViews() {
		ImageButton btn = (ImageButton) findViewById(R.id.btnSettings);
		btn.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				showDialog(VehicleMapActivity.MAP_TYPE_DIALOG_ID);
			}
		});

		btn = (ImageButton) findViewById(R.id.btnRefresh);
		btn.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				reloadData();
			}
		});

		loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
		loadingLayout.setVisibility(View.INVISIBLE);

		balloonLayout = (RelativeLayout) findViewById(R.id.baloonLayout);
		balloonLayout.setVisibility(View.INVISIBLE);

		balloonNameView = (TextView) findViewById(R.id.baloonVehicleNameTextView);
		balloonSpeedView = (TextView) findViewById(R.id.baloonSpeedTextView);
		lastCommunicationView = (TextView) findViewById(R.id.baloonLastCommunicationTextView);

		ImageButton baloonCloseButton = (ImageButton) findViewById(R.id.baloonCloseButton);
		// PorterDuff CLEAR wipes the background drawable's pixels, leaving the button background
		// transparent.
		baloonCloseButton.getBackground()
				.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
		baloonCloseButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				hideBalloon();
				selectedVehicle = null;
			}
		});

		ImageButton baloonShowTripsButton = (ImageButton) findViewById(R.id.baloonShowTripsButton);
		baloonShowTripsButton.getBackground()
				.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
		baloonShowTripsButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// openTripList reads selectedVehicle, so it must run before the selection is
				// cleared below.
				openTripList();
				hideBalloon();
				selectedVehicle = null;
			}
		});

		ImageButton carButton = (ImageButton) findViewById(R.id.car_button);
		carButton.getBackground()
				.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
		carButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				centerOnUserLocation();
			}
		});

		downloadingStatusView = (TextView) findViewById(R.id.downloadingStatusTextView);
		// Shows the last stored download time before any download has run.
		updateDownloadStatus();
	}

	private void refreshVehicles() {
		if(NetworkUtils.isOnline(getApplicationContext())) {

			// The placeholder tasks from onCreate are still PENDING, so this also cancels a task
			// that never ran; a running task is interrupted before its replacement starts.
			if(vehicleTask.getStatus() != AsyncTask.Status.FINISHED) {
				vehicleTask.cancel(true);
			}

			vehicleTask = new VehicleDownloadTask();
			vehicleTask.execute();
		} else {
			showNoConnection();
		}
	}

	private void refreshMapData() {
		if(NetworkUtils.isOnline(getApplicationContext())) {

			if(mapTask.getStatus() != AsyncTask.Status.FINISHED) {
				mapTask.cancel(true);
			}

			mapTask = new MapDownloadTask();
			mapTask.execute();
		} else {
			showNoConnection();
		}
	}

	private void hideBalloon() {
		balloonLayout.setVisibility(View.INVISIBLE);
	}

	private void updateDownloadStatus() {
		Date date = AppState.getVehiclesOnMapDownloadedDate(getApplicationContext());
		// Hides the spinner, since this runs after a download has finished.
		loadingLayout.setVisibility(View.INVISIBLE);
		downloadingStatusView.setTextColor(getResources().getColor(R.color.DarkGrayColor));
		if(date == null) {
			downloadingStatusView.setText(R.string.noDataStatus);
		} else {
			// A download from today shows only hours and minutes; an older one shows day, month
			// and two-digit year.
			String dateString = DateFormatter.isToday(date)
					? DateFormatter.format(date, "HH':'mm")
					: DateFormatter.format(date, "d'/'MM'/'yy");
			downloadingStatusView.setText(getString(R.string.downloadedStatus) + ":  " + dateString);
		}
	}

	private void showDownloading() {
		// The spinner appears only when there is nothing to show yet; an offline cache with
		// entries keeps the map visible without it.
		if(vehicles == null || vehicles.getVehicles().size() <= 0) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		downloadingStatusView.setText(R.string.downloadingStatus);
		downloadingStatusView.setTextColor(Color.WHITE);
	}

	private void showNoConnection() {
		loadingLayout.setVisibility(View.INVISIBLE);
		downloadingStatusView.setText(R.string.noConnectionStatus);
		downloadingStatusView.setTextColor(Color.RED);
	}

	private void showBalloon(ChartEntry vehicle) {
		// For example, getMaxValue 80 gives the speed label followed by ": 80 km/h"; getDate is
		// formatted with day, full month name, year and time.
		this.balloonNameView.setText(vehicle.getLabel());
		this.balloonSpeedView.setText(getResources().getString(R.string.speed) + ": "
											   + vehicle.getMaxValue() + " km/h");
		this.lastCommunicationView
				.setText(getResources().getString(R.string.updated) + ": " + DateFormatter.formatDate(vehicle.getDate(),
																							"d' 'MMMM' 'yyyy' 'HH':'mm"));
		this.balloonLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a Google Maps directions URI whose four positional placeholders take source latitude,
	 * source longitude, destination latitude and destination longitude, each from String.valueOf
	 * (45.5 becomes "45.5").
	 */
	public static void openDirections(Context context, double sourceLatitude, double sourceLongitude,
									  double destinationLatitude, double destinationLongitude) {
		String uri = "http://maps.google.com/maps?saddr=%1$s,%2$s&daddr=%3$s,%4$s";

		String sourceLat = String.valueOf(sourceLatitude);
		String sourceLng = String.valueOf(sourceLongitude);

		String destLat = String.valueOf(destinationLatitude);
		String destLng = String.valueOf(destinationLongitude);

		uri = String.format(uri, sourceLat, sourceLng, destLat, destLng);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setPackage("com.google.android.apps.maps");
		// The intent is limited to the Google Maps package; when no activity resolves it, nothing
		// happens.
		if(intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}

	private void showVehiclesOnMap() {
		// An empty or missing list draws nothing and leaves firstLoad unchanged.
		if(vehicles != null && vehicles.getVehicles().size() > 0) {
			// With no selection on the map, the selection is taken from AppState on redraw.
			if(selectedVehicle == null) {
				selectedVehicle = AppState.getTripListener();
			}
			mapOverlay.showItems(vehicles.getVehicles(), selectedVehicle, firstLoad);
			// firstLoad is cleared only after an actual draw.
			firstLoad = false;
		}
	}

	private void openTripList() {
		// Expects selectedVehicle to be set; passes its id2, its label and the current time in ISO
		// form, and also stores the label in AppState.
		Intent intent = new Intent(getApplicationContext(), VehicleTripListActivity.class);
		AppState.setUserName(selectedVehicle.getLabel());
		intent.putExtra("VehicleId", selectedVehicle.getId2());
		intent.putExtra("VehicleDescription", selectedVehicle.getLabel());
		intent.putExtra("Date", DateFormatter.formatIso(new Date()));
		startActivity(intent);
	}

	@Override
	public void onMapReady(GoogleMap map)
	{
		this.googleMap = map;
		// MapController is created only here, so showVehiclesOnMap relies on onMapReady having run
		// first.
		this.mapOverlay = new MapController(this, map, this);
		ChartEntry vehicle = AppState.getTripListener();
		if(vehicle != null) {
			selectedVehicle = vehicle;
			// A selection kept in AppState is highlighted and shown before fresh data arrives.
			mapOverlay.onItemSelected(selectedVehicle.getId2());
			showBalloon(selectedVehicle);
		}
		// Downloads start only once the map exists, which keeps mapOverlay non-null when the tasks
		// finish.
		reloadData();
	}

	@Override
	public void onMapClick() {
		hideBalloon();
		selectedVehicle = null;
	}

	@Override
	public void onItemClicked(long id) {
		selectVehicle(id);
	}

	/**
	 * Opens directions from the user's position to the selected vehicle.
	 * Asks for the location permission if it is not granted.
	 */
	public void centerOnUserLocation() {
		// Without the permission, a prompt activity is started and onActivityResult calls this
		// method again once access is granted.
		if(!AppState.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			Intent permissionPromptActivity = new Intent(this, PermissionPromptActivity.class);
			permissionPromptActivity.putExtra("kPermissionIdKey",
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
			startActivityForResult(permissionPromptActivity, LOCATION_PERMISSION_REQUEST_CODE);
			return;
		}

		// The spinner shows until one of the three callbacks below answers.
		hideBalloon();
		loadingLayout.setVisibility(View.VISIBLE);
		LocationFinder locationFinder = new LocationFinder(this);
		locationFinder.requestLocation(new LocationFinder.LocationCallback()
		{
			@Override
			public void onProviderDisabled2() {
				loadingLayout.setVisibility(View.INVISIBLE);
				selectedVehicle = null;
				AppState.showLocationServicesDisabledMessage(VehicleMapActivity.this);
			}

			@Override
			public void onLocation(Location location) {
				loadingLayout.setVisibility(View.INVISIBLE);
				// Latitude comes from getAverage and longitude from getValue; the selection is
				// cleared before directions open, so a further location answer does nothing until
				// a vehicle is selected again.
				if(selectedVehicle != null) {
					double destLatitude = selectedVehicle.getAverage();
					double destLongitude = selectedVehicle.getValue();
					selectedVehicle = null;
					VehicleMapActivity.openDirections(VehicleMapActivity.this, location.getLatitude(),
														 location.getLongitude(),
														 destLatitude, destLongitude);
				}
			}

			@Override
			public void onPermissionDenied() {
				loadingLayout.setVisibility(View.INVISIBLE);
				AppState.showLocationServicesDisabledToast(VehicleMapActivity.this);
			}
		});
	}

	void reloadData() {
		// Clearing both fields stops either task's completion from drawing with data from the
		// previous load; vehicles is refilled from the offline cache in
		// VehicleDownloadTask.onPreExecute.
		vehicles = null;
		loadedData = null;
		refreshVehicles();
		refreshMapData();
	}

	public void selectVehicle(long vehicleId) {
		// Ids come from items drawn from this result.
		if(vehicles == null) {
			return;
		}
		ChartEntry vehicle = vehicles.getVehicleById(vehicleId);
		this.selectedVehicle = vehicle;

		// The balloon shows the entry whose id matches in the current result.
		showBalloon(vehicle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
			if(resultCode == RESULT_OK) {
				// The permission is checked again rather than relying on RESULT_OK alone before
				// retrying.
				if(AppState.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
					centerOnUserLocation();
				}
			}
		}
	}

	private class MapDownloadTask
					extends AsyncTask<Void, Integer, Integer>
	{
		/**
		 * Written on the background thread and published to loadedData only in onPostExecute on
		 * the UI thread.
		 */
		private VehicleStore downloadedData;

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Uses the date range held in AppState, or a default DateNavigator when none is
				// stored.
				DateNavigator navigator = AppState.getLocationTracker();
				if(navigator == null) {
					navigator = new DateNavigator();
				}
				VehicleOverviewGateway gateway = new VehicleOverviewGateway(getApplicationContext(),
																		 navigator.getStartDate(),
																		 navigator.getEndDate(), false);
				// Written from the background thread and copied to loadedData in onPostExecute on the UI thread.
				downloadedData = gateway.getVehicleOverview();

				// 100 marks success and 1 marks any exception; onPostExecute compares against 100.
				return 100;
			} catch(Exception ex) {
				return 1;
			}
		}

		@Override
		protected void onPreExecute() {
			showDownloading();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result == 100) {
				try {
					loadedData = downloadedData;
					// Draws only if a vehicle list is already held, either downloaded or from the
					// offline cache.
					if(loadedData != null && loadedData.getVehicleOverview() != null && vehicles != null) {
						showVehiclesOnMap();
					}
				} catch(Exception ex) {
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.isServerUnavailable,
									  Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class VehicleDownloadTask
					extends AsyncTask<Void, Integer, Integer>
	{
		private MachineMapResult downloadedVehicles;

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				MachineMapGateway gateway = new MachineMapGateway(getApplicationContext());
				downloadedVehicles = gateway.execute();
				// Caching the result lets the next refresh show vehicles at once, before its
				// download completes.
				AppState.setOfflineCache(downloadedVehicles);
				return 100;
			} catch(Exception ex) {
				return 1;
			}
		}

		@Override
		protected void onPreExecute() {
			// Shows the cached list while downloading; showDownloading then skips the spinner when
			// that list has entries.
			VehicleMapActivity.this.vehicles = AppState.getOfflineCache();
			showDownloading();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result == 100) {
				try {
					VehicleMapActivity.this.vehicles = downloadedVehicles;
					// The download time is stored only on success, so the status line keeps the
					// previous time after a failure.
					AppState.setVehiclesOnMapDownloadedDate(new Date(), getApplicationContext());
					updateDownloadStatus();
					// Drawing also needs the overview data from MapDownloadTask; if that task
					// finishes later, it draws instead.
					if(vehicles != null && vehicles.getVehicles() != null && loadedData != null) {
						showVehiclesOnMap();
					}
				} catch(Exception ex) {
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.isServerUnavailable,
									  Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_map);

		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

		// Placeholder tasks let refreshVehicles and refreshMapData call getStatus on the first
		// refresh without a null check.
		vehicleTask = new VehicleDownloadTask();
		mapTask = new MapDownloadTask();

		setupViews();
		// Data loading starts later, from onMapReady.
		initMapFragment();

		getParent();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id == MAP_TYPE_DIALOG_ID) {
			int mapType = googleMap.getMapType();
			// Satellite checks item 0 and normal checks item 1; any other map type gives -1, so no
			// item is checked. The managed dialog is built on the first showDialog and then
			// reused.
			int checkedItem = mapType == GoogleMap.MAP_TYPE_SATELLITE ? 0 : (mapType == GoogleMap.MAP_TYPE_NORMAL ? 1 : -1);

			dialog = new AlertDialog.Builder(this).setTitle(R.string.map_settings_title)
					.setSingleChoiceItems(R.array.select_map_view_items, checkedItem, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) {
							// Item 0 selects the satellite map, item 1 the normal map
							switch(id) {
								case 0:
									googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
									break;
								case 1:
									googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
								default:
									break;
							}
							// Any choice closes the dialog; item 1 reaches the empty default
							// branch after setting the type.
							dismissDialog(MAP_TYPE_DIALOG_ID);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Initializes map fragment
	 */
	public void initMapFragment() {
		// Doing a null check to confirm that we have not already instantiated the map.
		if(googleMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.vehiclesMapView))
							   .getMapAsync(this);
		}
	}
}
