/*
 * Shows the trips of one vehicle, or of the logged-in user when no vehicle id is given, for the
 * range around a date the user can step through, and lets the user toggle a trip's priority value.
 * Start-up reads the description, id and date extras and builds the views. It then starts a
 * background load whose result replaces tripData, refreshes the adapter and rebuilds a row of day
 * labels that jump to each date's section. The arrow buttons, the refresh button and
 * pull-to-refresh all go through reloadTrips, which picks the user or vehicle loader. A confirmed
 * swipe saves the toggled value through either a TicketActionTask or a TripTypeUpdateTask, and the
 * three type buttons send a type for the vehicle whose reply, handled in onRequestSucceeded,
 * decides which button is highlighted.
 */
package com.tortevio.unified.activities.vallevel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.CrashReportHandler;
import com.tortevio.unified.uicontrols.PullToRefreshListView;

import base.BaseActivity;

import app.api.TelbeNoGateway;
import app.api.SetTripJournalGateway;
import app.api.UserTripsGateway;
import app.journal.adapters.ItemListAdapter;
import app.model2.ToggleFlag;
import app.model2.WorkOrder;
import app.task.DataEvent;
import app.task.FetchTicketDetailTask;
import app.task.FetchTicketHistoryTask;
import app.task.RequestListener;
import app.task.TicketActionTask;
import app.ui.ListInteractionHelper;
import app.util.DateFormatter;
import app.util.DateNavigator;
import app.util.NetworkUtils;

