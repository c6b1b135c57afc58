package com.tortevio.unified.activities.workorder.wodetail;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.tortevio.vallevel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.tortevio.unified.AppState;

import app.image.ImageDownloadTask;
import app.journal.adapters.WorkOrderDetailAdapter;
import app.model2.JournalEntry;
import app.model2.PhotoRecord;
import app.model2.WorkOrder2;
import app.companies.SelectProjectNavigator;
import app.ticket.ProjectSummary;
import app.task.ChangeStatusTask;
import app.task.DataEvent;
import app.task.FetchTicketTask;
import app.task.LoadProfileTask;
import app.task.LoadTicketFieldsTask;
import app.task.ReorderTicketsTask;
import app.task.RequestListener;
import app.task.SubmitTicketWorkTask;
import app.task.TimeLogTask;
import app.util.NetworkUtils;
import base.BaseActivity;
import options.OptionSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the work-order detail screens (new, in progress, completed, create). It holds the
 * ticket shown (workOrder as opened, editedWorkOrder as edited, ticketInfo for the field saves),
 * its dynamic fields and time entries with the draft entry being edited, the loading overlay, the
 * text popup, the date pickers, and the edit actions that the rows of the detail list call.
 * Subclasses give the layout (getLayoutId), the list adapter (getAdapter), their class
 * (getActivityClass) and the handling of their requests; the listener methods here end a request
 * by hiding the loading overlay.
 */
public class WODetailActivity extends BaseActivity implements RequestListener {

    protected WorkOrder2 workOrder;
    protected WorkOrder2 editedWorkOrder;
    protected WorkOrder2 ticketInfo;
    protected OptionSet ticketFieldList = new OptionSet();

    protected List<JournalEntry> timeEntries = new ArrayList<>();
    /** One row of six texts per time entry, in the order the subclass builds them. */
    protected ArrayList<ArrayList<String>> timeRowsList = new ArrayList<>();
    /** The time entry being added or edited; selectedIndex is its row, -1 for a new one. */
    protected JournalEntry timeEntryDraft = new JournalEntry();
    protected int selectedIndex = -1;
    protected int timeFieldIndex;

    protected LinearLayout loadingLayout;
    protected AlertDialog.Builder dialogBuilder;
    protected View popupView;
    protected TextView popupTitle;
    protected EditText popupInput;
    protected EditText summaryText;
    protected EditText descriptionText;
    protected boolean editingSummary;
    protected boolean editingDescription;

    protected StringBuilder dateText = new StringBuilder();
    protected StringBuilder workingTimeText = new StringBuilder();
    protected StringBuilder travelingTimeText = new StringBuilder();
    protected StringBuilder distanceText = new StringBuilder();
    protected TextView dateView;
    protected TextView workingTimeValue;
    protected TextView travelingTimeValue;

