/*
 * Shows one WorkOrder as a trip and lets the user page through the data store's trip list, edit
 * the trip and save it. onCreate takes the current trip from AppState.getFilterState and calls
 * showTrip, which sets locking, fills the labels, updates the up and down buttons and starts a
 * TripDetailLoader whose positions are drawn on the map. saveTrip sends a TicketActionTask when
 * getEndTime() is -1 and a TripUpdateTask otherwise; onRequestSucceeded copies the saved values
 * back into currentTrip and finishes. onPause writes currentTrip back to AppState, and openMap
 * passes the loaded positions to the full map through AppState.
 */
package com.tortevio.unified.activities.vallevel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.unified.CrashReportHandler;
import com.tortevio.unified.AppState;
import com.google.android.gms.maps.SupportMapFragment;
import com.uiwidgets.SegmentedButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import app.task.DataEvent;
import app.task.RequestListener;
import app.task.TicketActionTask;
import tasks.TripUpdateTask;

import java.text.DateFormat;
import java.util.ArrayList;

import data.ApiClient;
import data.TripData;

import app.api.TripPositionsGateway;

import org.json.JSONException;

import app.model2.WorkOrder;
import app.flags.RouteMapDrawer;
import app.util.NetworkUtils;
import app.util.DateFormatter;

import base.BaseActivity;

public class VehicleDetailTripActivity extends BaseActivity implements RequestListener, OnMapReadyCallback
{
    /**
     * Route positions of the current trip from the last finished load; set to null when a new load
     * starts, so openMap does nothing until the next one arrives.
     */
    protected ApiClient tripDetail;
    private String vehicleDescription;
    private ImageButton upButton;
    private ImageButton downButton;
    /**
     * The list that up and down navigate; positions come from indexOf on currentTrip, so the list
     * has to contain that trip (by equals).
     */
    protected TripData tripList;
    /**
     * The trip on screen; priority changes and save results are written into this object, and
     * onPause stores it in AppState.
     */
    protected WorkOrder currentTrip;

    protected TextView startAddressLabel;
    private TextView startDetailAddressLabel;
    protected TextView endAddressLabel;
    private TextView endDetailAddressLabel;
    protected TextView startDateLabel;
    private TextView startTimeLabel;
    protected TextView endDateLabel;
    private TextView endTimeLabel;
    private TextView tripIdentificationLabel;
    private TextView tripTimeLabel;
    private TextView stopTimeLabel;
    protected TextView vehicleNameLabel;
    private TextView lengthLabel;

    private EditText commentEdit;
    protected EditText intentionEdit;
    private SegmentedButton tripTypeButton;
    protected Button saveButton;
    protected ImageView attestedImage;
    TripDetailLoader detailLoadTask;
    TripUpdateTask updateTripTask;
    TicketActionTask createTripTask;

    protected boolean ready;
    /**
     * Null until onMapReady delivers it.
     */
    protected GoogleMap googleMap;
    protected LinearLayout loadingLayout;

