/*
 * Collects a rental trip's date, work and private lengths and intention, then sends them through
 * SaveTripTask. The task reports back through the ReportTripListener methods here: saving shows
 * the loading indicator, success flags a pending refresh in AppState and closes the form, and
 * failure shows an alert. The date is chosen in DatePickerFragment, which reaches the activity
 * through getActivity to read the trip's current date and to write the chosen date into the trip
 * and the date field. A save is attempted only when online and only when both length fields parse
 * as integers.
 */
package com.tortevio.unified.activities.myjournal.mydjsettings.rentalcar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;

import java.util.Calendar;
import java.util.Date;

import tasks.BaseTask;
import tasks.ReportTripListener;
import tasks.SaveTripTask;

import p6.RentalTrip;
import p6.DateConstants;

import base.BaseActivity;

import app.util.NetworkUtils;

/**
 * Form for reporting a rental trip. The trip starts as a new RentalTrip and is stored in AppState
 * on every pause.
 */
public class MJRentalReportTripActivity extends BaseActivity
                                        implements ReportTripListener {
    /**
     * Created in onCreate and read by the date picker through getTrip, which also overwrites its
     * date.
     */
    private RentalTrip trip;

    private EditText intentionEdit;
    private EditText dateEdit;
    private EditText workLengthEdit;
    private EditText privateLengthEdit;
    private LinearLayout loadingLayout;
    /**
     * Created in onCreate so the first save can check its status; each save then builds a new
     * task, since an AsyncTask instance runs only once.
     */
    SaveTripTask saveTask;

    private void initViews() {
        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTrip();
            }
        });

        loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
        loadingLayout.setVisibility(View.INVISIBLE);

        dateEdit = (EditText) findViewById(R.id.dateEditText);
        workLengthEdit = (EditText) findViewById(R.id.workLengthEditText);
        privateLengthEdit = (EditText) findViewById(R.id.privateLengthEditText);
        intentionEdit = (EditText) findViewById(R.id.intentionEditText);

        // The date is changed only through the picker dialog.
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
    }

    private void populateFields() {
        dateEdit.setText(trip.getDateText());

        // Both lengths start at 0 regardless of the trip.
        workLengthEdit.setText(String.format("%d", 0));
        privateLengthEdit.setText(String.format("%d", 0));
        intentionEdit.setText(trip.getIntention());
    }

    private void saveTrip() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            // Empty or non-numeric text makes parseInt throw NumberFormatException; the save is
            // then skipped.
            int workLength;
            int privateLength;
            try {
                workLength = Integer.parseInt(workLengthEdit.getText().toString());
                privateLength = Integer.parseInt(privateLengthEdit.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }

            // A save still pending or running is cancelled before a new one starts.
            if (saveTask.getStatus() != AsyncTask.Status.FINISHED) {
                saveTask.cancel(true);
            }

            saveTask = new SaveTripTask(this, this);
            saveTask.setDate(trip.getDate());
            saveTask.setPrivateLength(privateLength);
            // The work length sent is the sum of both fields, so 12 work and 3 private sends 15,
            // while the private length is sent alone.
            saveTask.setWorkLength(workLength + privateLength);
            saveTask.setIntention(intentionEdit.getText().toString());
            // The note is always sent empty.
            saveTask.setNote("");
            saveTask.execute();
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.no_connection_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTripSaving(BaseTask task) {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveSucceeded(BaseTask task) {
        loadingLayout.setVisibility(View.INVISIBLE);
        // Sets the pending-refresh flag in AppState before the form closes.
        AppState.setPendingRefresh(true);
        finish();
    }

    @Override
    public void onSaveFailed(BaseTask task) {
        loadingLayout.setVisibility(View.INVISIBLE);
        AppState.showSaveFailedAlert(this);
    }

    //============== android overrides ==============//
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mj_rental_vehicle_add_layout);

        // Views must be bound before populateFields writes to them.
        initViews();

        // A new trip is made each time the activity is created, and it must exist before
        // populateFields reads it.
        trip = new RentalTrip();

        populateFields();

        saveTask = new SaveTripTask(this, this);

        // One fragment instance is kept and shown again on each tap of the date field.
        datePicker = new DatePickerFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppState.setMeldeLor(trip);
    }

    //============== date picker================//
    private DialogFragment datePicker;

    public EditText getDateEdit() { return dateEdit; }

    public RentalTrip getTrip() {
        return trip;
    }

    public void showDatePicker() {
        datePicker.show(getSupportFragmentManager(), "datePicker");
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        /**
         * Set by the dialog's buttons; onDateSet stores a date only while it is true.
         */
        private boolean confirmed;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            /* Use the trip's date, or the current date if it is unset */
            Date date = ((MJRentalReportTripActivity) getActivity()).getTrip().getDate();
            // A trip whose date equals the unset marker opens the picker on today.
            if (date.compareTo(DateConstants.UNSET_DATE) == 0) {
                date = new Date();
            }

            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            // Calendar months are zero-based, as DatePickerDialog expects, so the value is passed
            // unchanged.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            c.setTime(new Date()); // today

            /* Create a new instance of DatePickerDialog and return it */
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

            // Replaces the cancel button so that it marks the choice as not confirmed.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                confirmed = false;
                            }

                        }});
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                confirmed = true;

                                // On API level 11 and above, the picked values are read from the
                                // dialog's DatePicker and passed to onDateSet directly; on older
                                // levels this button does not call it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    DatePicker datePicker =
                                            ((DatePickerDialog)dialog).getDatePicker();
                                    onDateSet(datePicker, datePicker.getYear(),
                                            datePicker.getMonth(), datePicker.getDayOfMonth());
                                }
                            }
                        }
                    });

            return dialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (confirmed) {
                /* Store the chosen date on the trip and show it */
                Calendar c = Calendar.getInstance();
                // Only year, month and day are set, so the stored date keeps the current time of
                // day from getInstance.
                c.set(year, month, day);
                Date date = c.getTime();
                // Formats the date in the device's short date format for the field.
                String text = DateFormat.getDateFormat(((MJRentalReportTripActivity)
                        getActivity()).getApplicationContext()).format(date);
                ((MJRentalReportTripActivity) getActivity()).getTrip().setDate(date);
                ((MJRentalReportTripActivity) getActivity()).getDateEdit().setText(text);
            }
        }
    }
}