    /** A DatePickerFragment (the completed screen has its own). */
    protected DialogFragment datePicker;
    protected DialogFragment dueDatePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0)
            setContentView(getLayoutId());
        createPopup();
        // The photo grid's first cell opens the photo upload (the detail adapters' onPictureClicked(0)); the photos added follow it.
        // Its id (0) is no photo's: the preview's delete removes the grid's first photo of its id (-1 for one just uploaded).
        PhotoRecord uploadCell = new PhotoRecord(0, null, "", "", "", -1);
        uploadCell.setPhoto(Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
        Drawable plus = getResources().getDrawable(R.drawable.add);
        plus.setBounds(0, 0, 150, 150);
        plus.draw(new Canvas(uploadCell.getPhoto()));
        AppState.setTrips(new ArrayList<>(Collections.singletonList(uploadCell)));
    }

    /** The one-line text popup the summary, description and text fields are edited in. */
    private void createPopup() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        popupTitle = new TextView(this);
        popupInput = new EditText(this);
        // The summary and the description are typed in the popup's field (the create screen hides its keyboard).
        summaryText = descriptionText = popupInput;
        layout.addView(popupTitle);
        layout.addView(popupInput);
        popupView = layout;
    }

    /** Looks up the time-entry views of the layout (those it has). */
    protected void bindViews() {
        dateView = (TextView) findViewById(R.id.text_view_date_value);
        workingTimeValue = (TextView) findViewById(R.id.text_view_working_time_value);
        travelingTimeValue = (TextView) findViewById(R.id.text_view_traveling_time_value);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
    }

    protected void setupDetailViews() {
        bindViews();
    }

    public Class<?> getActivityClass() {
        return getClass();
    }

    protected int getLayoutId() {
        return 0;
    }

    /** Opens the screen's map of work orders (onDetailsLoaded, as some screens name it). */
    public void loadData() {
        onDetailsLoaded();
    }

    public void onDetailsLoaded() {
    }

    public BaseExpandableListAdapter getAdapter() {
        return null;
    }

    /** Opens the time picker for field 0 (working time), 1 (travel time), 2 (standstill) or 3 (due time). */
    public void setTimeField(int field, long millis) {
    }

    /** "H:MM" as seconds, e.g. "2:30" gives 9000. */
    protected double parseDurationSeconds(String duration) {
        String[] parts = duration.split(":");
        return Double.parseDouble(parts[0]) * 3600 + Double.parseDouble(parts[1]) * 60;
    }

    /**
     * A new ticket from the intent (status, project and machine, as the template list or the time
     * filing screen hand them on), with the fields of the template chosen before, if any.
     */
    protected void readIntentExtras() {
        editedWorkOrder = new WorkOrder2();
        // The ticket being made is its maker's to edit (its place, on the location screen).
        editedWorkOrder.setEditAllowed(true);
        editedWorkOrder.setStatus(getIntent().getIntExtra("WOCreateStatusKey", 10));
        editedWorkOrder.setProjectId(getIntent().getLongExtra("ProjectIdKey", -1));
        String projectName = getIntent().getStringExtra("ProjectNameKey");
        editedWorkOrder.setProjectName(projectName != null ? projectName : "");
        editedWorkOrder.setAssignedToMachineId(getIntent().getLongExtra("MachineIdKey", -1));
        if (AppState.getActiveScreen() != null)
            ticketFieldList = AppState.getActiveScreen().getOptions();
    }

    /** The new ticket's place: the position of the machine it is for. */
    protected void updateLocation(double latitude, double longitude) {
        editedWorkOrder.setTargetLatitude(latitude);
        editedWorkOrder.setTargetLongitude(longitude);
    }

    /**
     * The ticket to show: the one opened is also the one edited and the one whose fields are saved.
     * Its dynamic fields come from the server (GetTicketWithFields).
     */
    protected void onWorkOrderLoaded(WorkOrder2 order) {
        workOrder = order;
        editedWorkOrder = order;
        ticketInfo = order;
        timeEntries = order.getTicketWorks();
        if (NetworkUtils.isNetworkAvailable(this)) {
            LoadTicketFieldsTask task = new LoadTicketFieldsTask(this, this);
            task.setTicketId(order.getTicketId());
            task.execute();
        }
    }

    /** Shows the edited ticket in the detail list. */
    protected void refreshAdapter() {
        if (getAdapter() == null)
            return;
        ((WorkOrderDetailAdapter) getAdapter()).setWorkOrder(editedWorkOrder);
        getAdapter().notifyDataSetChanged();
    }

    /** Sends the edited ticket's fields (Tickets.asmx/UpdateMachineTicket, its status kept); a ticket being made has none at the server yet. */
    protected void sendEditedWorkOrder() {
        if (workOrder == null)
            return;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            AppState.showNoConnectionToast(this);
            return;
        }
        ChangeStatusTask task = new ChangeStatusTask(this, this);
        task.setWorkOrder(editedWorkOrder);
        task.execute();
    }

    /** The groups of the detail list stay open: a group header tap does nothing. */
    protected void disableGroupClick(ExpandableListView list) {
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    protected void expandAllGroups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++)
            list.expandGroup(i);
    }

    // ---- time entries ----

    /** Starts a new time entry for today; it is added to the list when saved. */
    protected void addTimeEntry() {
        selectedIndex = -1;
        timeEntryDraft = new JournalEntry();
        timeEntryDraft.setDate(new Date());
        showTimeEntryDialog();
    }

    /** Edits the time entry of row selectedIndex (its row texts are given as shown). */
    protected void editTimeEntry(String date, String km, String spentTime, String calls, String type, String note) {
        timeEntryDraft = new JournalEntry();
        timeEntryDraft.copyFrom(timeEntries.get(selectedIndex));
        showTimeEntryDialog();
    }

    private void showTimeEntryDialog() {
        View view = getLayoutInflater().inflate(R.layout.wo_ongoing_details_add_time_worked_button_child, null);
        dateView = (TextView) view.findViewById(R.id.text_view_date_value);
        workingTimeValue = (TextView) view.findViewById(R.id.text_view_working_time_value);
        travelingTimeValue = (TextView) view.findViewById(R.id.text_view_traveling_time_value);
        dateView.setText(timeEntryDraft.formatDate(this, android.text.format.DateFormat.getDateFormat(this)));
        workingTimeValue.setText(timeEntryDraft.formatDriveTime());
        travelingTimeValue.setText(timeEntryDraft.formatRestTime());
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker == null)
                    datePicker = new DatePickerFragment();
                datePicker.show(getSupportFragmentManager(), "datePicker");
            }
        });
        workingTimeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimeField(0, timeEntryDraft.getDriveTime() * 1000);
            }
        });
        travelingTimeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimeField(1, timeEntryDraft.getRestTime() * 1000);
            }
        });
        new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(R.string.save_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveTimeEntry();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();
    }

    /**
     * Puts the draft in the ticket's time entries (in place of the edited one), shows it in its row and sends it:
     * a new one as the ticket's work (Tickets.asmx/CreateTicketWork), an edited one as its update (UpdateTicketWork),
     * each with the trips chosen for it (the trip list's selection, Trips.asmx/AssignTripsToTicket).
     */
    protected void saveTimeEntry() {
        DataEvent task;
        if (selectedIndex >= 0 && selectedIndex < timeEntries.size()) {
            timeEntries.get(selectedIndex).copyFrom(timeEntryDraft);
            timeRowsList.set(selectedIndex, timeRow(timeEntryDraft));
            SubmitTicketWorkTask update = new SubmitTicketWorkTask(this, this);
            update.setTicketWork(timeEntryDraft);
            update.setWorkIds(AppState.getSelectedTripIds());
            task = update;
        } else {
            editedWorkOrder.addTicketWork(timeEntryDraft);
            timeRowsList.add(timeRow(timeEntryDraft));
            TimeLogTask create = new TimeLogTask(this, this);
            create.setTicketId(editedWorkOrder.getTicketId());
            create.setTimeEntry(timeEntryDraft);
            create.setPhotoIds(AppState.getSelectedTripIds());
            task = create;
        }
        refreshAdapter();
        task.execute();
    }

    /** A time entry's row texts, in the order the detail screens build them: work, travel, distance, date, name, note. */
    protected ArrayList<String> timeRow(JournalEntry entry) {
        return new ArrayList<>(Arrays.asList(entry.formatDriveTime(), entry.formatRestTime(), entry.formatAmount(),
                entry.formatDate(this, android.text.format.DateFormat.getDateFormat(this)), entry.getName(), entry.getNote()));
    }

    // ---- the detail rows' actions ----

    public void editSummary() {
        showTextPopup(R.string.summary_title, editedWorkOrder.getSummary(), new TextSaver() {
            @Override
            public void save(String text) {
                editedWorkOrder.setSummary(text);
            }
        });
    }

    public void editDescription() {
        showTextPopup(R.string.description_title, editedWorkOrder.getDescription(), new TextSaver() {
            @Override
            public void save(String text) {
                editedWorkOrder.setDescription(text);
            }
        });
    }

    /** Priorities as the ticket counts them: 0 none, 10 low, 20 normal, 30 high, 40 urgent. */
    public void editPriority() {
        final int[] priorities = {0, 10, 20, 30, 40};
        String[] names = {getString(R.string.priority_none), getString(R.string.priority_low),
                getString(R.string.priority_normal), getString(R.string.priority_high), getString(R.string.priority_urgent)};
        new AlertDialog.Builder(this)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editedWorkOrder.setPriority(priorities[which]);
                        refreshAdapter();
                        sendEditedWorkOrder();
                    }
                })
                .show();
    }

    /** The customer is the ticket's project, picked in the customer list as the template list picks it (its answer in onActivityResult). */
    public void editCustomer() {
        SelectProjectNavigator.Companion.start(this, getString(R.string.work_order_customers), getString(R.string.work_order_select_customer_description), false, false, true);
    }

    public void editDueDate() {
        if (dueDatePicker == null)
            dueDatePicker = new DatePickerForDueDateFragment();
        dueDatePicker.show(getSupportFragmentManager(), "dueDatePicker");
    }

    /** Places the ticket on the location screen, which edits the session's order and answers 1 with its address and place in AppState. */
    public void editLocation() {
        AppState.setUserSession(editedWorkOrder);
        startActivityForResult(new Intent(this, WODetailLocationActivity.class), 5003);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5003 && resultCode == 1) {
            editedWorkOrder.setTargetAddress(AppState.getSessionKey());
            updateLocation(AppState.getLastLocation().getLatitude(), AppState.getLastLocation().getLongitude());
            refreshAdapter();
        }
        ProjectSummary customer = requestCode == 8001 && resultCode == 8002 ? SelectProjectNavigator.Companion.getTicketProject(data) : null;
        if (customer != null) {
            editedWorkOrder.setProjectId(customer.getProjectId());
            editedWorkOrder.setProjectName(customer.getProjectName());
            refreshAdapter();
            sendEditedWorkOrder();
        }
    }

    public void copyAddress() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("address", editedWorkOrder.getTargetAddress()));
        Toast.makeText(this, R.string.address_copied_message, Toast.LENGTH_SHORT).show();
    }

    /** Shows the ticket's place in a map app. */
    public void showLocation() {
        String place = editedWorkOrder.getTargetLatitude() + "," + editedWorkOrder.getTargetLongitude();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + place + "?q=" + place)));
    }

    public void openLocation() {
        showLocation();
    }

    /** Sets the ticket's status to completed (80, Tickets.asmx/UpdateTicketsStatus). */
    public void completeWorkOrder() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            AppState.showNoConnectionToast(this);
            return;
        }
        List<Long> ids = new ArrayList<>();
        ids.add(editedWorkOrder.getTicketId());
        ReorderTicketsTask task = new ReorderTicketsTask(this, this);
        task.setTicketIds(ids);
        task.setPosition(80);
        task.execute();
    }

    /** A work order without logged time can't be completed. */
    public void onNoWorkedTime() {
        Toast.makeText(this, R.string.no_worked_time_message, Toast.LENGTH_SHORT).show();
    }

    /** Deletes the ticket (Tickets.asmx/DeleteTicket); the screen closes when it is gone. */
    public void deleteWorkOrder() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            AppState.showNoConnectionToast(this);
            return;
        }
        FetchTicketTask task = new FetchTicketTask(this, this);
        task.setTicketId(editedWorkOrder.getTicketId());
        task.execute();
    }

    /** The work orders changed: the lists load them again when they show, and this screen closes. */
    public void fetchWorkOrders() {
        AppState.setFirstRun(true);
        finish();
    }

    /** Shows a ticket photo fetched from S3 (ImageDownloadTask) in the photo preview, whose delete removes its record. */
    public void openPhotoPreview(Bitmap image, PhotoRecord photo) {
        try (java.io.OutputStream out = openFileOutput("photo.jpg", MODE_PRIVATE)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            return;
        }
        startActivity(new Intent(this, WOPhotoPreviewActivity.class).putExtra("image", "photo.jpg").putExtra("imageId", photo == null ? -2L : photo.getId()));
    }

    /**
     * A photo of the grid touched: the S3 settings (GetS3Settings), then ImageDownloadTask fetches it by its S3 key (its
     * description). The settings come to a listener of their own, as the create screen loads them for its uploads.
     */
    public void onAttachmentSelected(final PhotoRecord attachment) {
        new LoadProfileTask(this, new RequestListener() {
            @Override
            public void onRequestStarted(DataEvent event) {
            }

            @Override
            public void onRequestSucceeded(DataEvent event) {
                try {
                    // Read as S3UploaderActivity reads them.
                    JSONObject s3Settings = ((LoadProfileTask) event).getProfile().getJSONObject("d");
                    ImageDownloadTask download = new ImageDownloadTask(attachment.getDescription(), WODetailActivity.this,
                            s3Settings.getString("AccessKey"), s3Settings.getString("SecretKey"), s3Settings.getString("Bucket"));
                    download.setListener(attachment);
                    download.execute();
                } catch (JSONException e) {
                    Toast.makeText(WODetailActivity.this, R.string.get_s3_settings_failed_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestEnded(DataEvent event) {
            }
        }).execute();
    }

    // ---- requests ----

    @Override
    public void onRequestStarted(DataEvent event) {
    }

    @Override
    public void onRequestSucceeded(DataEvent event) {
        hideLoading();
        if (event instanceof FetchTicketTask)
            fetchWorkOrders();
        if (event instanceof LoadTicketFieldsTask && ((LoadTicketFieldsTask) event).getFields() != null) {
            ticketFieldList = ((LoadTicketFieldsTask) event).getFields();
            ((WorkOrderDetailAdapter) getAdapter()).setFieldsProvider(ticketFieldList);
            refreshAdapter();
        }
    }

    @Override
    public void onRequestEnded(DataEvent event) {
        onRequestFailed(event);
    }

    /** A request ended without success. */
    public void onRequestFailed(DataEvent event) {
        hideLoading();
    }

    private void hideLoading() {
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.INVISIBLE);
    }

    private interface TextSaver {
        void save(String text);
    }

    private void showTextPopup(int title, String text, final TextSaver saver) {
        if (popupView.getParent() != null)
            ((ViewManager) popupView.getParent()).removeView(popupView);
        popupTitle.setText(title);
        popupInput.setText(text);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(popupView)
                .setPositiveButton(R.string.save_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saver.save(popupInput.getText().toString());
                        refreshAdapter();
                        sendEditedWorkOrder();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();
    }

    /** Picks the date of the draft time entry. */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(((WODetailActivity) getActivity()).timeEntryDraft.getDate());
            return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            WODetailActivity activity = (WODetailActivity) getActivity();
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            activity.timeEntryDraft.setDate(calendar.getTime());
            activity.dateText.setLength(0);
            activity.dateText.append(android.text.format.DateFormat.getDateFormat(activity).format(calendar.getTime()));
            if (activity.dateView != null)
                activity.dateView.setText(activity.dateText);
        }
    }

    /** Picks the due date of the edited ticket (keeping its time of day), then its due time. */
    public static class DatePickerForDueDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            WorkOrder2 order = ((WODetailActivity) getActivity()).editedWorkOrder;
            Calendar calendar = Calendar.getInstance();
            if (order.isDueLocalTimeSet())
                calendar.setTime(order.getDueLocalTime());
            return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            WODetailActivity activity = (WODetailActivity) getActivity();
            WorkOrder2 order = activity.editedWorkOrder;
            Calendar calendar = Calendar.getInstance();
            if (order.isDueLocalTimeSet())
                calendar.setTime(order.getDueLocalTime());
            calendar.set(year, month, day);
            order.setDueLocalTime(calendar.getTime());
            activity.refreshAdapter();
            activity.setTimeField(3, calendar.getTimeInMillis());
        }
    }
}
