/*
 * Lists the rental trips of a date range and runs the partner report for that range's month.
 * onCreate binds the views, builds a DateRange from the "Date" extra or the current moment, and
 * calls refreshTripList. refreshTripList loads the trips and the state of the attest button, and
 * pendingLoads counts them so the spinner hides once both finish. PartnerSession picks one of two
 * backends: tasks that report back through onTaskFinished, or RentalService calls with inline
 * listeners. The report flow runs from the attest button to showReportDialog, then the
 * confirmation dialog, then submitReport. A successful attest reloads the list and the button.
 */
package com.tortevio.unified.activities.myjournal.mydjsettings.rentalcar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppHelper;
import com.tortevio.unified.CrashHandler;

import adapters.TripListAdapter;

import partner.PartnerType;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import tasks.AttestTask;
import tasks.BaseTask;
import tasks.ButtonStateTask;
import tasks.ReportTask;
import tasks.ReportTripListener;
import tasks.TripListTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import models.ReportData;
import models.ReportResult;
import models.RentalTrip;

import trips.TripList;

import base.BaseActivity;

import utils.DateRange;
import utils.DateUtils;
import utils.NetworkUtils;

import partnerapi.AttestListener;
import partnerapi.ButtonStateListener;
import partnerapi.PartnerSession;
import partnerapi.ReportDataListener;
import partnerapi.RentalService;

import analytics.AnalyticsTracker;

import reports.ReportDetails;

import kotlin.Lazy;

public class MJRentalTripListActivity extends BaseActivity implements ReportTripListener {

    /**
     * The period shown. The arrows move it, its start and end bound the trip load, and its date
     * supplies the report's year and month.
     */
    private DateRange dateRange;
    /**
     * The starting day, from the "Date" extra or the current moment. It is used only to build
     * dateRange.
     */
    private Date date;
    /**
     * Set in onCreate only when the intent has extras, and shown in the header label by bindViews.
     */
    private String vehicleName;
    /**
     * The running or last trip-list load. It must be non-null before loadTripList reads its
     * status, which is why onCreate creates an unstarted one first.
     */
    TripListTask tripListTask;
    /**
     * The last TripListTask result. On an item click it is handed to the detail screen through
     * AppHelper.
     */
    private TripList trips;
    private ListView tripListView;
    private TextView noRentalCarsMessage;
    private LinearLayout loadingIndicatorLayout;
    private ButtonStateTask buttonStateTask;
    private TextView dateIntervalLabel;

    /**
     * Resolved from Koin on the first getValue.
     */
    private Lazy<AnalyticsTracker> analytics = KoinJavaComponent.inject(AnalyticsTracker.class);
    /**
     * Stays false until the first onResume, so the resume that follows onCreate does not reload
     * again.
     */
    private boolean hasResumed = false;

    /**
     * Counts the refresh loads still running: the trip list and the button state. Refresh sets it
     * to 2. When the trip list finishes it drops to 1 and the spinner stays; when the button state
     * finishes it drops to 0 and the spinner hides.
     */
    private int pendingLoads = 0;