import data.TripData;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleTripListActivity extends BaseActivity implements
        RequestListener, ListInteractionHelper.ListInteractionListener {

    /**
     * Adapter fed from tripData; the swipe and click handlers look up its items, and its section
     * offsets give the day labels their jump positions.
     */
    ItemListAdapter tripAdapter;
    /**
     * Trip picked by the last swipe; the confirm dialog, both save methods and both save callbacks
     * read or update it, so it must be set before confirmSwipe runs.
     */
    WorkOrder selectedTrip;

    /**
     * An AsyncTask can execute only once, so each save replaces these tasks with new instances,
     * first cancelling the old one if it has not finished.
     */
    TripTypeUpdateTask tripTypeUpdateTask;
    TicketActionTask tripUpdateTask;

    private PullToRefreshListView tripListView;
    private LinearLayout loadingLayout;

    private LinearLayout dateChooserLayout;
    private DateNavigator dateNavigator;
    private Date date;

    private TextView dateLabel;

    private Button privateButton;
    private Button workButton;
    private Button automaticButton;

    /**
     * Created in onCreate so the status checks in loadVehicleTrips and loadAllTrips have an object
     * to ask before the first load.
     */
    VehicleTripsLoadTask vehicleTripsTask;
    AllTripsLoadTask allTripsTask;
    /**
     * Stays false until the first onResume ends, so that first resume does not repeat the load
     * onCreate already started.
     */
    private boolean hasResumed = false;

    /**
     * Replaced as a whole by each successful load, and handed to other screens through
     * AppState.setDataStore before they start.
     */
    private TripData tripData;
    private String vehicleDescription;
    /**
     * -1 means no vehicle: trips are loaded for the logged-in user, and swipes or taps on trips
     * without a duration value are ignored.
     */
    private long vehicleId;

    /**
     * Type names sent by the three buttons and compared case-insensitively with the server's reply
     * in highlightTypeButton.
     */
    private final String privateTypeName = "Private";
    private final String workTypeName = "Work";
    private final String automaticTypeName = "Automatic";
    private final String notAllowedTypeName = "NotAllowed";

    /**
     * Request that sends a new type for vehicleId; its reply arrives in onRequestSucceeded, where
     * the note it carries becomes the highlighted type.
     */
    private FetchTicketDetailTask tripTypeUpdateRequest = null;
    /**
     * Request that reads the vehicle's current type when the screen is created.
     */
    private FetchTicketHistoryTask tripTypeFetchTask = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.trip_list);
        // Set as the default for every thread without its own handler, so uncaught exceptions from
        // then on go to CrashReportHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
        tripData = new TripData();
        tripAdapter = new ItemListAdapter(tripData, this);

        // Defaults that hold when the intent has no extras: id -1 and an empty description, which
        // the user-mode check below replaces.
        this.vehicleId = -1;
        this.vehicleDescription = "";
        Bundle inputParameters = getIntent().getExtras();
        if (inputParameters != null) {
            vehicleDescription = inputParameters.getString("VehicleDescription");
            this.vehicleId = inputParameters.getLong("VehicleId", -1);
            this.date = DateFormatter.parseDate(inputParameters.getString("Date"));
        }

        // Falls back to the current date when no usable date was passed in.
        if (this.date == null)
            this.date = new Date();

        // In user mode with no description, the header shows the logged-in user instead.
        if (vehicleId == -1 && vehicleDescription.equalsIgnoreCase(""))
            vehicleDescription = AppState.getLoggedInUser(this.getApplicationContext());

        // initViews must run before updateDateLabel because it looks up dateLabel; the arrow
        // listeners only read dateNavigator when tapped, so creating it afterwards is fine.
        initViews();

        dateNavigator = new DateNavigator(date);
        updateDateLabel();

        this.hasResumed = false;
        // These instances are never executed: each load and save cancels and replaces them before
        // running, and they exist only so the getStatus checks have an object.
        this.vehicleTripsTask = new VehicleTripsLoadTask();
        this.allTripsTask = new AllTripsLoadTask();
        this.tripTypeUpdateTask = new TripTypeUpdateTask();
        this.tripUpdateTask = new TicketActionTask(this);

        // Both requests start together; trips and the type highlight arrive independently.
        reloadTrips();
        loadTripTypes();
    }

    private void loadAllTrips() {
        // A load still pending or running is cancelled, so its onPostExecute cannot overwrite the
        // new result, then a fresh task runs; without a network only a toast appears and the list
        // keeps its old data.
        if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            if (allTripsTask.getStatus() != AsyncTask.Status.FINISHED)
                allTripsTask.cancel(true);
            allTripsTask = new AllTripsLoadTask();
            allTripsTask.execute();
        } else {
            Toast.makeText(this.getApplicationContext(),
                    R.string.no_connection_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the logged-in user's trips for the navigator's current start and end dates off the UI
     * thread.
     */
    private class AllTripsLoadTask extends AsyncTask<Void, Integer, Integer> {

        private TripData loadedData;

        @Override
        protected Integer doInBackground(Void... params) {
            // 100 marks success and 1 marks any exception; onPostExecute branches on these two
            // codes only.
            try {
                UserTripsGateway gateway = new UserTripsGateway(
                        VehicleTripListActivity.this.getApplicationContext(),
                        VehicleTripListActivity.this.dateNavigator.getStartDate(),
                        VehicleTripListActivity.this.dateNavigator.getEndDate());
                loadedData = gateway.execute();
                return 100;
            } catch (Exception ex) {
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The loading view is hidden and the pull-to-refresh state ended on both outcomes, so
            // a failed load leaves neither showing.
            loadingLayout.setVisibility(View.INVISIBLE);

            if (result == 100) {
                // Only a successful load replaces tripData; on failure the previous trips stay on
                // screen.
                tripData = loadedData;
                // Errors while refreshing the views are swallowed so onRefreshComplete below still
                // runs.
                try {
                    refreshTripList();
                } catch (Exception ignored) {
                }
            } else {
                Toast.makeText(VehicleTripListActivity.this.getApplicationContext(),
                        R.string.isServerUnavailable, Toast.LENGTH_SHORT).show();
            }
            tripListView.onRefreshComplete();
        }

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the chosen type for the whole vehicle, not for one trip; the highlight changes only
     * after the server answers true.
     */
    private void setTripType(String tripType) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            tripTypeUpdateRequest = new FetchTicketDetailTask(this,this);
            tripTypeUpdateRequest.setTicketId(vehicleId);
            tripTypeUpdateRequest.setNote(tripType);
            tripTypeUpdateRequest.execute();
        } else {
            AppState.showNoConnectionToast(this);
        }
    }

    private void setupListMargins() {
        // Looks the list up again by id; the cast requires its layout params to be
        // MarginLayoutParams.
        this.tripListView = (PullToRefreshListView) this.findViewById(R.id.tripListView);
        ViewGroup.MarginLayoutParams menuLayoutParams = (ViewGroup.MarginLayoutParams) this.tripListView
                .getLayoutParams();

        LinearLayout dateLayout = (LinearLayout) this.findViewById(R.id.dateChooserLayout);
        ViewGroup.MarginLayoutParams dateLayoutParams = (ViewGroup.MarginLayoutParams) dateLayout
                .getLayoutParams();
        // Converts 7 and 30 dip to pixels for the screen density and truncates, e.g. at density
        // 2.0 this gives 14 px on the left and 60 px on the right.
        menuLayoutParams.setMargins((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 7, this.getResources().getDisplayMetrics()), 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this
                        .getResources().getDisplayMetrics()), 0);
        dateLayoutParams.setMargins(0, 0, 0, 0);

        // This activity is both the context and the listener, supplying the list through
        // getListView and receiving onItemSwipe and onItemClick.
        new ListInteractionHelper(this, this).attach();
    }

    /**
     * The row is made visible first; a known name then gives exactly one button the orange
     * background.
     */
    private void highlightTypeButton(String typeName) {
        LinearLayout buttons = (LinearLayout) findViewById(R.id.trip_type_buttons);
        buttons.setVisibility(View.VISIBLE);

        if (typeName.equalsIgnoreCase(privateTypeName)) {
            this.privateButton.setBackgroundResource(R.color.OrangeColor);
            this.workButton.setBackgroundResource(R.drawable.navigation_bar);
            this.automaticButton.setBackgroundResource(R.drawable.navigation_bar);
        } else if (typeName.equalsIgnoreCase(workTypeName)) {
            this.privateButton.setBackgroundResource(R.drawable.navigation_bar);
            this.workButton.setBackgroundResource(R.color.OrangeColor);
            this.automaticButton.setBackgroundResource(R.drawable.navigation_bar);
        } else if (typeName.equalsIgnoreCase(automaticTypeName)) {
            this.privateButton.setBackgroundResource(R.drawable.navigation_bar);
            this.workButton.setBackgroundResource(R.drawable.navigation_bar);
            this.automaticButton.setBackgroundResource(R.color.OrangeColor);
        } else {
            // Any other reply, such as the NotAllowed name or an unknown string, hides the whole
            // button row.
            buttons.setVisibility(View.GONE);
        }
    }

    private void openEditActivity() {
        // The current trips go to the edit screen through AppState rather than the intent, with
        // the navigator's date so the editor opens on the same day.
        if (tripData != null) {
            Intent intent = new Intent(this, VehicleEditTripListActivity.class);
            AppState.setDataStore(tripData);
            intent.putExtra("VehicleDescription", this.vehicleDescription);
            intent.putExtra("VehicleId", this.vehicleId);
            intent.putExtra("Date", DateFormatter.formatDate(this.dateNavigator.getDate()));
            this.startActivity(intent);
        }
    }

    private void updateDateLabel() {
        dateLabel.setText(this.dateNavigator.getDateLabel());
    }

    private void refreshTripList() {
        // Skipped when the load returned no trip list, leaving the adapter and day labels
        // unchanged.
        if (tripData.getTrips() != null) {
            tripAdapter.updateItems(tripData);
            tripAdapter.notifyDataSetChanged();
            // The day labels are rebuilt after the adapter update because their jump positions
            // come from its new section offsets.
            buildDateChooser();
        }
    }

    private void buildDateChooser() {
        // Cleared first so repeated loads do not stack labels.
        dateChooserLayout.removeAllViews();

        int i = 0;
        for (Pair<Date, Integer> date : this.tripData.getDates()) {

            TextView dateView = new TextView(this);
            // Pattern "d" gives the day of month without a leading zero, e.g. 5 for the fifth.
            dateView.setText(DateFormatter.formatWithPattern(date.first, "d"));
            dateView.setTextColor(android.graphics.Color.BLUE);
            dateView.setGravity(Gravity.CENTER);
            dateView.setTextSize(12);
            // MATCH_PARENT width with weight 1 gives each label an equal share of the row, so four
            // dates get a quarter each.
            dateView.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

            // The i-th date maps to the i-th section, e.g. the second label jumps to
            // getSectionOffset(1); the value is fixed until the next rebuild.
            final int position = tripAdapter.getSectionOffset(i);

            dateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VehicleTripListActivity.this.tripListView.setSelection(position);
                }
            });

            dateChooserLayout.addView(dateView);

            i++;
        }
    }

    private void initViews() {

        ImageButton arrowLeftButton = (ImageButton) this.findViewById(R.id.arrowLeftButton);
        // Black with DST_OUT clears the button's background drawing, leaving only the icon, which
        // is then tinted dark gray.
        arrowLeftButton.getBackground().setColorFilter(Color.parseColor("#000000"),
                android.graphics.PorterDuff.Mode.DST_OUT);
        arrowLeftButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));

        arrowLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is updated first, then the trips reload for the navigator's new start
                // and end dates.
                VehicleTripListActivity.this.dateNavigator.previous();
                VehicleTripListActivity.this.updateDateLabel();
                VehicleTripListActivity.this.reloadTrips();
            }
        });

        ImageButton arrowRightButton = (ImageButton) this.findViewById(R.id.arrowRightButton);
        arrowRightButton.getBackground().setColorFilter(Color.parseColor("#000000"),
                android.graphics.PorterDuff.Mode.DST_OUT);
        arrowRightButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));

        arrowRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VehicleTripListActivity.this.dateNavigator.next();
                VehicleTripListActivity.this.updateDateLabel();
                VehicleTripListActivity.this.reloadTrips();
            }
        });

        Button editButton = (Button) this.findViewById(R.id.editButton);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditActivity();
            }
        });

        ImageButton refreshButton = (ImageButton) this.findViewById(R.id.refreshTripListButton);
        refreshButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));

        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadTrips();
            }
        });

        dateLabel = (TextView) this.findViewById(R.id.dateIntervalLabel);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
        // Hidden until a load or request starts.
        loadingLayout.setVisibility(View.INVISIBLE);

        ((TextView) this.findViewById(R.id.vehicleNameLabel)).setText(vehicleDescription);

        dateChooserLayout = (LinearLayout) this.findViewById(R.id.dateChooserLayout);

        // The adapter is set here, before setupListMargins looks the same view up again.
        this.tripListView = (PullToRefreshListView) this.findViewById(R.id.tripListView);
        this.tripListView.setAdapter(tripAdapter);
        this.tripListView.setDividerHeight(0);
        this.tripListView.setVerticalScrollBarEnabled(false);
        // Pull-to-refresh takes the same path as the refresh button; the load task calls
        // onRefreshComplete when it ends.
        this.tripListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadTrips();
            }
        });

        privateButton = (Button) this.findViewById(R.id.private_button);
        privateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTripType(privateTypeName);
            }
        });

        workButton = (Button) this.findViewById(R.id.work_button);
        workButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTripType(workTypeName);
            }
        });

        automaticButton = (Button) this.findViewById(R.id.auto_button);
        automaticButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTripType(automaticTypeName);
            }
        });

        // The type buttons stay hidden until a type reply matches a known name.
        LinearLayout layout = (LinearLayout) findViewById(R.id.trip_type_buttons);
        layout.setVisibility(View.GONE);

        // Runs last because it attaches the interaction helper to the list set up above.
        setupListMargins();
    }

    /**
     * Asks for the vehicle's current type; in user mode the id sent is -1.
     */
    private void loadTripTypes() {

        if (NetworkUtils.isNetworkAvailable(this)) {
            tripTypeFetchTask = new FetchTicketHistoryTask(this,this);
            tripTypeFetchTask.setTicketId(vehicleId);
            tripTypeFetchTask.execute();
        } else {
            AppState.showNoConnectionToast(this);
        }
    }

    // Without a vehicle id the trips of the current user are loaded instead of a vehicle's trips
    private void reloadTrips() {
        if (this.vehicleId == -1)
            loadAllTrips();
        else
            loadVehicleTrips();
    }

    private void loadVehicleTrips() {
        if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            // Same cancel-then-replace pattern as loadAllTrips, for the vehicle loader.
            if (vehicleTripsTask.getStatus() != AsyncTask.Status.FINISHED)
                vehicleTripsTask.cancel(true);
            vehicleTripsTask = new VehicleTripsLoadTask();
            vehicleTripsTask.execute();
        } else {
            Toast.makeText(this.getApplicationContext(),
                    R.string.no_connection_message, Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes only: after the app returned from the background the trips are
        // refetched and the shared flag cleared; otherwise the rows are just redrawn from the
        // current tripData.
        if (hasResumed) {
            if (AppState.isWasInBackground()) {
                this.reloadTrips();
                AppState.setWasInBackground(false);
            } else {
                if (tripListView != null && tripAdapter != null)
                    tripAdapter.notifyDataSetChanged();
            }
        }
        hasResumed = true;
    }

    /**
     * Loads one vehicle's trips for the navigator's range; result codes and view handling match
     * AllTripsLoadTask.
     */
    private class VehicleTripsLoadTask extends AsyncTask<Void, Integer, Integer> {

        private TripData loadedData;

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                TelbeNoGateway gateway = new TelbeNoGateway(
                        VehicleTripListActivity.this.getApplicationContext(),
                        VehicleTripListActivity.this.dateNavigator.getStartDate(),
                        VehicleTripListActivity.this.dateNavigator.getEndDate(), VehicleTripListActivity.this.vehicleId, null);
                loadedData = gateway.execute();
                return 100;
            } catch (Exception ex) {
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            loadingLayout.setVisibility(View.INVISIBLE);

            if (result == 100) {
                tripData = loadedData;
                try {
                    refreshTripList();
                } catch (Exception ignored) {
                }
            } else {
                Toast.makeText(VehicleTripListActivity.this.getApplicationContext(),
                        R.string.isServerUnavailable, Toast.LENGTH_SHORT).show();
            }
            tripListView.onRefreshComplete();
        }

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestSucceeded(DataEvent data) {

        // Dispatches on the request's concrete type; a missing or mistyped "d" field only prints
        // the stack trace.
        if (data instanceof FetchTicketHistoryTask) {
            FetchTicketHistoryTask task = (FetchTicketHistoryTask) data;

            JSONObject ticket = task.getResult();
            try {
                // The server's type name, passed to highlightTypeButton.
                String type = ticket.getString("d");

                highlightTypeButton(type);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if (data instanceof FetchTicketDetailTask) {
            FetchTicketDetailTask task = (FetchTicketDetailTask) data;
            JSONObject ticket = task.getResult();
            try {
                // True means the server accepted the type; the button then follows the type this
                // request sent, not a value from the reply.
                boolean valid = ticket.getBoolean("d");
                if (valid) {
                    String type = task.getNote();
                    highlightTypeButton(type);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if (data instanceof TicketActionTask) {
            TicketActionTask task = (TicketActionTask) data;

            // A null result changes nothing; a disabled flag means the server refused the save.
            if (task.getResult() != null) {
                if (task.getResult().isEnabled()) {
                    // The status sent with the request, 0 or 1, becomes the trip's new priority.
                    this.selectedTrip.setPriority(task.getStatusCode());
                    this.tripAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.savingTripFailed,
                            Toast.LENGTH_SHORT).show();
                }
            }

        }

        // Runs for every kind of request, including ones not matched above.
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public ListView getListView() {
        return this.tripListView;
    }

    /**
     * Asks before saving: on yes, a trip whose end time is -1 goes through saveTrip and any other
     * through saveTripTypes; no does nothing.
     */
    void confirmSwipe() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert_warning_title))
                .setMessage(getString(R.string.swipe_confirmation))
                .setPositiveButton(getString(R.string.alert_dialog_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (selectedTrip.getEndTime() == -1)
                                    saveTrip(selectedTrip);
                                else
                                    saveTripTypes(selectedTrip);
                            }
                        })
                .setNegativeButton(getString(R.string.alert_dialog_no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    @Override
    public void onItemSwipe(boolean swipeDirectionLeft, int position) {

        // List positions are one ahead of adapter indexes, so list row 1 maps to item 0.
        selectedTrip = tripAdapter.getItem(position - 1);

        // In user mode a trip whose duration is -1 is ignored, since saveTrip would fall back to
        // vehicleId, which is -1 here.
        if (vehicleId == -1 && selectedTrip.getDuration() == -1)
            return;

        confirmSwipe();

    }

    @Override
    public void onItemClick(ListAdapter adapter, int position) {
        // A duration of -1 is filled with vehicleId before the trip is handed on; in user mode
        // there is nothing to fill it with, so the tap is ignored.
        Intent intent = new Intent(this, VehicleDetailTripActivityGroup.class);
        WorkOrder workOrder = tripAdapter.getItem(position - 1);

        if (workOrder != null) {

            if (workOrder.getDuration() == -1) {
                if (vehicleId == -1) {
                    return;
                } else {
                    workOrder.setDuration(vehicleId);
                }
            }

            // The detail screen gets the trips and the tapped trip through AppState; only the
            // description goes in the intent.
            AppState.setDataStore(tripData);
            AppState.setFilterState(workOrder);

            intent.putExtra("VehicleDescription", vehicleDescription);
            this.startActivity(intent);
        }
    }

    /**
     * Toggles the priority: 1 becomes 0 and any other value becomes 1, e.g. 0 gives 1 and 2 gives
     * 1. The reply arrives in onRequestSucceeded as a TicketActionTask.
     */
    void saveTrip(WorkOrder trip) {

        int status = (trip.getPriority() == 1) ? 0 : 1;

        if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {

            if (tripUpdateTask.getStatus() != AsyncTask.Status.FINISHED) {
                tripUpdateTask.cancel(true);
            }

            tripUpdateTask = new TicketActionTask(this);
            tripUpdateTask.setStatusCode(status);
            // Reads selectedTrip, which is also the trip that confirmSwipe passes in.
            tripUpdateTask.setComment(selectedTrip.getReference());
            tripUpdateTask.setNote(selectedTrip.getTitle());
            // The trip's duration serves as the ticket id when set; -1 falls back to the vehicle
            // id.
            if (selectedTrip.getDuration() != -1)
                tripUpdateTask.setTicketId(selectedTrip.getDuration());
            else
                tripUpdateTask.setTicketId(vehicleId);
            tripUpdateTask.execute();

        } else {
            Toast.makeText(this.getApplicationContext(),
                    R.string.no_connection_message, Toast.LENGTH_SHORT).show();

        }
    }

    void saveTripTypes(WorkOrder trip) {
        // Same toggle as saveTrip; the server's answer is applied in
        // TripTypeUpdateTask.onPostExecute.
        int tripType = (trip.getPriority() == 1) ? 0 : 1;

        if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {

            if (tripTypeUpdateTask.getStatus() != AsyncTask.Status.FINISHED)
                tripTypeUpdateTask.cancel(true);

            tripTypeUpdateTask = new TripTypeUpdateTask();
            // The end time is sent as the trip id, and the reference and title as the start and
            // end strings.
            tripTypeUpdateTask.tripId = this.selectedTrip.getEndTime();
            tripTypeUpdateTask.tripType = tripType;
            tripTypeUpdateTask.startDate = this.selectedTrip.getReference();
            tripTypeUpdateTask.endDate = this.selectedTrip.getTitle();
            tripTypeUpdateTask.execute();
        } else {
            Toast.makeText(this.getApplicationContext(),
                    R.string.no_connection_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called for requests that report through RequestListener, so the loading view covers them as
     * well as the local tasks.
     */
    @Override
    public void onRequestStarted(DataEvent event) {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestEnded(DataEvent event) {
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends one trip's new value through SetTripJournalGateway off the UI thread; saveTripTypes
     * fills the fields before execute.
     */
    private class TripTypeUpdateTask extends AsyncTask<Void, Integer, Integer> {

        private Long tripId;
        private int tripType;
        private ToggleFlag taskResult;
        private String startDate;
        private String endDate;

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                SetTripJournalGateway gateway = new SetTripJournalGateway(VehicleTripListActivity.this
                        .getApplicationContext(), tripId, tripType, startDate, endDate);
                taskResult = gateway.execute();
                return 100;
            } catch (Exception ex) {
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            loadingLayout.setVisibility(View.INVISIBLE);

            // With an enabled flag the selected trip takes the value sent and the list redraws; a
            // disabled flag shows the save-failed toast, and a null result shows nothing.
            if (result == 100) {
                try {
                    if (taskResult != null) {

                        if (taskResult.isEnabled()) {
                            VehicleTripListActivity.this.selectedTrip.setPriority(tripType);
                            VehicleTripListActivity.this.tripAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(VehicleTripListActivity.this.getApplicationContext(),
                                    R.string.savingTripFailed, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    // Errors while applying the result are logged rather than thrown.
                    Log.e("___DetailTripActivity -updateTripTypes -onPostExecute", ex
                            .getLocalizedMessage());
                }
            } else {
                // Code 1 means the gateway call threw, whatever the cause.
                Toast.makeText(VehicleTripListActivity.this.getApplicationContext(),
                        R.string.isServerUnavailable, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

}
