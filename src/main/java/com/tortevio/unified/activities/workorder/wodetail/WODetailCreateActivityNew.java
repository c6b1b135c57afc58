/*
 * Builds the screen for creating a new work order, checks its required fields, submits it and then
 * uploads any attached images before closing with result code 1. startSubmission checks the
 * summary, the project and the dynamic fields, then runs a CreateTicketTask, or a
 * SaveWorkOrderTask when the active screen settings list fields. When creation succeeds and
 * AppState holds image attachments, a progress dialog opens and a LoadProfileTask fetches storage
 * settings. Its response builds an S3 client, sets the client's region and starts two uploads per
 * attachment: an UploadImageTask and an ImageUploadTask. Task results arrive through
 * onRequestSucceeded and onRequestEnded, which share the progress dialog, the ticket id and the
 * upload counters.
 */
package com.tortevio.unified.activities.workorder.wodetail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kankan.wheel.widget.WheelView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.amazonS3.PhotoProcessor;

import app.image.ImageUploadTask;
import app.journal.adapters.CreateWorkOrderAdapter;
import app.journal.adapters.WorkOrderDetailAdapter;
import app.model2.ImageAttachment;
import app.model2.FilterCondition;
import app.model2.ViewSettings;
import app.model2.MachineInfo;
import task.CreateTicketTask;
import app.task.DataEvent;
import app.task.LoadProfileTask;
import app.task.LoadWorkLogTask;
import app.task.SaveWorkOrderTask;
import task.UploadImageTask;
import app.util.DateFormatter;
import app.util.NetworkUtils;

import wheel.FormattedWheelAdapter;
import wheel.NumericWheelAdapter;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the dynamic-fields detail screen with its own layout, adapter and time picker. It is the
 * callback target of every task it builds with new X(this, this).
 */
public class WODetailCreateActivityNew extends WODynamicFieldsDetailActivity {

    private ExpandableListView detailsListView;
    /**
     * Row data handed to the adapter in onCreate; this class never fills it.
     */
    private ArrayList<ArrayList<String>> detailRows;
    private CreateWorkOrderAdapter detailsAdapter;

    /**
     * At most one task of each kind runs at a time, because the start methods check these fields
     * before building a new task.
     */
    CreateTicketTask createTicketTask;
    SaveWorkOrderTask createTicketWithSettingsTask;

    private PhotoProcessor s3Uploader;

    /**
     * Storage settings read from the LoadProfileTask response; they stay empty until that response
     * is parsed.
     */
    private String accessKey2 = "";
    private String secretKey2 = "";
    private String bucket2 = "";
    private String folder2 = "";
    private String region2 = "";
    /**
     * Caption of the image being uploaded. uploadImageBitmap sets it and uploadPendingImage reads
     * it, so for each image they must run in that order.
     */
    private String imageFileName = "";