    /**
     * When online, asks the backend for the month's report figures; when offline, shows a
     * connection error. The task backend answers in onTaskFinished's ReportTask branch, and the
     * service backend answers in the listener below. If neither backend is in use, nothing
     * happens.
     */
    private void showReportDialog() {
        if (NetworkUtils.isOnline(getApplicationContext())) {

            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            calendar.setTime(dateRange.getDate());

            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so the third month reads 2 and is sent as 3.
            int month = calendar.get(Calendar.MONTH) + 1;
            calendar.setTime(date);

            if (PartnerSession.usesTaskBackend()) {
                ReportTask task = new ReportTask(this, this);
                task.setYear(year);
                task.setMonth(month);
                task.execute();
            } else if (PartnerSession.usesServiceBackend()) {
                RentalService service = new RentalService();
                service.fetchReport(year, month, new ReportDataListener() {
                    @Override
                    public void showLoading() {
                        loadingIndicatorLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void hideLoading() {
                        loadingIndicatorLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSuccess(ReportDetails reportDetails) {
                        // If any figure is null, no dialog is shown: unboxing a null Double below
                        // would throw.
                        if (reportDetails == null || reportDetails.getStartOdometer() == null || reportDetails.getEndOdometer() == null || reportDetails.getTotalLength() == null || reportDetails.getPrivateLength() == null) {
                            return;
                        }
                        String vehicleName = AppHelper.getVehicleName();
                        String periodLabel = DateUtils.format(dateRange.getDate(), "MMMM yyyy");
                        double startOdometer = reportDetails.getStartOdometer();
                        double endOdometer = reportDetails.getEndOdometer();
                        double totalLength = reportDetails.getTotalLength();
                        double privateLength = reportDetails.getPrivateLength();
                        // Work length is total minus private: a total of 1500 with 300 private
                        // gives 1200.
                        double workLength = reportDetails.getTotalLength() - reportDetails.getPrivateLength();
                        showReportConfirmation(vehicleName, startOdometer, endOdometer, totalLength, workLength, privateLength, periodLabel);
                    }

                    @Override
                    public void onError(boolean canConnectToServer) {
                        // Either error shows a dialog whose OK button only closes it.
                        String errorMessage = canConnectToServer ? getString(R.string.can_not_contact_server) : getString(R.string.server_error);

                        new AlertDialog.Builder(MJRentalTripListActivity.this)
                                .setTitle(getString(R.string.error))
                                .setMessage(errorMessage)
                                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                });
            }
        } else {
            AppHelper.showConnectionError(this);
        }
    }

    /**
     * When online, cancels any unfinished earlier load, including the unstarted one onCreate
     * makes, whose status is PENDING. It then starts a new task for the current range, since an
     * AsyncTask instance runs only once. When offline, it shows a toast and leaves pendingLoads
     * alone.
     */
    private void loadTripList() {
        if (NetworkUtils.isOnline(getApplicationContext())) {
            if (tripListTask.getStatus() != AsyncTask.Status.FINISHED) {
                tripListTask.cancel(true);
            }
            tripListTask = new TripListTask(this, this);
            tripListTask.setStartDate(dateRange.getStart());
            tripListTask.setEndDate(dateRange.getEnd());
            tripListTask.execute();
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_connection_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method is called when the refresh button in the screen is clicked, or as part of the screen lifecycle.
     */
    private void refreshTripList() {
        // The counter and spinner are set only when online; both loaders still run and handle
        // being offline themselves.
        if (NetworkUtils.isOnline(getApplicationContext())) {
            pendingLoads = 2;
            loadingIndicatorLayout.setVisibility(View.VISIBLE);
        }
        loadTripList();
        loadButtonState();
    }

    /**
     * Logs the report event with the partner name, then attests the shown month, but only when the
     * list view is bound. The task backend sends AttestTask with confirmed set to false and
     * answers in onTaskFinished's AttestTask branch. The service backend calls fetchAttest with
     * the fixed PartnerType and answers in the listener below.
     */
    private void submitReport() {

        String partnerName = PartnerSession.getPartnerName();

        // The double-brace map is an anonymous HashMap subclass filled in its initializer. It
        // captures partnerName, which is why that variable must stay effectively final.
        analytics.getValue().logEvent("ReportRentalCar", new HashMap<String, String>() {{
            put("PartnerName", partnerName);
        }});

        if (this.tripListView != null) {

            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            calendar.setTime(dateRange.getDate());

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            calendar.setTime(date);

            if (PartnerSession.usesTaskBackend()) {
                AttestTask attestTask = new AttestTask(this, this);
                attestTask.setYear(year);
                attestTask.setMonth(month);
                attestTask.setConfirmed(false);
                attestTask.execute();
            } else if (PartnerSession.usesServiceBackend()) {
                RentalService rentalService = new RentalService();
                rentalService.fetchAttest(PartnerType.volvoFinans, year, month, new AttestListener() {
                    @Override
                    public void showLoading() {
                        loadingIndicatorLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void hideLoading() {
                        loadingIndicatorLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAttestResult(boolean success) {
                        // On success, reloads the list and the button state so they show the
                        // attested month. On failure, shows a dialog that names the partner twice.
                        if (success) {
                            refreshTripList();
                        } else {

                            String partnerName = PartnerSession.getPartnerName();
                            new AlertDialog.Builder(MJRentalTripListActivity.this)
                                    .setTitle(getString(R.string.attest_title))
                                    .setMessage(String.format(getString(R.string.partner_integration_report_error_message), partnerName, partnerName))
                                    .setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    }

                    @Override
                    public void onError(boolean canConnectToServer) {
                        String errorMessage = canConnectToServer ? getString(R.string.can_not_contact_server) : getString(R.string.server_error);

                        new AlertDialog.Builder(MJRentalTripListActivity.this)
                                .setTitle(getString(R.string.error))
                                .setMessage(errorMessage)
                                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                });
            }
        }
    }

    /**
     * Opens the trip reporting screen without waiting for a result. On return, onResume reloads
     * only if AppHelper's reload flag is set.
     */
    private void openReportTripActivity() {
        // This method is called when the plus button is clicked in the screen.
        Intent intent = new Intent(this, MJRentalReportTripActivity.class);
        startActivity(intent);
    }

    private void updateDateLabel() {
        dateIntervalLabel.setText(dateRange.getLabel());
    }

    /**
     * Rebuilds the adapter on every load and shows the no-trips message when the list is empty.
     * The detail screen gets nothing in its intent, so the click handler stores the whole list and
     * the chosen trip in AppHelper before opening it.
     */
    private void populateTripList() {

        if (trips.getTrips() != null) {
            tripListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

                    Intent intent = new Intent(view.getContext(), RentalVehicleDetailTripActivity.class);

                    RentalTrip selectedTrip = (RentalTrip)listView.getItemAtPosition(position);

                    AppHelper.setCurrentTripList(trips);
                    AppHelper.setSelectedTrip(selectedTrip);

                    startActivity(intent);
                }

            });

            TripListAdapter adapter = new TripListAdapter(trips, this);
            tripListView.setAdapter(adapter);

            if (trips.getTrips().size() == 0) {
                noRentalCarsMessage.setVisibility(View.VISIBLE);
            } else {
                noRentalCarsMessage.setVisibility(View.INVISIBLE);
            }
        } else {
            noRentalCarsMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the arrows to move the range, relabel it and reload. It also wires refresh and add,
     * and binds the label, spinner, vehicle name, list and empty message.
     */
    private void bindViews() {
        ImageButton backArrowButton = (ImageButton)findViewById(R.id.arrowLeftButton);
        // DST_OUT with opaque black clears the button's background drawable, leaving only its
        // icon.
        backArrowButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
        backArrowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dateRange.previous();
                updateDateLabel();
                refreshTripList();
            }
        });

        ImageButton forwardArrowButton = (ImageButton)findViewById(R.id.arrowRightButton);
        forwardArrowButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
        forwardArrowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dateRange.next();
                updateDateLabel();
                refreshTripList();
            }
        });


        ImageButton refreshTripListButton = (ImageButton)findViewById(R.id.refreshTripListButton);
        refreshTripListButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
        refreshTripListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                refreshTripList();
            }
        });

