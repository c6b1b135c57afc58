/*
 * Shows one rental-car trip from a trip list shared through AppState, lets the user step to the
 * previous or next trip, and lets them edit or delete it unless it is attested. onCreate builds
 * the views, reads the list and the selected trip from AppState, and setCurrentTrip fills the
 * fields and sets the arrow buttons; onPause writes the shown trip back as the selection. Saving
 * runs the inner SaveTripTask, and deleting runs DeleteTripTask, which is given this activity as
 * its listener. After a successful save, and when a delete task finishes, the screen flags a
 * pending refresh in AppState and closes.
 */
package com.tortevio.unified.activities.myjournal.mydjsettings.rentalcar;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;

import tasks.BaseTask;
import tasks.DeleteTripTask;
import tasks.ReportTripListener;

import p6.RentalTrip;
import p6.SaveResult;

import trips.TripList;

import s6.SaveTripRequest;

import base.BaseActivity;

import app.util.NetworkUtils;

/**
 * Passed as the listener to DeleteTripTask, so the loading overlay and the close-on-delete logic
 * live in the onTask callbacks below.
 */
public class RentalVehicleDetailTripActivity extends BaseActivity
		implements ReportTripListener {

	private TextView vehicleNameLabel;
	private LinearLayout loadingLayout;
	private ImageButton upButton;
	private ImageButton downButton;
	/**
	 * Navigation finds the shown trip in this list with indexOf, so currentTrip must be an element
	 * of it.
	 */
	private TripList trips;
	/**
	 * The trip on screen; a successful save changes this object in place, and onPause publishes it
	 * back to AppState.
	 */
	private RentalTrip currentTrip;
	private ImageView attestedImage;
	private EditText intentionEditText;
	private EditText lengthEditText;
	private EditText dateEditText;
	private RadioGroup radioGroup;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rental_vehicle_trip_detail);
        // Must run before setCurrentTrip, because populateViews and updateNavButtons use the view
        // fields assigned here.
        initViews();
        trips = AppState.getMeldeLorList();
        // The selected trip must not be null, since populateViews reads from it straight away.
        setCurrentTrip(AppState.getSelectedMeldeLor());
       
    	vehicleNameLabel.setText(getString(R.string.rental_car));
    }

    @Override
    protected void onPause() {
    	super.onPause();

		// Keeps AppState's selection on the trip the user navigated to, not the one the screen
		// opened with.
		AppState.setSelectedMeldeLor(currentTrip);
    }

   	private void initViews() {
		Button back = (Button) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

		this.vehicleNameLabel= (TextView) findViewById(R.id.vehicleNameInDetailTripViewLabel);
		
		this.loadingLayout = (LinearLayout) RentalVehicleDetailTripActivity.this.findViewById(R.id.loading_indicator_layout);
		// INVISIBLE keeps the overlay's layout space; the task callbacks toggle it to VISIBLE and
		// back.
		this.loadingLayout.setVisibility(View.INVISIBLE);
	    this.upButton = (ImageButton) findViewById(R.id.upButton);
	    upButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPreviousTrip();
			}
		});
		this.downButton = (ImageButton) findViewById(R.id.downButton);
		downButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNextTrip();
			}
		});

		attestedImage = (ImageView) findViewById(R.id.attestedImageView);
		dateEditText = (EditText) findViewById(R.id.dateEditText);
		lengthEditText = (EditText) findViewById(R.id.lengthEditText);
		intentionEditText = (EditText) findViewById(R.id.intentionEditText);
		radioGroup = (RadioGroup) findViewById(R.id.tripTypeRadioGroup);
	}

	/**
	 * Needs an index of at least 1, which holds because updateNavButtons disables the up button at
	 * index 0 or below.
	 */
	private void showPreviousTrip() {
		int currentIndex = trips.getTrips().indexOf(currentTrip);
		RentalTrip t = trips.getTrips().get(currentIndex - 1);
		setCurrentTrip(t);
	}

	/**
	 * Needs an index below the last, which holds because updateNavButtons disables the down button
	 * at the last index.
	 */
	private void showNextTrip() {
		int currentIndex = trips.getTrips().indexOf(currentTrip);
		RentalTrip t = trips.getTrips().get(currentIndex + 1);
		setCurrentTrip(t);
	}

	private void setCurrentTrip(RentalTrip t) {
		currentTrip = t;
	    // Moves focus onto the label before the edit fields are refilled.
	    vehicleNameLabel.requestFocus();
		populateViews();
		updateNavButtons();
	}

	private void populateViews() {
		if (currentTrip.isAttested()) {
			attestedImage.setImageDrawable(getResources().getDrawable(
					R.drawable.attested));
		} else {
			attestedImage.setImageDrawable(getResources().getDrawable(
					R.drawable.not_attested));
		}

		dateEditText.setText(currentTrip.getDateText());
		// Rounds to the nearest whole number, so a length of 12.5 shows as 13 and 12.4 as 12.
		lengthEditText.setText(String.format("%1$d", (int)Math.round(currentTrip.getLength())));
		intentionEditText.setText(currentTrip.getIntention());

		// Type 0 shows as private, and any other value shows as work; saveTrip writes back only 0
		// or 1.
		if (currentTrip.getTripType() == 0) {
			radioGroup.check(R.id.privateRadioButton);
		} else {
			radioGroup.check(R.id.workRadioButton);
		}

		Button saveButton = (Button) findViewById(R.id.saveButton);
		Button deleteButton = (Button) findViewById(R.id.deleteButton);
		TextView workLengthTitle = (TextView) findViewById(R.id.workLengthTitle);
		TextView privateLengthTitle = (TextView) findViewById(R.id.privateLengthTitle);
		EditText workLengthEditText =  (EditText) findViewById(R.id.workLengthEditText);
		EditText privateLengthEditText = (EditText) findViewById(R.id.privateLengthEditText);
		// The separate work and private length rows are hidden for every trip on this screen.
		workLengthTitle.setVisibility(View.GONE);
		workLengthEditText.setVisibility(View.GONE);
		privateLengthTitle.setVisibility(View.GONE);
		privateLengthEditText.setVisibility(View.GONE);

		// Attested trips are read-only
		if (currentTrip.isAttested()) {
			// The date field gets TYPE_NULL in both branches, so it is never typed into on this
			// screen.
			dateEditText.setInputType(InputType.TYPE_NULL);
			lengthEditText.setInputType(InputType.TYPE_NULL);
			intentionEditText.setInputType(InputType.TYPE_NULL);

			radioGroup = (RadioGroup) findViewById(R.id.tripTypeRadioGroup);
			for (int i = 0; i < radioGroup.getChildCount(); i++) {
				radioGroup.getChildAt(i).setEnabled(false);
			}
			lengthEditText.setFocusable(false);
			intentionEditText.setFocusable(false);

			// With both buttons gone, an attested trip cannot start a save or a delete.
			saveButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}
		else{
			dateEditText.setInputType(InputType.TYPE_NULL);
			lengthEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			intentionEditText.setInputType(InputType.TYPE_CLASS_TEXT);

			radioGroup = (RadioGroup) findViewById(R.id.tripTypeRadioGroup);
			for (int i = 0; i < radioGroup.getChildCount(); i++) {
				radioGroup.getChildAt(i).setEnabled(true);
			}
			lengthEditText.setFocusable(true);
			intentionEditText.setFocusable(true);

			
			saveButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			// Listeners are set again on each populate; each call replaces the previous listener,
			// so clicks do not stack.
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveTrip();
				}
			});
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteTrip();
				}
			});

		}
	}

	private void updateNavButtons() {
		int currentIndex = trips.getTrips().indexOf(currentTrip);
		// An index of 0 or -1 disables the up button; an alpha of 100 out of 255 dims it.
		if (currentIndex <= 0) {
			upButton.setEnabled(false);
			upButton.setAlpha(100);
		} else {
			upButton.setEnabled(true);
			upButton.setAlpha(255);
		}

		// With 5 trips, index 4 meets the bound of 4 and disables the down button; an empty list
		// gives a bound of -1.
		if (currentIndex >= trips.getTrips().size() - 1) {
			downButton.setEnabled(false);
			downButton.setAlpha(100);
		} else {
			downButton.setEnabled(true);
			downButton.setAlpha(255);
		}
	}

	void saveTrip() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Hides the soft keyboard before the request starts.
    	imm.hideSoftInputFromWindow(intentionEditText.getWindowToken(), 0);
		SaveTripTask task = new SaveTripTask();
		task.tripId = currentTrip.getId();
		// Any checked id other than the private button, including no selection (-1), saves as work
		// type 1.
		if (radioGroup.getCheckedRadioButtonId() == R.id.privateRadioButton) {
			task.tripType = 0;
		} else {
			task.tripType = 1;
		}
		// An empty length field is sent as 0; otherwise the text is parsed as a whole number.
		if (lengthEditText.getText().toString().isEmpty()) {
			task.length = 0;
		} else {
			task.length = Integer.parseInt(lengthEditText.getText()
					.toString());
		}
		task.intention = intentionEditText.getText().toString();
		task.execute();
	}

	void deleteTrip() {
		
		// Without a connection, no task is started and a no-connection toast is shown instead.
		if (NetworkUtils
				.isNetworkAvailable(RentalVehicleDetailTripActivity.this)) {
			DeleteTripTask deleteTask = new DeleteTripTask(this, this);
			deleteTask.setTripId(currentTrip.getId());
			deleteTask.execute();
		} else {
			AppState.showNoConnectionToast(RentalVehicleDetailTripActivity.this);
		}
	}

	@Override
	public void onTaskStarted(BaseTask task) {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTaskCancelled(BaseTask task) {
		if (task instanceof DeleteTripTask) {
		}
		loadingLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onTaskFinished(BaseTask task) {
		// Only a finished delete closes the screen; any other task just hides the overlay.
		if (task instanceof DeleteTripTask) {
			AppState.setPendingRefresh(true);
			finish();
		}
		loadingLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * saveTrip fills these fields before execute; as an inner class it uses the activity's
	 * loadingLayout and currentTrip.
	 */
	private class SaveTripTask extends AsyncTask<Void, Integer, Integer> {

		private Long tripId;
		private String date;
		private int length;
		private int tripType;
		private String intention;
		/**
		 * Holds the server response; onPostExecute's parameter shadows it, hence this.result
		 * there.
		 */
		private SaveResult result;

		// Returns 100 when the request completed, 1 when it threw
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				result = new SaveTripRequest(
						getApplicationContext(), tripId, length,
						tripType, date, intention).send();
				return 100;
			} catch (Exception e) {
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			loadingLayout.setVisibility(View.INVISIBLE);
			// On code 100, a null response does nothing, with no toast and no finish; a response
			// that is not a success shows a save-failed toast.
			if (result == 100) {
				try {
					if (this.result != null) {
						if (this.result.isSuccess()) {
							// Updates the shared trip object in place, so the list held in
							// AppState carries the new values.
							currentTrip
									.setLength(this.length);
							currentTrip
									.setTripType(this.tripType);
							currentTrip.setDate(this.date);
							currentTrip.setIntention(this.intention);

							AppState.setPendingRefresh(true);
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.savingTripFailed,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Code 1 means the request threw, so a server-unavailable toast is shown.
				Toast.makeText(getApplicationContext(),
						R.string.isServerUnavailable, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the overlay shows while the request
			// is pending.
			loadingLayout.setVisibility(View.VISIBLE);
		}

		
	}
}