    /**
     * Created only when the storage settings arrive; applyStorageRegion and ImageUploadTask both
     * need it to be non-null.
     */
    private AmazonS3Client s3Client = null;
    ProgressDialog progressDialog;
    /**
     * Stays -1 until a creation task succeeds; it is then passed as the index of each
     * UploadImageTask.
     */
    int ticketId = -1;
    /**
     * Holds only the most recently started S3 upload, since each uploadPendingImage call replaces
     * it.
     */
    ImageUploadTask uploadTask;
    /**
     * uploadedCount counts successful UploadImageTask results against uploadTotal, the number of
     * attachments when uploading began.
     */
    int uploadedCount = 0;
    int uploadTotal = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.wo_ongoing_details;
    }

    @Override
    protected void refreshAdapter() {
        WorkOrderDetailAdapter workOrderDetailAdapter = getAdapter();
        workOrderDetailAdapter.setWorkOrder(editedWorkOrder);
        workOrderDetailAdapter.setFieldsProvider(ticketFieldList);
        workOrderDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestStarted(DataEvent event) {
        super.onRequestStarted(event);
    }

    @Override
    public void onRequestEnded(DataEvent event) {
        // Both creation tasks share one failure message, and the settings and image tasks each
        // have their own. Any other task type shows no toast.
        if (!(event instanceof CreateTicketTask) && !(event instanceof SaveWorkOrderTask)) {
            if (event instanceof LoadProfileTask) {
                Toast.makeText(this, R.string.get_s3_settings_failed_message, Toast.LENGTH_SHORT).show();
            } else if (event instanceof UploadImageTask) {
                Toast.makeText(this, R.string.upload_ticket_image_failed_message, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.create_ticket_failed_message, Toast.LENGTH_SHORT).show();
        }

        // Dismissed for every ended task, so a failed request does not leave the non-cancelable
        // upload dialog blocking the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onRequestEnded(event);
    }

    /**
     * Returns true only when ticketFieldList reports no missing field. Otherwise the missing field
     * becomes the selected one, is copied into currentField, a warning is shown and false is
     * returned.
     */
    private boolean loadCachedWorkOrder() {
        FilterCondition cachedField = this.ticketFieldList.findMissingField();

        if (cachedField != null){
            selectedField = cachedField;

            currentField.copyFrom(cachedField);

            this.showInvalidWarning();
            return false;

        } else {
            return true;
        }
    }


    private void showEmptyProjectMessage() {
        Toast.makeText(this, R.string.empty_project_message, Toast.LENGTH_LONG).show();
    }

    private void showEmptySummaryMessage() {
        Toast.makeText(this, R.string.empty_summary_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts both uploads for one attachment. The bitmap is sent as base64 through
     * UploadImageTask, and uploadPendingImage sends the file prepared by s3Uploader to S3. The
     * photo file must be set first because uploadPendingImage reads it and then clears it.
     */
    public void uploadImageBitmap(ImageAttachment ip, int ticketId) {

        s3Uploader.setPhotoFile(ip.getFile());
        imageFileName = ip.getCaption();
        String prefix = folder2.toLowerCase(Locale.US);

        // Object key: the lowercased folder, a slash and the caption, so folder "Photos" with
        // caption "pump" gives "photos/pump.jpg".
        String fileName = prefix + "/" +  imageFileName + ".jpg";

        s3Uploader.setPhotoName(fileName);

        Bitmap imageBitmap = ip.getPhoto();
        String displayName = ip.getName();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Compresses at JPEG quality 100 into memory. NO_WRAP then yields one base64 string with
        // no line breaks.
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        byte[] data = bos.toByteArray();

        String base64Data = Base64.encodeToString(data, Base64.NO_WRAP);

        if (NetworkUtils.isNetworkAvailable(this) && base64Data != null) {
            UploadImageTask task = new UploadImageTask(this, this);

            task.setBase64Data(base64Data);
            task.setFileName(s3Uploader.getPhotoFile().getName());
            task.setObjectKey(s3Uploader.getPhotoName());
            task.setDisplayName(displayName);
            task.setIndex(ticketId);

            task.execute();

            // Runs after the task has been started and reuses imageFileName, which was just set
            // above.
            uploadPendingImage();

        } else {
            AppState.showNoConnectionToast(this);
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one message is shown: summary
     * first, then project, then the dynamic fields.
     */
    protected boolean validateRequiredFields() {
        boolean hasRequiredFields = true;

        if (editedWorkOrder.getSummary().equals("")) {
            this.showEmptySummaryMessage();
            return false;
        }

        // A project counts as chosen only when it has both an id other than -1 and a non-empty
        // name.
        if (editedWorkOrder.getProjectId() == -1 || editedWorkOrder.getProjectName().equals("")) {
            this.showEmptyProjectMessage();
            return false;
        }

        hasRequiredFields = loadCachedWorkOrder();

        return hasRequiredFields;
    }

    /**
     * Returns without uploading if s3Uploader cannot save the JPEG. Otherwise, when online, the
     * saved JPEG goes to S3 using the bucket, folder and caption already stored on this activity.
     */
    public void uploadPendingImage() {

        if (!s3Uploader.saveAsJpeg()) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            uploadTask = new ImageUploadTask();

            uploadTask.setContext(this);
            // The folder is passed exactly as received, not lowercased as in the object key built
            // by uploadImageBitmap.
            uploadTask.configure(s3Client, bucket2, folder2, imageFileName);
            uploadTask.setProgressDialog(progressDialog);
            // Keeps the shared dialog open after this upload. onRequestSucceeded turns dismissal
            // on once the last UploadImageTask has succeeded.
            uploadTask.setDismissProgress(false);

            uploadTask.execute(Uri.fromFile(s3Uploader.getJpegFile()));
        } else {
            AppState.showNoConnectionToast(this);
        }

        // Cleared whether or not the upload started, so the next attachment begins with no
        // leftover files.
        s3Uploader.setJpegFile(null);
        s3Uploader.setPhotoFile(null);

    }

    /**
     * Maps a region code from the settings to an S3 region, ignoring case, so "eu" selects
     * EU_WEST_1. An unknown code leaves the client's region unchanged. s3Client must already
     * exist.
     */
    void applyStorageRegion(String region){
        if (region.compareToIgnoreCase("US") == 0) {
            s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
        } else if(region.compareToIgnoreCase("EU") == 0){
            s3Client.setRegion(Region.getRegion(Regions.EU_WEST_1));
        } else if(region.compareToIgnoreCase("APS1") == 0){
            s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        } else if(region.compareToIgnoreCase("SAE1") == 0){
            s3Client.setRegion(Region.getRegion(Regions.SA_EAST_1));
        } else if(region.compareToIgnoreCase("SFO") == 0){
            s3Client.setRegion(Region.getRegion(Regions.US_WEST_1));
        } else if(region.compareToIgnoreCase("USW2") == 0){
            s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
        } else if(region.compareToIgnoreCase("APS2") == 0){
            s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_2));
        } else if(region.compareToIgnoreCase("APN1") == 0){
            s3Client.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
        }
    }

    @Override
    public void onRequestSucceeded(DataEvent event) {
        if (event instanceof CreateTicketTask || event instanceof SaveWorkOrderTask) {
            AppState.setFirstRun(true);
            // The new ticket id is read from whichever kind of creation task succeeded.
            this.ticketId = (event instanceof CreateTicketTask) ? ((CreateTicketTask) event).getResult().getTicketId() : ((SaveWorkOrderTask) event).getResult().getTicketId();

            // When attachments exist, the screen stays open until their uploads complete;
            // otherwise it closes at once.
            if (AppState.getListeners().size() > 0) {
                showUploadProgress();
                fetchStorageConfig();

            } else {
                // The last update time is recorded only when auto refresh is off.
                if (!AppState.isAutoRefresh())
                    AppState.setLastUpdateTime(this.ticketId);


                this.setResult(1, new Intent());
                this.finish();
            }

        } else if (event instanceof LoadProfileTask) {
            JSONObject response = ((LoadProfileTask) event).getProfile();
            try {
                // Expects the shape {"d": {"AccessKey", "SecretKey", "Bucket", "Folder",
                // "Region"}}. A missing key throws JSONException and is handled by the catch.
                org.json.JSONObject dataChild = response.getJSONObject("d");

                this.accessKey2 = dataChild.getString("AccessKey");
                this.secretKey2 = dataChild.getString("SecretKey");
                this.bucket2 = dataChild.getString("Bucket");
                this.folder2 = dataChild.getString("Folder");
                this.region2 = dataChild.getString("Region");

                // The client must exist before its region is set and before the uploads start,
                // since both use it.
                s3Client = new AmazonS3Client(new BasicAWSCredentials(this.accessKey2, this.secretKey2));
                applyStorageRegion(this.region2);
                uploadPendingImages();

            } catch (JSONException e) {
                // A malformed settings response is reported and the screen is closed
                Toast.makeText(this, R.string.get_s3_settings_failed_message, Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                this.setResult(1, new Intent());
                this.finish();
            }

        } else if (event instanceof UploadImageTask) {
            this.uploadedCount++;
            //If it was the last image upload, also finish the activity
            if (this.uploadedCount == this.uploadTotal) {
                // If the last S3 upload is still running, closing the dialog and the screen is
                // handed to that task instead of being done here.
                if (uploadTask != null && uploadTask.getStatus() != AsyncTask.Status.FINISHED) {
                    uploadTask.setDismissProgress(true);
                    uploadTask.setFinishOnSuccess(true);
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    this.setResult(1, new Intent());
                    this.finish();
                }
            }

        } else if (event instanceof LoadWorkLogTask) {
            // Reads the machine position from the work log and moves the work order location to
            // its latitude and longitude.
            MachineInfo wp = new MachineInfo();

            JSONObject response = ((LoadWorkLogTask) event).getWorkLog();
            try {
                wp.updateFromJson(response);

                this.updateLocation(wp.getLatitude(), wp.getLongitude());

            } catch (JSONException e) {
                // A malformed work log response is ignored
            }
        }


        super.onRequestSucceeded(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared before onStart reads these flags, so a fresh screen does not reopen an editor.
        editingSummary = false;
        editingDescription = false;

        AppState.setLoading(true);
        // A new empty attachment list for this screen; onDestroy resets it again.
        AppState.setListeners(new ArrayList<ImageAttachment>());

        s3Uploader = new PhotoProcessor(this);

        initLoadingIndicator();

        datePicker = new WODetailActivity.DatePickerFragment();
        dueDatePicker = new WODetailActivity.DatePickerForDueDateFragment();
        dateText = new StringBuilder();
        detailRows = new ArrayList<ArrayList<String>>();

        detailsAdapter = new CreateWorkOrderAdapter(this, detailRows);
        detailsAdapter.setWorkOrder(editedWorkOrder);
        detailsAdapter.setFieldsProvider(ticketFieldList);

        detailsListView = (ExpandableListView) findViewById(R.id.exp_list_view_wo_ongoing_details);
        detailsListView.setAdapter(detailsAdapter);

        detailsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child clicks are consumed without action.
                return true;
            }
        });

        // Runs after the adapter is attached to the list view.
        this.readIntentExtras();

        // Group headers ignore clicks, and every group starts expanded.
        disableGroupClick(detailsListView);
        expandAllGroups(detailsListView);

    }

    @Override
    public void onDestroy(){
        AppState.setLoading(false);
        // Clears the shared attachment list and flags so they do not carry over to the next
        // screen.
        AppState.setListeners(new ArrayList<ImageAttachment>());
        AppState.setPendingRefresh(false);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows from the current work order each time the activity resumes.
        detailsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reopens the summary editor if its flag is set; otherwise reopens the description editor
        // if that flag is set.
        if (editingSummary) {
            editSummary();
        } else if (editingDescription) {
            editDescription();
        }
    }

    @Override
    public Class<?> getActivityClass() {
        return WODetailCreateActivityNew.class;
    }

    protected void initLoadingIndicator(){
        super.bindViews();

        loadingLayout = (LinearLayout)findViewById(R.id.loading_indicator_layout);
        // INVISIBLE hides the indicator but keeps its space in the layout.
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Entry point for submitting the form: hides the keyboard, validates and, when online, starts
     * one of the two creation tasks.
     */
    public void startSubmission(){
        hideKeyboard();

        boolean processNow = true;

        processNow = validateRequiredFields();
        if(!processNow) return;

        if (NetworkUtils.isNetworkAvailable(this)){
            ViewSettings sFilter = AppState.getActiveScreen();
            // The settings-based task is used only when an active screen exists and lists at least
            // one field.
            if(sFilter != null && sFilter.getOptions().getFields().size() != 0){
                startTicketCreationWithSettings(sFilter);

            } else {
                startTicketCreation();
            }

        } else {
            AppState.showNoConnectionToast(this);
        }
    }

    /**
     * Requests the storage settings; their response continues the upload path in
     * onRequestSucceeded.
     */
    void fetchStorageConfig(){
        if(NetworkUtils.isNetworkAvailable(this)){
            LoadProfileTask task = new LoadProfileTask(this, this);
            task.execute();

        } else {
            AppState.showNoConnectionToast(this.getApplicationContext());
        }
    }

    public void startTicketCreation(){
        // A new task is built only when none exists or the previous one has finished, so repeated
        // taps cannot submit twice in parallel.
        if (this.createTicketTask == null || createTicketTask.getStatus() == AsyncTask.Status.FINISHED) {
            // Page size is 10 when auto refresh is on and 50 otherwise.
            this.createTicketTask = new CreateTicketTask(this, this);			int pageSize = (AppState.isAutoRefresh()) ? 10 : 50;
            editedWorkOrder.setPageSize(pageSize);

            this.createTicketTask.setWorkOrder(editedWorkOrder);

            this.createTicketTask.execute();
        }
    }

    public void startTicketCreationWithSettings(ViewSettings sFilter){
        if (this.createTicketWithSettingsTask == null || createTicketWithSettingsTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.createTicketWithSettingsTask = new SaveWorkOrderTask(this, this);			int pageSize = (AppState.isAutoRefresh()) ? 10 : 50;
            editedWorkOrder.setPageSize(pageSize);
            this.createTicketWithSettingsTask.setWorkOrder(editedWorkOrder);

            // The active screen's title is sent as the token, along with the attachments held by
            // ticketFieldList.
            this.createTicketWithSettingsTask.setToken(sFilter.getTitle());
            this.createTicketWithSettingsTask.setAttachments(ticketFieldList.getAttachments());

            this.createTicketWithSettingsTask.execute();
        }
    }

    @Override
    public WorkOrderDetailAdapter getAdapter(){
        return this.detailsAdapter;
    }


    @Override
    public void setTimeField(final int hour, long hour1) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.time_picker_layout,
                (ViewGroup) findViewById(R.id.time_choosing_layout));

        final WheelView hourPicker = (WheelView) layout.findViewById(R.id.hour_picker_view);
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23);
        hourPicker.setViewAdapter(hourAdapter);

        final WheelView minutePicker = (WheelView) layout.findViewById(R.id.minutes_picker_view);
        // Minutes move in steps of 15, so wheel index i stands for minute i*15.
        FormattedWheelAdapter minutesAdapter = new FormattedWheelAdapter(this, 0, 59, "%02d", 15);
        minutePicker.setViewAdapter(minutesAdapter);
        minutePicker.setCyclic(false);

        int h = DateFormatter.getHour(hour1);
        int m = DateFormatter.getMinute(hour1);
        hourPicker.setCurrentItem(h);
        // Rounds the minute down to a step, so 37 minutes selects index 2, which is saved back as
        // 30.
        minutePicker.setCurrentItem(m / 15);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setTitle(getString(R.string.choose_due_time));
        builder.setPositiveButton(R.string.done_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int minute = minutePicker.getCurrentItem();
                minute = minute * 15;

                int hour = hourPicker.getCurrentItem();
                Date date = editedWorkOrder.getDueLocalTime();

                Calendar cal = Calendar.getInstance();
                // Hour and minute are set in UTC on the stored due time.
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTime(date);

                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);

                Date newDate = cal.getTime();
                editedWorkOrder.setDueLocalTime(newDate);

                refreshAdapter();
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, null);

        builder.show();
    }


    /**
     * The dialog cannot be cancelled, so it stays open until upload or error handling dismisses
     * it.
     */
    void showUploadProgress(){

        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getString(R.string.uploading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for both the summary and description fields, whichever one had focus.
        imm.hideSoftInputFromWindow(summaryText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(descriptionText.getWindowToken(), 0);
    }

    /**
     * Resets the counters before any upload starts so that onRequestSucceeded compares against the
     * full attachment count. Every upload is tagged with the ticket id of the newly created
     * ticket.
     */
    public void uploadPendingImages(){
        ArrayList<ImageAttachment> listeners = AppState.getListeners();
        uploadedCount = 0;
        uploadTotal = listeners.size();

        for (int i = 0; i < uploadTotal; i++) {
            ImageAttachment ip = listeners.get(i);

            uploadImageBitmap(ip, ticketId);
        }
    }

    @Override
    public void loadData() {

    }

    /** The address ReverseGeocodeTask found for a place: the new ticket's address. */
    public void onAddressResolved(String address) {
        // Refreshing the adapter afterwards makes the new address appear in the list.
        editedWorkOrder.setTargetAddress(address);
        refreshAdapter();
    }
}