        ImageButton addButton = (ImageButton)findViewById(R.id.addButton);
        addButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openReportTripActivity();
            }
        });

        dateIntervalLabel = (TextView)findViewById(R.id.dateIntervalLabel);
        loadingIndicatorLayout = (LinearLayout)findViewById(R.id.loading_indicator_layout);
        loadingIndicatorLayout.setVisibility(View.INVISIBLE);

        TextView vehicleNameLabel = (TextView)findViewById(R.id.vehicleNameLabel);
        vehicleNameLabel.setText(vehicleName);

        tripListView = (ListView)findViewById(R.id.tripListView);
        tripListView.setDividerHeight(1);
        tripListView.setVerticalScrollBarEnabled(false);
        noRentalCarsMessage = (TextView)findViewById(R.id.noRentalCarsMessage);
        noRentalCarsMessage.setVisibility(View.INVISIBLE);

        // Keeps the attest button hidden until a button state arrives.
        updateAttestButton("Hidden", "");
    }

    /**
     * When online, fetches the attest button's state for the shown month; when offline, shows a
     * connection error. The task backend runs only when a stored username and password are both
     * non-null, and its result arrives in onTaskFinished's ButtonStateTask branch. The service
     * backend maps the numeric state to a state name and text through PartnerSession.
     */
    private void loadButtonState() {
        if (NetworkUtils.isOnline(this)) {

            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            calendar.setTime(this.dateRange.getDate());

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            calendar.setTime(date);

            if (PartnerSession.usesTaskBackend()) {
                String username = AppHelper.getUsername();
                String password = AppHelper.getPassword();

                if (username != null && password != null) {
                    buttonStateTask = new ButtonStateTask(this, this);
                    buttonStateTask.setYear(year);
                    buttonStateTask.setMonth(month);
                    buttonStateTask.execute();
                }
            } else if (PartnerSession.usesServiceBackend()) {
                RentalService service = new RentalService();

                service.fetchButtonState(PartnerType.volvoFinans, year, month, new ButtonStateListener() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onButtonStateReceived(int state) {
                        String buttonText = PartnerSession.getButtonText(state);
                        String buttonState = PartnerSession.getButtonState(state);
                        updateAttestButton(buttonState, buttonText);
                    }

                    @Override
                    public void onError(boolean withConnection) {
                        String errorMessage = withConnection ? getString(R.string.can_not_contact_server) : getString(R.string.server_error);

                        new AlertDialog.Builder(MJRentalTripListActivity.this)
                                .setTitle(getString(R.string.error))
                                .setMessage(errorMessage)
                                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }

                    @Override
                    public void onFinished() {
                        // Runs once the service call ends, after success or error, so the shared
                        // count still goes down.
                        pendingLoads--;
                        if (pendingLoads < 1) {
                            loadingIndicatorLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            } else {
                // With neither backend, no button load runs, so the count is decremented here for
                // the spinner to hide.
                pendingLoads--;
                if (pendingLoads < 1) {
                    loadingIndicatorLayout.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            AppHelper.showConnectionError(this);
        }
    }


    /**
     * Compares states ignoring case. "Hidden" removes the button from the layout. "Disabled" shows
     * it grey and not clickable. Any other value shows it orange, and a click opens
     * showReportDialog.
     */
    private void updateAttestButton(String state, String buttonText) {
        final Button attestButton = (Button)findViewById(R.id.attestToAlnotecButton);
        attestButton.setText(buttonText);

        if (state.equalsIgnoreCase("Hidden")) {
            attestButton.setVisibility(View.GONE);
        } else {
            attestButton.setVisibility(View.VISIBLE);

            if (state.equalsIgnoreCase("Disabled")) {
                attestButton.setClickable(false);
                attestButton.setBackgroundColor(getResources().getColor(R.color.LightGrayColor));
                attestButton.setTextColor(getResources().getColor(R.color.DarkGrayColor));
            } else {
                attestButton.setClickable(true);
                attestButton.setBackgroundColor(getResources().getColor(R.color.OrangeColor));
                attestButton.setTextColor(getResources().getColor(R.color.White));
                attestButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        showReportDialog();
                    }
                });
            }
        }
    }

    /**
     * Shows the report for confirmation. Odometers are cast to int, which truncates (12345.9 shows
     * as 12345), while the lengths stay doubles for the string resource. Yes calls submitReport;
     * Cancel does nothing.
     */
    private void showReportConfirmation(String vehicleName, double startOdometer, double endOdometer, double totalLength, double workLength, double privateLength, String periodLabel) {

        String partnerName = PartnerSession.getPartnerName();

        String detailString = getString(R.string.partner_integration_report_dialog_message,
                partnerName,
                partnerName,
                vehicleName,
                (int)startOdometer,
                (int)endOdometer,
                (double)totalLength,
                (double)workLength,
                (double)privateLength,
                periodLabel);

        String title = String.format(getString(R.string.partner_integration_report_dialog_title), partnerName);

        new AlertDialog.Builder(MJRentalTripListActivity.this, R.style.AppTheme_AlertDialog)
                .setTitle(title)
                .setMessage(detailString)
                .setPositiveButton(getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        submitReport();
                    }
                })
                .setNegativeButton(getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    // Handle changes in orientation.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Sets up the screen in a fixed order. bindViews must run before updateDateLabel, which needs
     * the label view. The unstarted TripListTask must exist before refreshTripList, because
     * loadTripList reads its status.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Puts this screen in PartnerSession's static activity field before any load starts.
        PartnerSession.activity = this;

        String partnerName = PartnerSession.getPartnerName();
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("PartnerName", partnerName);
        }};

        analytics.getValue().logUsage("RentalCarUsage", params);

        setContentView(R.layout.mj_rental_trip_list);
        // Installs CrashHandler as the process-wide default for uncaught exceptions, replacing the
        // previous default each time this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        Bundle b = getIntent().getExtras();
        if(b != null) {
            String dateString = b.getString("Date");
            // If the extra gives no date, the check below falls back to the current moment.
            this.date = DateUtils.parse(dateString);

            this.vehicleName = AppHelper.getVehicleName();
        }

        if (this.date == null) {
            this.date = new Date();
        }

        bindViews();
        this.dateRange = new DateRange(this.date);
        updateDateLabel();
        hasResumed = false;
        tripListTask = new TripListTask(this, this);
        refreshTripList();
    }


    /**
     * Skips the first resume, since onCreate has just loaded. Later resumes reload only when
     * AppHelper asks for it and then clear that flag; otherwise they redraw the current adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        // After the first resume, we should reload the trip list only if required by the app
        if (hasResumed) {
            if (AppHelper.isReloadRequired()) {
                refreshTripList();
                AppHelper.setReloadRequired(false);
            } else {
                // This will make the list show the latest values of the trip
                TripListAdapter adapter = (TripListAdapter)this.tripListView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        hasResumed = true;
    }

    /**
     * Every task shows the spinner when it starts.
     */
    @Override
    public void onTaskStarted(BaseTask task) {
        this.loadingIndicatorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner whatever pendingLoads holds, then shows a load error.
     */
    @Override
    public void onTaskFailed(BaseTask task) {
        this.loadingIndicatorLayout.setVisibility(View.INVISIBLE);
        AppHelper.showLoadError(this);
    }

    /**
     * Branches on the finished task's class. Trip-list and button-state results count down
     * pendingLoads, while attest and report results hide the spinner directly.
     */
    @Override
    public void onTaskFinished(BaseTask task) {

        if (task instanceof TripListTask) {
            pendingLoads--;
            if (pendingLoads < 1) {
                this.loadingIndicatorLayout.setVisibility(View.INVISIBLE);
            }
            // Replaces the list with the new result and rebuilds the view.
            this.trips = ((TripListTask)task).getResult();
            populateTripList();
        } else if (task instanceof AttestTask) {
            this.loadingIndicatorLayout.setVisibility(View.INVISIBLE);

            ReportResult reportResult = ((AttestTask)task).getResult();

            // A failure without an error message shows nothing.
            if (reportResult.isSuccess()) {
                refreshTripList();
            } else if (reportResult.getErrorMessage() != null) {
                new AlertDialog.Builder(MJRentalTripListActivity.this)
                        .setTitle(getString(R.string.attest_title))
                        .setMessage(reportResult.getErrorMessage())
                        .setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

        } else if (task instanceof ReportTask) {

            this.loadingIndicatorLayout.setVisibility(View.INVISIBLE);

            ReportResult reportResult = ((ReportTask)task).getResult();

            if (reportResult.isSuccess()) {
                ReportData reportData = reportResult.getReportData();

                String vehicleName = reportData.getVehicleName();
                double startOdometer = reportData.getStartOdometer();
                double endOdometer = reportData.getEndOdometer();
                double privateLength = reportData.getPrivateLength();
                // Work length is the odometer distance minus private, and the total passed is work
                // plus private, which equals end minus start. Start 10000, end 11500 and private
                // 300 give work 1200 and total 1500.
                double workLength = endOdometer - startOdometer - privateLength;
                String periodLabel = reportData.getPeriodLabel();

                showReportConfirmation(vehicleName, startOdometer, endOdometer, workLength + privateLength, workLength, privateLength, periodLabel);
            } else if (reportResult.getErrorMessage() != null) {
                new AlertDialog.Builder(MJRentalTripListActivity.this)
                        .setTitle(getString(R.string.attest_title))
                        .setMessage(reportResult.getErrorMessage())
                        .setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

        } else if (task instanceof ButtonStateTask) {
            pendingLoads--;
            if (pendingLoads < 1) {
                this.loadingIndicatorLayout.setVisibility(View.INVISIBLE);
            }
            JSONObject jsonObject = ((ButtonStateTask)task).getResult();
            try {
                // The reply's "d" object holds ButtonText and ButtonState. getJSONObject and
                // getString throw JSONException when a key is missing, so the button then stays as
                // it was and the stack trace is printed.
                JSONObject d = jsonObject.getJSONObject("d");

                if (d != null) {
                    // Adjust the button here
                    String buttonText = d.getString("ButtonText");
                    String buttonState = d.getString("ButtonState");
                    updateAttestButton(buttonState, buttonText);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
