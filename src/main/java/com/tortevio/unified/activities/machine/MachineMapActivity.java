/*
 * Shows machines as markers on a Google map and lets the user open a machine's details or get
 * driving directions to it. Loading runs through LoadTask, which refreshData starts when the map
 * becomes ready, on every resume, and on start once a map exists. LoadTask fetches the machine
 * list in the background, caches it in AppState, then draws markers through MapController. Tapping
 * a marker sets selectedMachine and shows a balloon; closing the balloon, clicking the map,
 * opening details and the navigate flow each clear that selection again. A selection stored in
 * AppState seeds the map after a load and is cleared in onStop.
 */
package com.tortevio.unified.activities.machine;

import android.Manifest;
import android.app.Activity;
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

import androidx.fragment.app.FragmentManager;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.PermissionPromptActivity;
import com.tortevio.unified.AppState;
import com.tortevio.unified.CrashReportHandler;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.Date;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.GoogleMap;

import app.api.MachineMapGateway;

import app.model2.MachineInfo;
import app.model2.ChartEntry;

import data.MachineMapResult;


import base.BaseActivity;

import app.util.DateFormatter;
import app.util.NetworkUtils;

import app.flags.LocationFinder;

import map.MapListener;
import map.MapController;

public class MachineMapActivity extends BaseActivity
        implements OnMapReadyCallback, MapListener {
    /**
     * Created in onMapReady and null before then; updateMarkers draws nothing while it is null.
     */
    private MapController markers;

    //== layout elements
    private TextView downloadingStatusTextView;
    /**
     * Shown only while waiting for a location fix; each status update hides it again.
     */
    private LinearLayout loadingIndicatorLayout;
    private TextView balloonVehicleNameTextView;
    private TextView balloonSpeedTextView;
    private TextView balloonLastCommunicationTextView;
    /**
     * Balloon with the selected machine's name, speed and last update; it starts hidden and only
     * showBalloon makes it visible.
     */
    private RelativeLayout balloonLayout;

    //== other
    private GoogleMap map;
    /**
     * Built in onCreate before any refresh can run, so refreshData can always read its status.
     * Each refresh replaces it, since an AsyncTask instance runs only once.
     */
    LoadTask loadTask;
    /**
     * Assigned on the background thread in doInBackground and read on the UI thread by the marker,
     * balloon and selection code.
     */
    private MachineMapResult machines;
    /**
     * The machine whose balloon is or was last shown; null means no selection.
     */
    ChartEntry selectedMachine = null;
    /**
     * True only until the first marker update reaches MapController, which receives it as a flag.
     */
    private boolean firstLoad = true;

    //=== initializations
    private void setupButtons()
    {
        ImageButton settingsButton = (ImageButton) findViewById(R.id.btnSettings);
        // CLEAR mode erases the button background so only the tinted icon is drawn; the other
        // buttons below get the same treatment.
        settingsButton.getBackground().setColorFilter(Color.parseColor("#000000"),
                PorterDuff.Mode.CLEAR);
        settingsButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The settings dialog reads the current map type, so it is offered only after
                // onMapReady.
                if (map != null) {
                    showDialog(1001);
                }
            }
        });

        ImageButton refreshButton = (ImageButton) findViewById(R.id.btnRefresh);
        refreshButton.getBackground().setColorFilter(Color.parseColor("#000000"),
                PorterDuff.Mode.CLEAR);
        refreshButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshData();
            }
        });

        loadingIndicatorLayout = (LinearLayout)findViewById(R.id.loading_indicator_layout);
        loadingIndicatorLayout.setVisibility(View.INVISIBLE);

        balloonLayout = (RelativeLayout)findViewById(R.id.baloonLayout);
        balloonLayout.setVisibility(View.INVISIBLE);
        balloonVehicleNameTextView = (TextView)findViewById(R.id.baloonVehicleNameTextView);
        balloonSpeedTextView = (TextView)findViewById(R.id.baloonSpeedTextView);
        balloonLastCommunicationTextView = (TextView)findViewById(R.id.baloonLastCommunicationTextView);

        // Tapping the balloon body opens the detail screen for the selected machine.
        LinearLayout machineLayout = (LinearLayout)findViewById(R.id.baloon_clickable_layout);
        machineLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideBalloon();
                // Must run before the selection is cleared, because openMachineDetail reads
                // selectedMachine.
                openMachineDetail();
                selectedMachine = null;
            }
        });

        ImageButton closeButton = (ImageButton) findViewById(R.id.baloonCloseButton);
        closeButton.getBackground().setColorFilter(
                Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideBalloon();
                selectedMachine = null;
            }
        });

        ImageButton navigateButton = (ImageButton) findViewById(R.id.car_button);
        navigateButton.getBackground().setColorFilter(
                Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
        navigateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestLocationAndNavigate();
            }
        });

        downloadingStatusTextView = (TextView)findViewById(R.id.downloadingStatusTextView);
        // Shows the last download time from AppState before any new load finishes.
        updateDownloadedStatus();
    }

    /**
     * Offline, the old markers stay and only the status line turns red. Online, a task still
     * pending or running is cancelled and a new one started; for example, onStart followed by
     * onResume starts two loads and the first is cancelled.
     */
    private void refreshData() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
            }
            loadTask = new LoadTask();
            loadTask.execute();
        } else
            showNoConnectionStatus();
    }

    /**
     * Returns 100 on success and 1 when loading throws; onPostExecute treats anything other than
     * 100 as a server failure.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... arg0) {
            try {
                MachineMapGateway machineLoader = new MachineMapGateway(getApplicationContext());
                machines = machineLoader.execute();
                // The result is written to AppState as the offline cache before success is
                // reported.
                AppState.setOfflineCache(machines);
                return 100;
            } catch (Exception e) {
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 100) {
                try {
                    Date saveDate = new Date();
                    // The download time is stamped when the result reaches the UI thread, and
                    // updateDownloadedStatus below reads it back.
                    AppState.setVehiclesOnMapDownloadedDate(saveDate, getApplicationContext());
                    if (machines.getVehicles() != null) {
                        // A selection made in this session is kept. Only when nothing is selected
                        // does the one stored in AppState apply.
                        if (selectedMachine == null) {
                            selectedMachine = AppState.getTripListener();
                        }
                        updateMarkers();
                    }
                } catch (Exception ex) { }
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.isServerUnavailable, Toast.LENGTH_SHORT).show();
            }
            // Runs on both success and failure, so the loading indicator is hidden and the status
            // shows the last good download time.
            updateDownloadedStatus();
        }

        @Override
        protected void onPreExecute() {
        }
    }

    private void hideBalloon() {
        balloonLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the saved download time. No saved time shows the no-data text, a time from today shows
     * only hour and minute such as 14:05, and an older one shows day, month and two-digit year.
     * The text colour is reset because showNoConnectionStatus turns it red.
     */
    private void updateDownloadedStatus() {
        Date date = AppState.getVehiclesOnMapDownloadedDate(getApplicationContext());
        loadingIndicatorLayout.setVisibility(View.INVISIBLE);
        downloadingStatusTextView.setTextColor(0xFF444444);
        if (date == null)
            downloadingStatusTextView.setText(R.string.noDataStatus);
        else {
            String dateString;
            if (DateFormatter.isToday(date)) {
                dateString = DateFormatter.formatDate(date, "HH':'mm");
            } else {
                dateString = DateFormatter.formatDate(date, "d'/'MM'/'yy");
            }
            String downloaded = getString(R.string.downloadedStatus);
            dateString = downloaded + ":  " + dateString;
            downloadingStatusTextView.setText(dateString);
        }
    }

    private void showNoConnectionStatus() {
        loadingIndicatorLayout.setVisibility(View.INVISIBLE);
        downloadingStatusTextView.setText(R.string.noConnectionStatus);
        downloadingStatusTextView.setTextColor(0xFFFF0000);
    }

    private void showBalloon(ChartEntry vehicle) {
        balloonVehicleNameTextView.setText(vehicle.getLabel());
        // Speed comes from the entry's maximum value and is labelled in km/h.
        String speedString = getResources().getString(R.string.speed) + ": "
                + vehicle.getMaxValue() + " km/h";
        balloonSpeedTextView.setText(speedString);
        String updatedString = getResources().getString(R.string.updated) + ": "
                + DateFormatter.formatDate(vehicle.getDate(),
                        "d' 'MMMM' 'yyyy' 'HH':'mm");
        balloonLastCommunicationTextView.setText(updatedString);

        balloonLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Builds a directions request from the two coordinates, each pair written as
     * latitude,longitude, and restricts it to the Google Maps app. If no installed activity can
     * handle it, nothing happens and no error is shown.
     */
    public static void openGoogleMapsDirections(Context context, double fromLat, double fromLng, double toLat, double toLng) {
        final String oURL = "http://maps.google.com/maps?"
                + "saddr="
                + String.format("%1$s,%2$s", String.valueOf(fromLat), String.valueOf(fromLng))
                + "&" + "daddr="
                + String.format("%1$s,%2$s", String.valueOf(toLat), String.valueOf(toLng));
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(oURL));
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    private void openMachineDetail() {
        // Only the id, the label as name and the minimum value as status are copied into the
        // MachineInfo passed under the Machine extra.
        MachineInfo machine = new MachineInfo();
        machine.setId(selectedMachine.getId());
        machine.setName(selectedMachine.getLabel());
        machine.setStatus(selectedMachine.getMinValue());

        Intent intent = new Intent(this, MachineDetailActivity.class);
        intent.putExtra("Machine", machine);
        startActivity(intent);
    }

    private void updateMarkers() {
        // Needs both the map controller and a non-empty vehicle list; an empty list leaves the
        // current markers untouched.
        if (markers != null && machines != null && machines.getVehicles().size() > 0) {
            markers.showItems(machines.getVehicles(), selectedMachine, firstLoad);
            firstLoad = false;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // The controller is built before refreshData so that the load it starts can draw markers.
        markers = new MapController(this, map, this);

        refreshData();
    }

    public void requestLocationAndNavigate() {

        // Without fine location permission, a prompt activity is started with request code 123 and
        // this method returns; onActivityResult calls it again once permission is granted.
        if (!AppState.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Intent promp = new Intent(this, PermissionPromptActivity.class);
            String permission = Manifest.permission.ACCESS_FINE_LOCATION;
            String[] permissions = new String[] { permission };
            promp.putExtra("kPermissionIdKey", permissions);

            startActivityForResult(promp, 123);
            return;
        }

        hideBalloon();
        LocationFinder finder = new LocationFinder(this);
        loadingIndicatorLayout.setVisibility(View.VISIBLE);
        // The destination is read when the location arrives, not when the button was tapped; if
        // the selection was cleared meanwhile, no directions open.
        finder.requestLocation(new LocationFinder.LocationCallback() {
            public void onLocation(Location location) {
                loadingIndicatorLayout.setVisibility(View.INVISIBLE);

                if (selectedMachine != null){
                    double destLat = selectedMachine.getLatitude();
                    double destLng = selectedMachine.getLongitude();

                    // The selection is cleared before leaving for the maps app.
                    selectedMachine = null;
                    openGoogleMapsDirections(MachineMapActivity.this, location.getLatitude(), location.getLongitude(), destLat, destLng);
                }
            }
            public void onPermissionDenied() {
                loadingIndicatorLayout.setVisibility(View.INVISIBLE);
                // A denied permission drops the selection, while a disabled provider below keeps
                // it.
                selectedMachine = null;
                AppState.showLocationServicesDisabledToast(MachineMapActivity.this);
            }
            public void onProviderDisabled2() {
                loadingIndicatorLayout.setVisibility(View.INVISIBLE);
                AppState.showLocationServicesDisabledMessage(MachineMapActivity.this);
            }
        });
    }

    //== other methods

    @Override
    public void onItemClicked(long id) {
        selectMachine(id);
    }

    @Override
    public void onMapClick() {
        hideBalloon();
        selectedMachine = null;
    }

    public void selectMachine(long id) {
        // Replaces the selection with the machine looked up by id in the last loaded result, then
        // shows its balloon.
        selectedMachine = machines.getVehicleById(id);
        showBalloon(selectedMachine);
    }

    public void initMap() {
        // Requests the map only when none is held; the fragment then calls onMapReady on the main
        // thread.
        if (map == null) {
            FragmentManager fm = getSupportFragmentManager();
            SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.vehiclesMapView);
            mapFragment.getMapAsync(this);
        }
    }

    public void applyTitle(String title, TextView titleHolder) {
        titleHolder.setText(title);
    }

    //============== android overrides ==============//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123 && resultCode == RESULT_OK) {
            // The permission is checked again rather than relying on the result code alone.
            boolean isGranted = AppState.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);

            if (isGranted)
                requestLocationAndNavigate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.machine_map);

        // Installs the crash handler for every thread in the process, replacing any handler set
        // before, each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler ( new CrashReportHandler(this));

        // Must come before setupButtons and initMap, whose refresh paths call
        // loadTask.getStatus().
        loadTask = new LoadTask();
        setupButtons();
        initMap();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 1001) {
            // Index 0 is satellite and 1 covers every other map type, matching the cases in the
            // click handler below.
            int checkedItem = map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? 0 : 1;
            // When this activity runs inside an activity group, the dialog is built on the parent
            // activity.
            Activity activity = getParent();
            if (activity == null) {
                activity = this;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.map_settings_title)
                    .setSingleChoiceItems(R.array.select_map_view_items, checkedItem,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    switch (which) {
                                        case 0:
                                            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                            break;
                                        case 1:
                                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                            break;
                                    }
                                    // Dismissing by id keeps the dialog managed by the activity,
                                    // so later showDialog calls with the same id reuse it instead
                                    // of calling onCreateDialog again.
                                    dismissDialog(1001);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    return; // do nothing
                                }
                            });
            dialog = builder.create();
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
        // Refreshes each time the activity comes to the front; before the map is ready, the result
        // is cached but no markers are drawn.
        refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The activity is about to become visible.
        if (map != null) {
            // Skipped before the first onMapReady, which starts its own load.
            refreshData();
        }
    }

    @Override
    protected void onStop() {
        // Clears the stored selection that LoadTask falls back to, so it is not reused after the
        // activity stops.
        AppState.setTripListener(null);
        super.onStop();
    }
}
