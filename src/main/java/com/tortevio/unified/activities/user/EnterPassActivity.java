/*
 * Registers a user account for a device code and its owner details handed over by the previous
 * screen. The user types a password twice; the trimmed values must be equal before CreateUserTask
 * is sent. When registration succeeds, the account details are stored in preferences and the user
 * is asked whether to continue with installation. Either answer runs LoadInstallationTask with the
 * stored credentials and then ConfirmInstallTask. The continueInstall flag set by that answer
 * decides whether the flow ends on the installation tabs or on the main menu.
 */
package com.tortevio.unified.activities.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import base.BaseActivity;
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity;
import com.tortevio.unified.PreferenceUtils;
import com.tortevio.unified.requests.ConfirmInstallTask;
import com.tortevio.unified.requests.CreateUserTask;
import com.tortevio.unified.requests.LoadInstallationTask;
import app.task.DataEvent;
import app.task.RequestListener;
import com.tortevio.unified.mvvm.installationmodule.InstallationTabActivity;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterPassActivity extends BaseActivity implements RequestListener {
	
	/**
	 * Registration details passed in as intent extras. Each becomes an empty string when the
	 * intent has no extras at all, but a single missing key still leaves its field null.
	 */
	private String deviceCode;
	private String email;
	private String firstName;
	private String lastName;
	private String phoneNr;
	/**
	 * Trimmed copies of the two password fields, read again on every Done press before they are
	 * compared.
	 */
	private String password;
	private String confirmPassword;
	/**
	 * Set by the answer to the continue-installation dialog and read only after ConfirmInstallTask
	 * succeeds.
	 */
	private boolean continueInstall;
	
	
	private EditText passEditText;
	private EditText passConfirmEditText;
	private LinearLayout loggingIndicatorLayout;
	
	/**
	 * Each slot holds the latest task of its kind. A new instance is created for every run because
	 * an AsyncTask can execute only once, and any unfinished predecessor is cancelled first.
	 */
	private CreateUserTask registerTask;
	ConfirmInstallTask loadTask;
	private LoadInstallationTask installTask;
	
	private boolean passwordsMatch() {
		boolean result = false;
		// The comparison is exact after trimming, so two empty fields count as a match and
		// registration goes ahead.
		if (!password.equals(confirmPassword)) {

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.password_mismatch))
					.setMessage(
							getString(R.string.password_confirmation_mismatch))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								// The empty handler means OK only closes the dialog and leaves the
								// user here to retype.
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false).show();
		} else {
			result = true;
		}
		return result;
	}
	
	private void initViews() {
		loggingIndicatorLayout = (LinearLayout) findViewById(R.id.loggingIndicatorLayout);
		loggingIndicatorLayout.setVisibility(View.INVISIBLE);
		
		Button donePressedBtn = (Button) findViewById(R.id.doneBtn);
		
		donePressedBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDonePressed();
			}
		});
		
		Button backButton = (Button) findViewById(R.id.backButton);
		
		backButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		passEditText = (EditText) findViewById(R.id.passEditTxt);
		passConfirmEditText = (EditText) findViewById(R.id.passConfirmEditTxt);
	}
	
	private void submitRegistration() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			if (registerTask != null && (registerTask.getStatus() != AsyncTask.Status.FINISHED)) {
				registerTask.cancel(true);
			}

			registerTask = new CreateUserTask(this);

			// The owner details from the previous screen are sent together with the password
			// entered here.
			registerTask.setDeviceCode(deviceCode);
			registerTask.setEmail(email);
			registerTask.setFirstName(firstName);
			registerTask.setLastName(lastName);
			registerTask.setPhoneNr(phoneNr);
			registerTask.setPassword(password);
			registerTask.execute();

		} else {
			AppState.showNoConnectionToast(this);
		}
	}

	private void onDonePressed() {
		// Leading and trailing spaces are dropped, so "abc " and "abc" are treated as the same
		// password.
		password = passEditText.getText().toString().trim();
		confirmPassword = passConfirmEditText.getText().toString().trim();

		if (passwordsMatch()) {
			submitRegistration();
		}
	}
	
	private void loadInstallationInfo() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			if (installTask != null && (installTask.getStatus() != AsyncTask.Status.FINISHED)) {
				installTask.cancel(true);
			}

			// The credentials are read from preferences, so this depends on the successful
			// registration branch having stored the email as user name and the password first.
			installTask = new LoadInstallationTask(this,
					PreferenceUtils.getUserName(this), PreferenceUtils.getPassword(this));

			installTask.execute();

		} else {
			AppState.showNoConnectionToast(this);
		}
	}
	
	private void openInstallation() {
		Intent openInstallation = new Intent(getApplicationContext(),
				InstallationTabActivity.class);
		openInstallation.putExtra("scan_device", false);
		startActivity(openInstallation);
	}
	
	private void askContinueInstallation() {
		new AlertDialog.Builder(this)
		.setTitle("")
		.setMessage(
				getString(R.string.continue_with_installation))
		.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Both answers load the installation. The choice only changes which screen
						// opens once ConfirmInstallTask succeeds.
						continueInstall = true;
						loadInstallationInfo();
					}
				})
		.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						continueInstall = false;
						loadInstallationInfo();
					}
				})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setCancelable(false).show();
	}
	
	private void openMainMenu() {
		Intent openMainMenu = new Intent(this, MainMenuActivity.class);
		startActivity(openMainMenu);
	}
	
	private void openScanDevice() {
		Intent openScanDevice = new Intent(this, ScanUserDeviceActivity.class);
		startActivity(openScanDevice);
	}

	@Override
	public void onRequestStarted(DataEvent request) {
		loggingIndicatorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.enter_pass_layout);
		
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			deviceCode = extras.getString("deviceCode");
			email = extras.getString("email");
			firstName = extras.getString("firstName");
			lastName = extras.getString("lastName");
			phoneNr = extras.getString("phoneNr");
		}
		else {
			deviceCode = "";
			email = "";
			firstName = "";
			lastName = "";
			phoneNr = "";
		}
		
		continueInstall = false;
		
		initViews();
	}

	@Override
	public void onRequestEnded(DataEvent request) {
		// Any request that reaches this callback shows the server-unavailable toast before the
		// indicator is hidden.
		AppState.showServerUnavailableToast(this);
		loggingIndicatorLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * This is the last request in the chain and starts after LoadInstallationTask succeeds. It
	 * uses the same cancel-and-recreate pattern as the other starters.
	 */
	protected void startConfirmTask() {

		// Check network connection
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

			if (loadTask != null && (loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
				loadTask.cancel(true);
			}

			loadTask = new ConfirmInstallTask(this);

			loadTask.execute();

		} else {
			AppState.showNoConnectionToast(this);
		}

	} 

	@Override
	public void onRequestSucceeded(DataEvent request) {
		// Dispatches on the task type. Each success starts the next step: registration, then
		// installation load, then confirmation, then navigation.
		if (request instanceof CreateUserTask) {
			try {
				JSONObject response = ((CreateUserTask) request).getResponse();
				if (response != null) {
					JSONObject root = response.getJSONObject("d");
					if (root != null) {
						int result = root.getInt("Status");
						
						// Only a Status of 5 is handled as a created account. Any other value
						// shows an error dialog whose OK opens device scanning.
						if(result == 5) {
							// These values are written before askContinueInstallation because
							// loadInstallationInfo reads the user name and password back from
							// preferences. The email also serves as the user name.
							PreferenceUtils.setUserGuid(root.getString("CreatedGuid"), this);
							PreferenceUtils.setEmail(email, this);
							PreferenceUtils.setPassword(password, this);
							PreferenceUtils.setUserName(email, this);
							PreferenceUtils.setFullName(firstName + " " + lastName, this);
							askContinueInstallation();
						} else {
							new AlertDialog.Builder(this)
							.setTitle(getString(R.string.error))
							.setMessage(
									getString(R.string.device_not_found_message))
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											openScanDevice();
										}
									})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false).show();
						}
					}
					
					
				}
			} catch (JSONException e) {
				// A malformed or incomplete response is only logged. The indicator is still hidden
				// below.
				e.printStackTrace();
			}
		} else if (request instanceof LoadInstallationTask) {
			startConfirmTask();
		} else if (request instanceof ConfirmInstallTask) {
			
			if(continueInstall) {
				openInstallation();
			} else {
				openMainMenu();
			}
		}
		
		// Runs after every success type, including those that have just started another request.
		loggingIndicatorLayout.setVisibility(View.INVISIBLE); 
	}
}