    @Override
    public void onConfigurationChanged(Configuration arg0) {
        super.onConfigurationChanged(arg0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before initViews looks up its views; subclasses can swap it by
        // overriding setTripLayout.
        setTripLayout();

        ready = false;

        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

        initViews();
        // Created here so loadTripDetail, reached from showTrip below, can query its status
        // without a null check.
        detailLoadTask = new TripDetailLoader();

        // tripList is filled before showTrip, whose updateNavigationButtons indexes into it.
        tripList = new TripData();

        tripList.setTrips(buildTripList());

        currentTrip = AppState.getFilterState();
        showTrip(currentTrip, currentTrip.getApproved());

        vehicleDescription = currentTrip.getDescription();
        vehicleNameLabel.setText(vehicleDescription);
        // Stored in AppState so VehicleDetailTripMapActivity can show the same vehicle name
        // through getUserName.
        AppState.setUserName(vehicleDescription);
    }

    /**
     * Hook for subclasses that navigate a different list; here it is all trips of the data store.
     */
    protected ArrayList<WorkOrder> buildTripList()
    {
        return AppState.getDataStore().getTrips();
    }

    protected void setTripLayout() {
        setContentView(com.tortevio.vallevel.R.layout.detail_trip);
    }

    protected void showNextTrip()
    {
        // The down button, its caller here, is disabled at the last index, so index plus one stays
        // in range. Example: the trip at index 2 of 5 loads index 3.
        int currentIndex = tripList.getTrips().indexOf(currentTrip);
        WorkOrder tripToLoad = tripList.getTrips().get(currentIndex + 1);

        showTrip(tripToLoad, tripToLoad.getApproved());
    }

    protected void showPreviousTrip()
    {
        // Called from the up button, which is disabled at index 0 and below, so index minus one is
        // at least 0.
        int currentIndex = tripList.getTrips().indexOf(currentTrip);

        WorkOrder tripToLoad = tripList.getTrips().get(currentIndex - 1);

        showTrip(tripToLoad, tripToLoad.getApproved());
    }

    protected void showTrip(WorkOrder trip, boolean isLocked)
    {
        currentTrip = trip;
        // A locked trip can't be edited: the text fields lose focusability and the save button is
        // hidden, and the segmented button's listener reads that hidden save button as the locked
        // state.
        if ( isLocked )
        {
            for(int i = 0; i<tripTypeButton.getChildCount(); i++)
            {
                View childView = tripTypeButton.getChildAt(i);
                childView.setEnabled(true);
            }

            commentEdit.setFocusable(false);
            intentionEdit.setFocusable(false);
            saveButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            for(int i = 0; i<tripTypeButton.getChildCount(); i++)
            {
                View childView = tripTypeButton.getChildAt(i);
                childView.setEnabled(true);
            }

            commentEdit.setFocusable(true);
            intentionEdit.setFocusable(true);
            saveButton.setVisibility(View.VISIBLE);
        }

        // Moves focus to the name label, away from the edit fields.
        vehicleNameLabel.requestFocus();

        fillTripDetails();
        updateNavigationButtons();

        // Without a connection no route load starts and the map keeps whatever it last drew.
        if(NetworkUtils.isConnected(getApplicationContext()))
        {
            loadTripDetail();
        }
        else
        {
            Toast.makeText(getApplicationContext(), com.tortevio.vallevel.R.string.no_connection_message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void updateNavigationButtons()
    {
        int currentIndex = tripList.getTrips().indexOf(currentTrip);

        // Example with five trips: index 0 disables up, index 4 disables down, indices 1 to 3
        // enable both. This setAlpha is the image alpha on a 0 to 255 scale, so 100 dims a
        // disabled arrow.
        if ( currentIndex <= 0 )
        {
            upButton.setEnabled(false);
            upButton.setAlpha(100);
        }
        else
        {
            upButton.setEnabled(true);
            upButton.setAlpha(255);
        }

        if (currentIndex >= tripList.getTrips().size()-1)
        {
            downButton.setEnabled(false);
            downButton.setAlpha(100);
        }
        else
        {
            downButton.setEnabled(true);
            downButton.setAlpha(255);
        }
    }

    protected void initViews()
    {
        saveButton = (Button) findViewById(com.tortevio.vallevel.R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                saveTrip();
            }
        });

        vehicleNameLabel = (TextView) findViewById(com.tortevio.vallevel.R.id.vehicleNameInDetailTripViewLabel);
        RelativeLayout aboveMapLayout = (RelativeLayout) findViewById(com.tortevio.vallevel.R.id.aboveMapLayout);
        aboveMapLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                openMap();
            }
        });

        loadingLayout = (LinearLayout) findViewById(com.tortevio.vallevel.R.id.loading_indicator_layout);
        loadingLayout.setVisibility(View.INVISIBLE);

