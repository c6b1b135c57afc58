/*
 * Shows work orders as markers on a map and lets the user pick one to see a summary balloon, open
 * its detail screen or get directions to it. Work orders live in a shared list that onStart takes
 * from AppState. reloadWorkOrders fills that list locally and redraws the map, while
 * fetchWorkOrders runs a network task whose result comes back through the RequestListener
 * callbacks and triggers another reload. Each redraw clears the map, adds one marker per located
 * work order and records which id each marker belongs to. A marker tap uses that record to request
 * the work order's details, which fill the balloon when they arrive. The map is delivered
 * asynchronously, so map work starts only once onMapReady has stored it.
 */
package app.workorder.map;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.activities.PermissionPromptActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import base.BaseActivity;

import app.companies.SelectProjectNavigator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import app.flags.LocationFinder;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import kotlin.Lazy;

import json.TicketJsonMapper;

import app.model2.WorkOrder2;

import app.push.token.SettingsStorage;

import app.task.DataEvent;
import app.task.LoadRouteTask;
import app.task.LoadWorkSessionTask;
import app.task.RequestListener;

import app.ticket.ProjectSummary;

import upload.SignatureUploader;

import app.util.DateFormatter;
import app.util.NetworkUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

/**
 * Subclasses supply the layout, the detail activity, the project id and the filter string. The
 * layout must contain every view id that bindViews and initMap look up.
 */