        upButton = (ImageButton) findViewById(com.tortevio.vallevel.R.id.upButton);
        upButton.setColorFilter(getResources().getColor(com.tortevio.vallevel.R.color.DarkGrayColor));
        upButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                showPreviousTrip();
            }
        });

        downButton = (ImageButton) findViewById(com.tortevio.vallevel.R.id.downButton);
        downButton.setColorFilter(getResources().getColor(com.tortevio.vallevel.R.color.DarkGrayColor));
        downButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                showNextTrip();
            }
        });

        // googleMap is still null when onCreate gets here, so the map is requested asynchronously
        // and arrives in onMapReady.
        if ( googleMap ==null) {
            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(com.tortevio.vallevel.R.id.detailTripMapView);
            supportMapFragment.getMapAsync(this);
        }

        attestedImage =( ImageView)findViewById(com.tortevio.vallevel.R.id.attestedImageView);
        startAddressLabel = (TextView) findViewById(com.tortevio.vallevel.R.id.startAddressLabel);
        startDetailAddressLabel = (TextView) findViewById(com.tortevio.vallevel.R.id.startDetailAddressLabel);
        endAddressLabel = (TextView) findViewById(com.tortevio.vallevel.R.id.endAddressLabel);
        endDetailAddressLabel = (TextView) findViewById(com.tortevio.vallevel.R.id.endDetailAddressLabel);
        startDateLabel = (TextView) findViewById(com.tortevio.vallevel.R.id.startDateLabel);
        startTimeLabel = (TextView) findViewById(com.tortevio.vallevel.R.id.startTimeLabel);
        endDateLabel = (TextView) findViewById(com.tortevio.vallevel.R.id.endDateLabel);
        endTimeLabel = (TextView) findViewById(com.tortevio.vallevel.R.id.endTimeLabel);
        tripIdentificationLabel = (TextView) findViewById(com.tortevio.vallevel.R.id.tripIdentificationLabel);
        tripTimeLabel = (TextView) findViewById(com.tortevio.vallevel.R.id.tripTimeLabel);

        stopTimeLabel = (TextView) findViewById(com.tortevio.vallevel.R.id.stopTimeLabel);
        lengthLabel = (TextView) findViewById(com.tortevio.vallevel.R.id.lengthLabel);
        commentEdit = (EditText) findViewById(com.tortevio.vallevel.R.id.commentEditText);
        intentionEdit = (EditText) findViewById(com.tortevio.vallevel.R.id.intentionEditText);
        tripTypeButton = (SegmentedButton) findViewById(com.tortevio.vallevel.R.id.segmented);
        // Two segments result: index 0 the work title and index 1 the private title; index 0 is
        // only the initial choice, since fillTripDetails sets it from the priority.
        tripTypeButton.clearButtons();
        tripTypeButton.addButtons(getString(com.tortevio.vallevel.R.string.work_title), getString(com.tortevio.vallevel.R.string.private_title));
        tripTypeButton.setPushedButtonIndex(0);
        tripTypeButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int i)
            {
                // 0 is View.VISIBLE, so this branch means the save button is hidden, i.e. a locked
                // trip: the pushed segment is reset from the stored priority (1 to index 0,
                // anything else to index 1). Otherwise index 0 sets priority 1 and index 1 sets
                // priority 0.
                if (saveButton.getVisibility() != 0)
                {
                    if ( currentTrip.getPriority() == 1 )
                    {
                        tripTypeButton.setPushedButtonIndex(0);
                    } else {
                        tripTypeButton.setPushedButtonIndex(1);
                    }
                }
                else
                {
                    if ( i==0 ) {
                        currentTrip.setPriority(1);
                    } else {
                        currentTrip.setPriority(0);
                    }
                }
            }
        });
    }

    protected void loadTripDetail()
    {
        // An AsyncTask executes only once, so any unfinished load is cancelled and a new loader
        // created; a cancelled task skips onPostExecute, so an older trip's positions can't
        // overwrite tripDetail.
        if( detailLoadTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            detailLoadTask.cancel(true);
        }

        tripDetail = null;

        detailLoadTask = new TripDetailLoader();
        detailLoadTask.execute();
    }

    protected void fillTripDetails()
    {
        // Dates use the device's locale date format, while the times below use a fixed 24-hour
        // pattern, e.g. 14:05.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(AppState.getAppContext());

        if ( currentTrip.getApproved() )
        {
            attestedImage.setImageDrawable(getResources().getDrawable(com.tortevio.vallevel.R.drawable.attested));
        }
        else
        {
            attestedImage.setImageDrawable(getResources().getDrawable(com.tortevio.vallevel.R.drawable.not_attested));
        }
        startAddressLabel.setText(currentTrip.getDriver());
        startDetailAddressLabel.setText(currentTrip.getVehicle());
        endAddressLabel.setText(currentTrip.getLocation());
        endDetailAddressLabel.setText(currentTrip.getCategory());
        startDateLabel.setText(dateFormat.format(currentTrip.getStartDate()));
        startTimeLabel.setText(DateFormatter.format(currentTrip.getStartDate(), "HH':'mm"));
        endDateLabel.setText(dateFormat.format(currentTrip.getEndDate()));
        endTimeLabel.setText(DateFormatter.format(currentTrip.getEndDate(), "HH':'mm"));
        tripTimeLabel.setText(currentTrip.formatQuantity());
        stopTimeLabel.setText(currentTrip.formatDoneCount());

        // Online, the identification label shows the description; offline it shows the customer,
        // or a fallback string when the customer is blank after trimming. An empty result hides
        // the label.
        if ( AppState.isNetworkAvailable(getApplicationContext()))
        {
            tripIdentificationLabel.setText(currentTrip.getDescription());
        }
        else
        {
            if (currentTrip.getCustomer().trim().isEmpty()) {
                tripIdentificationLabel.setText(getString(com.tortevio.vallevel.R.string.no_driver_info));
            } else {
                tripIdentificationLabel.setText(currentTrip.getCustomer());
            }
        }

        if (tripIdentificationLabel.getText().toString().isEmpty() == true) {
            tripIdentificationLabel.setVisibility(View.GONE);
        } else {
            tripIdentificationLabel.setVisibility(View.VISIBLE);
        }

        // One decimal in the default locale, e.g. a distance of 12.345 becomes "12.3 km", or "12,3
        // km" where the comma is the decimal mark.
        lengthLabel.setText(String.format("%.1f", currentTrip.getDistance()) + " km");
        commentEdit.setText(currentTrip.getReference());
        intentionEdit.setText(currentTrip.getTitle());

        // Priority 0 pushes the second segment; every other value, not only 1, pushes the first.
        if ( currentTrip.getPriority() == 0 )
        {
            tripTypeButton.setPushedButtonIndex(1);
        }
        else
        {
            tripTypeButton.setPushedButtonIndex(0);
        }
    }

    @Override
    public void onRequestStarted(DataEvent e) {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestEnded(DataEvent e) {
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestSucceeded(DataEvent e)
    {
        // A create applies the saved values and closes the screen only when the result is enabled;
        // a null result does nothing and a disabled one shows a toast and stays open.
        if(e instanceof TicketActionTask)
        {
            TicketActionTask task = (TicketActionTask)e;

            if(task.getResult() != null)
            {
                if(task.getResult().isEnabled() == true)
                {
                    // Copying the saved values into currentTrip lets onPause, which runs as the
                    // activity finishes, persist them to AppState.
                    currentTrip.setPriority(task.getStatusCode());
                    currentTrip.setReference(task.getComment());
                    currentTrip.setTitle(task.getNote());

                    VehicleDetailTripActivity.this.finish();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), com.tortevio.vallevel.R.string.savingTripFailed, Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if(e instanceof TripUpdateTask)
        {
            // An update closes the screen in every case, after applying the values on an enabled
            // result or showing a toast on a disabled one.
            TripUpdateTask task = (TripUpdateTask)e;

            if(task.getResult() != null)
            {
                if(task.getResult().isEnabled() == true) {
                    currentTrip.setPriority(task.getStatusCode());
                    currentTrip.setReference(task.getComment());
                    currentTrip.setTitle(task.getNote());
                }
                else
                {
                    Toast.makeText(getApplicationContext(), com.tortevio.vallevel.R.string.savingTripFailed, Toast.LENGTH_SHORT).show();
                }
            }

            VehicleDetailTripActivity.this.finish();
        }

        loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is kept for drawTripRoute; zoom controls and compass are turned off.
        this.googleMap = googleMap;

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
    }

    /**
     * Loads route positions for currentTrip off the UI thread. Return code 100 means success and 1
     * means the gateway threw; positions go to the private field first and reach tripDetail only
     * in onPostExecute on the UI thread.
     */
    private class TripDetailLoader extends AsyncTask<Void, Integer, Integer>
    {
        private boolean active = false;
        private ApiClient positions;

        @Override
        protected Integer doInBackground(Void... arg0)
        {
            try {
                // The gateway gets the trip's getEndTime() and getDuration() values, the same pair
                // saveTrip uses as ids.
                TripPositionsGateway gateway = new TripPositionsGateway(getApplicationContext(), currentTrip.getEndTime(), currentTrip.getDuration());
                positions = gateway.getTripPositions();

                return 100;

            } catch (Exception e) {
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            loadingLayout.setVisibility(View.INVISIBLE);
            // Only a success with route points draws; an exception while drawing, such as
            // googleMap still being null because the map has not arrived, is swallowed and the map
            // stays unchanged.
            if ( result == 100) {
                tripDetail = positions;
                try {
                    // draw route on map
                    if (tripDetail.getRoutePoints() != null) {
                        drawTripRoute();
                    }
                } catch (Exception e) {
                    return;
                }
            }
            else
            {
                // Any gateway failure ends in this toast.
                Toast.makeText(getApplicationContext(), com.tortevio.vallevel.R.string.isServerUnavailable, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute()
        {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void drawTripRoute()
    {
        Bitmap startPoint;
        Bitmap endPoint;
        int routeColor;

        // Overridable hook; it is 0 here, so the final argument to showRoute is 30.
        int inset=getRouteMargin();

        // Priority 0 draws the route in the private color with private start and end dots; any
        // other priority uses orange with the work dots.
        if(currentTrip.getPriority() == 0)
        {
            routeColor = this.getResources().getColor(com.tortevio.vallevel.R.color.StandardPrivateColor);

            startPoint = BitmapFactory.decodeResource(this.getResources(),
                    com.tortevio.vallevel.R.drawable.a_dot_private);

            endPoint = BitmapFactory.decodeResource(this.getResources(),
                    com.tortevio.vallevel.R.drawable.b_dot_private);
        }
        else
        {
            routeColor = this.getResources().getColor(com.tortevio.vallevel.R.color.OrangeColor);

            startPoint = BitmapFactory.decodeResource(this.getResources(),
                    com.tortevio.vallevel.R.drawable.a_dot_work);

            endPoint = BitmapFactory.decodeResource(this.getResources(),
                    com.tortevio.vallevel.R.drawable.b_dot_work);
        }

        // Removes the previous trip's route before drawing this one.
        googleMap.clear();
        RouteMapDrawer.showRoute(googleMap, tripDetail.getRoutePoints(), startPoint, endPoint, routeColor, 30+inset);
    }

    protected int getRouteMargin()
    {
        return 0;
    }

    protected void saveTrip(){
        // hide keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard from whichever edit field holds it before the request is sent.
        if (intentionEdit!=null)
            imm.hideSoftInputFromWindow(intentionEdit.getWindowToken(),0);
        if (commentEdit!=null)
            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(),0);

        // getEndTime() of -1 selects createTrip, which uses getDuration() as the ticket id; any
        // other value updates with getEndTime() as the id.
        if (currentTrip.getEndTime()==-1){
            createTrip();
        }else{
            updateTrip();
        }

    }

    protected void updateTrip()
    {
        if(NetworkUtils.isConnected(getApplicationContext()))
        {
            // Same cancel-and-replace as loadTripDetail: an unfinished update is cancelled and a
            // new task built, since each task runs once.
            if(updateTripTask != null &&
                    updateTripTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                updateTripTask.cancel(true);
            }

            updateTripTask = new TripUpdateTask(this);
            updateTripTask.setTicketId(currentTrip.getEndTime());

            // The priority comes from currentTrip, already changed by the segmented button, while
            // comment and note come from the edit fields; a missing field sends an empty string.
            updateTripTask.setStatusCode(currentTrip.getPriority());

            if (commentEdit!=null)
                updateTripTask.setComment(commentEdit.getText().toString());
            else
                updateTripTask.setComment("");
            if (intentionEdit!=null)
                updateTripTask.setNote(intentionEdit.getText().toString());
            else
                updateTripTask.setNote("");

            updateTripTask.execute();
        }
        else
        {
            AppState.showNoConnectionToast(this);
        }
    }

    private void createTrip()
    {
        if(NetworkUtils.isConnected(getApplicationContext()))
        {
            if(createTripTask != null &&
                    createTripTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                createTripTask.cancel(true);
            }

            createTripTask = new TicketActionTask(this);

            // A new trip is identified by getDuration(), since getEndTime() is -1 on this path.
            createTripTask.setTicketId(currentTrip.getDuration());

            createTripTask.setStatusCode(currentTrip.getPriority());

            if (commentEdit!=null)
                createTripTask.setComment(commentEdit.getText().toString());
            else
                createTripTask.setComment("");
            createTripTask.setNote(intentionEdit.getText().toString());

            createTripTask.execute();
        }
        else
        {
            AppState.showNoConnectionToast(this);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // The hosting group tears this activity down on pause and recreates it on resume, and
        // onCreate reads the trip back through getFilterState, so this keeps the trip the user
        // navigated to.
        if (currentTrip!=null)
            AppState.setFilterState(currentTrip);
    }

    private void openMap()
    {
        // tripDetail is null until a route load finishes, so the map can't open before then.
        if ( tripDetail != null)
        {
            Intent detailIntent = new Intent(VehicleDetailTripActivity.this, VehicleDetailTripMapActivityGroup.class);
            // VehicleDetailTripMapActivity reads the positions back with AppState.getApiClient;
            // the intent targets the map group, which starts that activity.
            AppState.setApiClient(tripDetail);
            detailIntent.putExtra("VehicleDescription", this.vehicleDescription);
            startActivity(detailIntent);
        }
    }
}