public abstract class WorkOrderMapActivity extends BaseActivity implements RequestListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    /**
     * Null until onMapReady runs; the settings button checks this before opening the map-type
     * dialog, which reads the map type.
     */
    private GoogleMap googleMap;
    /**
     * The work order the balloon and the car button act on. It is set by a marker tap or from
     * AppState.getUserSession, and cleared when the balloon is closed, when the detail screen is
     * opened and when a directions request has finished.
     */
    private WorkOrder2 selectedWorkOrder;
    private ImageView baloonPriorityView;
    private TextView balloonProjectView;
    /**
     * Sent as the session id of the network load; -1 until a project is picked, and again if the
     * picker returns no summary.
     */
    private long selectedProjectId;
    private String selectedProjectName;
    /**
     * Maps each marker added by addMarker to its work order id. It is rebuilt on every
     * fitMapToMarkers call, right after refreshMap has cleared the old markers, so it only holds
     * markers that are still on the map.
     */
    private HashMap<Marker, Long> markerWorkOrders;
    private LinearLayout loadingLayout;
    /**
     * Kept so that an unfinished load can be cancelled before a new one starts.
     */
    private LoadWorkSessionTask workOrdersTask;
    private RelativeLayout balloonLayout;
    private TextView balloonSummaryView;
    private TextView baloonDueDateView;
    /**
     * Kept so that an unfinished detail request can be cancelled when another work order is
     * selected.
     */
    private LoadRouteTask workOrderDetailTask;
    private TextView rightStatusView;
    private TextView leftStatusView;
    private TextView noTasksTextView;

    private Lazy<SettingsStorage> settingsService = KoinJavaComponent.inject(SettingsStorage.class);

    /**
     * Activity started by openWorkOrder with request code 1.
     */
    public abstract Class<?> getDetailActivity();

    /**
     * Passed to the network load as the session key.
     */
    protected abstract String getWorkOrderFilter();

    protected abstract int getLayoutId();

    /**
     * Passed as the first argument of workOrderList.load on each local reload.
     */
    protected abstract int getProjectId();

    /**
     * When a caller has set this, onResume clears it and fetches once from the network.
     */
    protected boolean pendingRefresh;

    /**
     * Passed as the second argument of workOrderList.load; subclasses may override it.
     */
    protected int getPageSize() {
        return 1;
    }

    /**
     * Replaced in onStart by the list held in AppState, so the instance created here is only used
     * if that happens before onStart.
     */
    private SignatureUploader workOrderList = new SignatureUploader(this);
    /**
     * True at start and after the refresh button, so the next fitMapToMarkers zooms to the
     * markers; later reloads leave the camera where the user put it.
     */
    private boolean fitCameraOnLoad = true;

    /**
     * Fills the balloon from the given work order and shows it. onRequestSucceeded calls this only
     * after the detail request has merged fresh data into the selection.
     */
    private void showBalloon(WorkOrder2 workOrder) {
        balloonSummaryView.setText(workOrder.getSummary());
        balloonProjectView.setText(workOrder.getProjectName());
        baloonDueDateView.setText(workOrder.formatDueDate(this, "dd' 'MMMM' 'yyyy"));
        baloonDueDateView.setTextColor(workOrder.getDueColor());
        baloonPriorityView.setImageResource(workOrder.getPriorityIcon());

        balloonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a directions URI from the start and destination coordinates and limits the intent to
     * the maps app package. If no installed app can handle the intent, nothing happens.
     */
    public static void openDirections(Context context, double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        Intent intent = new Intent(
                android.content.Intent.ACTION_VIEW,
                Uri.parse(String.format("http://maps.google.com/maps?saddr=%1$s,%2$s&daddr=%3$s,%4$s", new Object[]{String.valueOf(fromLatitude),
                        String.valueOf(fromLongitude), String.valueOf(toLatitude), String.valueOf(toLongitude)})));
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Puts the work order and the shared list into AppState, where the detail activity and onStart
     * pick them up, then opens the detail screen.
     */
    private void openWorkOrder(WorkOrder2 workOrder) {
        AppState.setUserSession(workOrder);
        AppState.setVehicleRepository(workOrderList);
        Intent workOrderActivity = new Intent(this, getDetailActivity());
        startActivityForResult(workOrderActivity, 1);
    }

    private void setCameraZoom(float zoom) {
        googleMap.animateCamera(
                CameraUpdateFactory.zoomTo(zoom));
    }

    private void addMarker(WorkOrder2 workOrder) {
        // The status icon is decoded into a bitmap so it can be used as the marker icon.
        Bitmap rotateImage = BitmapFactory.decodeResource(AppState.getAppContext().getResources(), workOrder.getStatusIcon());
        // An anchor of 0.5, 0.5 puts the centre of the icon, not its bottom edge, on the work
        // order's position.
        Marker marker = this.googleMap.addMarker(new MarkerOptions().position(new LatLng(workOrder.getLatitude(), workOrder.getLongitude()))
                .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(rotateImage)));
        // Records which work order this marker belongs to, so onMarkerClick can look it up.
        markerWorkOrders.put(marker, workOrder.getId());
    }

    /**
     * Without fine location permission, opens the prompt with request code 123. onActivityResult
     * calls this method again once permission is granted. With permission, it hides the balloon
     * but keeps selectedWorkOrder, shows the loading overlay and asks for the current position.
     * The callback then opens directions from there to the selected work order.
     */
    private void startNavigation() {
        if (!AppState.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Intent permissionPromptIntent = new Intent(this, PermissionPromptActivity.class);
            permissionPromptIntent.putExtra("kPermissionIdKey", new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            startActivityForResult(permissionPromptIntent, 123);
        } else {
            hideBalloon();
            loadingLayout.setVisibility(View.VISIBLE);
            LocationFinder locationFinder = new LocationFinder(this);
            locationFinder.requestLocation(new LocationFinder.LocationCallback() {
                @Override
                public void onLocation(Location location) {
                    loadingLayout.setVisibility(View.INVISIBLE);
                    // The selection can be cleared while the location request is running, for
                    // example by the balloon's close button. In that case no directions are
                    // opened.
                    if (selectedWorkOrder != null) {

                        double toLatitude = selectedWorkOrder.getLatitude();
                        double toLongitude = selectedWorkOrder.getLongitude();
                        // Cleared before opening directions, so a later location callback cannot
                        // open them a second time.
                        selectedWorkOrder = null;
                        openDirections(WorkOrderMapActivity.this, location.getLatitude(), location.getLongitude(), toLatitude, toLongitude);
                    }
                }

                @Override
                public void onPermissionDenied() {
                    loadingLayout.setVisibility(View.INVISIBLE);
                    AppState.showLocationServicesDisabledToast(WorkOrderMapActivity.this);
                }

                @Override
                public void onProviderDisabled2() {
                    loadingLayout.setVisibility(View.INVISIBLE);
                    selectedWorkOrder = null;
                    AppState.showLocationServicesDisabledMessage(WorkOrderMapActivity.this);
                }
            });
        }
    }


    private void hideBalloon() {
        balloonLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * A null list counts as empty. showDownloading uses this to decide whether to show the loading
     * overlay.
     */
    private boolean isWorkOrderListEmpty() {
        return workOrderList == null || workOrderList.getWorkOrders().size() <= 0;
    }

    /**
     * Does nothing when AppState already holds a work order. Otherwise it finds the first work
     * order with a location, zooms to three levels below the maximum and centres on it, then
     * clears the map. reloadWorkOrders redraws the markers right after this call.
     */
    void moveToFirstWorkOrder() {
        selectedWorkOrder = AppState.getUserSession();

        if (selectedWorkOrder == null) {
            List<WorkOrder2> workOrders = workOrderList.getWorkOrders();

            if (workOrders.size() > 0) {
                for (WorkOrder2 workOrder : workOrders) {
                    // A latitude and longitude of 0, 0 is treated as "no location". Such work
                    // orders are skipped here and get no marker in fitMapToMarkers.
                    if (workOrder.getLatitude() != 0 || workOrder.getLongitude() != 0) {
                        setCameraZoom(googleMap.getMaxZoomLevel() - 3);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(workOrder.getLatitude(), workOrder.getLongitude())));
                        googleMap.clear();

                        break;
                    }

                }
            }
        }
    }

    @Override
    public void onRequestEnded(DataEvent event) {
        if (event instanceof LoadWorkSessionTask) {
            showLastUpdated(AppState.getControllersDownloadedDate(getApplicationContext()));
        }
    }

    /**
     * When AppState holds a work order, only that one gets a marker, even at 0, 0, and its details
     * are requested at once. Otherwise, every located work order gets a marker while the running
     * min and max of its coordinates give the bounding box. With an empty list it returns before
     * the end, so fitCameraOnLoad stays true for the next reload.
     */
    protected void fitMapToMarkers() {
        markerWorkOrders = new HashMap<>();
        // Start values lie outside any real coordinate, so the first located work order sets all
        // four bounds. For example, orders at (10, 20) and (12, 25) give a box from (10, 20) to
        // (12, 25).
        double latFrom = 81000000;
        double latTo = -81000000;
        double longFrom = 191000000;
        double longTo = -191000000;
        boolean emptyWorkOrderList = true;
        this.selectedWorkOrder = AppState.getUserSession();

        if (this.selectedWorkOrder != null) {
            emptyWorkOrderList = false;
            latFrom = Math.min(latFrom, selectedWorkOrder.getLatitude());
            latTo = Math.max(latTo, selectedWorkOrder.getLatitude());
            longFrom = Math.min(longFrom, selectedWorkOrder.getLongitude());
            longTo = Math.max(longTo, selectedWorkOrder.getLongitude());
            addMarker(selectedWorkOrder);
            loadWorkOrderDetails(selectedWorkOrder.getId());
        } else {
            if (workOrderList == null || this.workOrderList.getWorkOrders().size() <= 0) {
                return;
            }

            // Stays true only if no work order in the list has a location.
            emptyWorkOrderList = true;

            for (int i = 0; i < this.workOrderList.getWorkOrders().size(); i++) {
                WorkOrder2 workOrder = this.workOrderList.getWorkOrders().get(i);
                double workOrderLat = workOrder.getLatitude();
                double workOrderLong = workOrder.getLongitude();

                if ((workOrderLat != 0 || workOrderLong != 0)) {
                    emptyWorkOrderList = false;
                    latFrom = Math.min(latFrom, workOrderLat);
                    latTo = Math.max(latTo, workOrderLat);
                    longFrom = Math.min(longFrom, workOrderLong);
                    longTo = Math.max(longTo, workOrderLong);
                    addMarker(workOrder);
                }
            }
        }
        if (emptyWorkOrderList) {
            noTasksTextView.setVisibility(View.VISIBLE);
        } else {
            noTasksTextView.setVisibility(View.INVISIBLE);
        }
        if (this.fitCameraOnLoad && !emptyWorkOrderList) {
            LatLng sw = new LatLng(latFrom, longFrom);
            LatLng ne = new LatLng(latTo, longTo);

            // A single point, or several at the same spot, gives an empty box. It is widened by 3
            // degrees of latitude each way, so (10, 20) becomes (7, 20) to (13, 20).
            if (sw.equals(ne)) {
                sw = new LatLng(latFrom - 3, longFrom);
                ne = new LatLng(latTo + 3, longTo);
            }

            LatLngBounds bounds = new LatLngBounds(sw, ne);
            // Fit the bounds on the first camera change, then stop listening
            this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    // Fits the box with 50 pixels of padding. Removing the listener right after
                    // means later pans and zooms by the user are left alone.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                    googleMap.setOnCameraChangeListener(null);
                }
            });
        }
        // Cleared even when nothing was fitted, so a reload after the first one does not move the
        // camera unless the refresh button sets the flag again.
        this.fitCameraOnLoad = false;
    }

    @Override
    public void onRequestSucceeded(DataEvent result) {
        if (result instanceof LoadWorkSessionTask) {
            AppState.setControllersDownloadedDate(new Date(), getApplicationContext());
            workOrderList.update(((LoadWorkSessionTask) result).getSession(), this);

            reloadWorkOrders();
            showLastUpdated(AppState.getControllersDownloadedDate(getApplicationContext()));
        } else if (result instanceof LoadRouteTask) {
            JSONObject workOrderJson = ((LoadRouteTask) result).getRoute();
            if (workOrderJson != null && workOrderJson.has("d")) {
                try {
                    WorkOrder2 workOrder = TicketJsonMapper.parseTicket(workOrderJson.getJSONObject("d"));
                    if (selectedWorkOrder != null) {
                        selectedWorkOrder.update(workOrder);
                        showBalloon(selectedWorkOrder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnMarkerClickListener(this);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().setCompassEnabled(false);

        reloadWorkOrders();
        fetchWorkOrders();
    }

    /**
     * Looks up the views and wires the buttons. It must run after setContentView. The balloon's
     * outer area and its close button both dismiss the balloon and clear the selection, while the
     * inner clickable area opens the selected work order first.
     */
    protected void bindViews() {
        this.loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
        this.loadingLayout.setVisibility(View.INVISIBLE);

        rightStatusView = (TextView) findViewById(R.id.right_status_text_view);
        leftStatusView = (TextView) findViewById(R.id.left_status_text_view);
        leftStatusView.setText(getResources().getString(R.string.company_name));

        showLastUpdated(AppState.getControllersDownloadedDate(getApplicationContext()));

        noTasksTextView = (TextView) findViewById(R.id.no_tasks_text_view);

        ImageButton refreshButton = (ImageButton) findViewById(R.id.refresh_button);
        refreshButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-arms camera fitting so the refreshed markers are framed when the result
                // arrives.
                fitCameraOnLoad = true;
                fetchWorkOrders();
            }
        });

        this.loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
        this.loadingLayout.setVisibility(View.INVISIBLE);

        this.balloonLayout = (RelativeLayout) findViewById(R.id.baloonLayout);
        this.balloonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBalloon();
                selectedWorkOrder = null;
            }
        });
        this.balloonLayout.setVisibility(View.INVISIBLE);

        LinearLayout clickableBaloonLayout = (LinearLayout) findViewById(R.id.baloon_clickable_layout);
        clickableBaloonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWorkOrder(selectedWorkOrder);
                hideBalloon();
                selectedWorkOrder = null;
            }
        });

        balloonSummaryView = (TextView) findViewById(R.id.baloon_summary_text_view);
        balloonProjectView = (TextView) findViewById(R.id.baloon_project_text_view);
        baloonDueDateView = (TextView) findViewById(R.id.baloon_due_date_text_view);
        baloonPriorityView = (ImageView) findViewById(R.id.baloon_priority_image_view);

        ImageButton btnClose = (ImageButton) findViewById(R.id.baloon_close_button);
        btnClose.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBalloon();
                selectedWorkOrder = null;
            }
        });

        ImageButton carButton = (ImageButton) findViewById(R.id.car_button);
        carButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
        carButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNavigation();
            }
        });

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageButton btnSettings = (ImageButton) findViewById(R.id.btnSettings);
        btnSettings.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
        btnSettings.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reads the current map type, so it can only be shown once the map
                // exists.
                if (googleMap != null) {
                    showDialog(1001);
                }
            }
        });

        ImageButton filterButton = (ImageButton) findViewById(R.id.filter_button);
        filterButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
        filterButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFilterClick();
            }
        });
    }

    private void onFilterClick() {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        long id = markerWorkOrders.get(marker);

        for (int i = 0; i < workOrderList.getWorkOrders().size(); i++) {
            WorkOrder2 workOrder = workOrderList.getWorkOrders().get(i);
            if (id == workOrder.getId()) {
                selectWorkOrder(workOrder);
                break;
            }
        }

        return false;
    }

    /**
     * Removes every marker; fitMapToMarkers adds them back afterwards.
     */
    protected void refreshMap() {
        googleMap.clear();
    }

    @Override
    public void onRequestStarted(DataEvent event) {
        showDownloading();
    }

    /**
     * Returns the "no data" text for a null date. A date from today is shown as hours and minutes,
     * for example 14:05. An older date is shown as day, two-digit month and two-digit year, with
     * the slashes quoted as literal text in the pattern.
     */
    public String getStatusText(Date date, Context context) {
        if (date == null) {
            return context.getString(R.string.no_data_status);
        }

        String formattedDate;

        if (DateFormatter.isToday(date)) {
            formattedDate = DateFormatter.format(date, "HH':'mm");
        } else {
            String pattern = "d'" + '/' + "'MM'" + '/' + "'yy";
            formattedDate = DateFormatter.format(date, pattern);
        }

        return context.getString(R.string.downloaded_status) + ":  " + formattedDate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A project was picked in the project selector
        if (requestCode == 8001 && resultCode == 8002) {
            ProjectSummary projectSummary = SelectProjectNavigator.Companion.getTicketProject(data);

            // A missing summary resets the filter to -1 and an empty name. Either way the list is
            // fetched again with the new id.
            selectedProjectId = projectSummary != null ? projectSummary.getProjectId() : -1;
            selectedProjectName = projectSummary != null ? projectSummary.getProjectName() : "";

            fetchWorkOrders();
        }

        // Back from the location permission prompt
        if (requestCode == 123) {
            // Navigation is retried only if the prompt returned OK and the permission is really
            // granted, so a denial does not reopen the prompt in a loop.
            if (resultCode == RESULT_OK
                    && AppState.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                startNavigation();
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

        // Views are bound before the balloon is hidden and the map is requested, because both
        // steps use views from this layout.
        setContentView(getLayoutId());
        bindViews();
        hideBalloon();
        initMap();
        selectedProjectId = -1;
        selectedProjectName = getString(R.string.all_title);
        pendingRefresh = false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        int selectedItem;

        if (id == 1001) {
            selectedItem = googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? 0 : 1;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.map_settings_title).setSingleChoiceItems(R.array.select_map_view_items, selectedItem,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            switch (whichButton) {
                                case 0:
                                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                    break;
                                case 1:
                                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    break;
                                default:
                                    break;
                            }
                            dismissDialog(1001);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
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

        if (pendingRefresh) {
            pendingRefresh = false;
            fetchWorkOrders();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        workOrderList = AppState.getVehicleRepository();

        if (googleMap != null) {
            reloadWorkOrders();

            // On the first run the list is also fetched from the network, once, and the flag is
            // cleared.
            if (AppState.isFirstRun()) {
                fetchWorkOrders();
                AppState.setFirstRun(false);
            }
        }
    }

    /**
     * Offline, this only shows the no-connection status. Online, it cancels any unfinished detail
     * request, so quick taps on several markers end with the last one's details, then starts a new
     * one.
     */
    protected void loadWorkOrderDetails(long workOrderId) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            if (this.workOrderDetailTask != null
                    && this.workOrderDetailTask.getStatus() != AsyncTask.Status.FINISHED) {
                this.workOrderDetailTask.cancel(true);
            }

            workOrderDetailTask = new LoadRouteTask(this);
            workOrderDetailTask.setRouteId(workOrderId);
            workOrderDetailTask.execute();
        } else {
            showNoConnection();
        }
    }

    protected void reloadWorkOrders() {
        // Creates a list if none was set yet, so the load below has something to fill.
        if (workOrderList == null) {
            workOrderList = new SignatureUploader(this);
        }

        // The order matters: load the data, centre on it, report the count, clear the map, then
        // add markers and rebuild the marker-to-id record.
        workOrderList.load(getProjectId(), getPageSize());
        moveToFirstWorkOrder();
        AppState.broadcastWorkOrderCount(this, workOrderList.getCount());
        refreshMap();
        fitMapToMarkers();
    }

    /**
     * Offline, this only shows the no-connection status. Otherwise any unfinished load is
     * cancelled before a new one starts for the selected project and filter. The result arrives in
     * onRequestSucceeded.
     */
    protected void fetchWorkOrders() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            if (workOrdersTask != null
                    && workOrdersTask.getStatus() != AsyncTask.Status.FINISHED) {
                workOrdersTask.cancel(true);
            }

            workOrdersTask = new LoadWorkSessionTask(this);
            workOrdersTask.setSessionId(selectedProjectId);
            workOrdersTask.setSessionKey(getWorkOrderFilter());
            workOrdersTask.execute();
        } else {
            showNoConnection();
        }
    }

    /**
     * The balloon is shown only after the details arrive, in onRequestSucceeded.
     */
    public void selectWorkOrder(WorkOrder2 workOrder) {
        selectedWorkOrder = workOrder;
        loadWorkOrderDetails(workOrder.getId());
    }

    protected void showLastUpdated(Date lastUpdatedDate) {
        this.loadingLayout.setVisibility(View.INVISIBLE);
        rightStatusView.setTextColor(Color.DKGRAY);
        rightStatusView.setText(getStatusText(lastUpdatedDate, this));
    }

    protected void showDownloading() {
        // The loading overlay covers the map only when there is nothing to show yet. The status
        // text always switches to "downloading".
        if (isWorkOrderListEmpty()) {
            this.loadingLayout.setVisibility(View.VISIBLE);
        }

        rightStatusView.setText(R.string.downloading_status);
        rightStatusView.setTextColor(Color.LTGRAY);
    }

    public void initMap() {
        // Requests the map only once; the fragment calls onMapReady with it later.
        if (this.googleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.workorders_map_view);

            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Hides the loading overlay, since no request will run, and shows the no-connection status in
     * red.
     */
    protected void showNoConnection() {
        this.loadingLayout.setVisibility(View.INVISIBLE);
        rightStatusView.setText(R.string.no_connection_status);
        rightStatusView.setTextColor(Color.RED);
    }
}
