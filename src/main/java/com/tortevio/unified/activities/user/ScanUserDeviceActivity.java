/*
 * Obtains a device code from a camera barcode scan or from manual entry, checks its format, and
 * then runs two requests in sequence. DeviceInfoTask returns a serial, which is shortened and
 * saved to preferences. DeviceLookupTask then returns an integer status that decides whether to
 * warn, close this screen, or open email entry with the code. Camera preview frames go to a ZBar
 * scanner. A Handler-driven loop re-triggers auto-focus every second while scanning is true. The
 * deviceCode field is shared by scanning, manual entry, validation and both requests, and the
 * camera is released on the back key and on destroy.
 */
package com.tortevio.unified.activities.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.PreferenceUtils;
import com.tortevio.unified.AppState;
import base.BaseActivity;
import com.tortevio.unified.activities.camera.CameraPreview;
import com.tortevio.unified.requests.DeviceInfoTask;
import com.tortevio.unified.requests.DeviceLookupTask;
import app.task.DataEvent;
import app.task.RequestListener;
import app.util.NetworkUtils;

import java.util.regex.Pattern;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanUserDeviceActivity extends BaseActivity implements
		RequestListener {

	/**
	 * Null when openCamera could not obtain a camera.
	 */
	private Camera camera;
	private ImageScanner imageScanner;
	private Handler handler;
	private TextView scannedText;
	private String deviceCode;
	private String deviceSerial;
	private CameraPreview cameraPreview;
	/**
	 * scanned records that a frame produced a result. scanning gates the auto-focus loop and is
	 * cleared once a code is read or the camera is released.
	 */
	private boolean scanned = false;
	private boolean scanning = true;
	private LinearLayout loadingLayout;
	private DeviceInfoTask deviceInfoTask;
	private DeviceLookupTask deviceLookupTask;

	private void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.include2);
		loadingLayout.setVisibility(View.INVISIBLE);
		
		scannedText = (TextView) findViewById(R.id.textScanned);
		scannedText.setText("-");

		Button cancelBtn = (Button) findViewById(R.id.cancel_button);
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button enterManuallyBtn = (Button) findViewById(R.id.enterManuallyBtn);

		enterManuallyBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				showManualEntryDialog();
			}
		});
	}

	/**
	 * Second request, started only after DeviceInfoTask returned a non-empty serial. It reuses the
	 * same validated deviceCode.
	 */
	private void lookupDevice() {
		// Check network connection
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

			// Start asynctask
			if (deviceLookupTask != null
					&& (deviceLookupTask.getStatus() != AsyncTask.Status.FINISHED)) {
				deviceLookupTask.cancel(true);
			}

			deviceLookupTask = new DeviceLookupTask(this);

			deviceLookupTask.setDeviceCode(deviceCode);
			deviceLookupTask.execute();

		} else {
			AppState.showNoConnectionToast(this);
		}
	}

	/**
	 * First request after a valid code. Any unfinished earlier info task is cancelled, and a new
	 * one is created because an AsyncTask instance runs only once.
	 */
	private void fetchDeviceInfo() {
		// Check network connection
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

			// Start asynctask
			if (deviceInfoTask != null
					&& (deviceInfoTask.getStatus() != AsyncTask.Status.FINISHED)) {
				deviceInfoTask.cancel(true);
			}

			deviceInfoTask = new DeviceInfoTask(this);

			deviceInfoTask.setDeviceCode(deviceCode);
			deviceInfoTask.execute();

		} else {
			AppState.showNoConnectionToast(this);
		}
	}

	/**
	 * Any exception from Camera.open() is swallowed and null is returned. Camera.open() itself
	 * also returns null on a device without a back-facing camera.
	 */
	public static Camera openCamera() {
		Camera camera = null;
		try {
			camera = Camera.open();
		} catch (Exception e) {
		}
		return camera;
	}

	private void setupScanner() {
		// Portrait is locked before the camera is attached to the preview.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		handler = new Handler();
		camera = openCamera();
		imageScanner = new ImageScanner();
		// Symbol type 0 applies the setting to every symbology. A density of 3 makes ZBar examine
		// every third pixel row and column, trading some recognition for speed.
		imageScanner.setConfig(0, Config.X_DENSITY, 3);
		imageScanner.setConfig(0, Config.Y_DENSITY, 3);

		cameraPreview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addView(cameraPreview);

		if (scanned) {
			scanned = false;
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			scanning = true;
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * Each run re-arms auto-focus, and the focus callback posts this runnable again one second
	 * later. This repeats until scanning becomes false.
	 */
	private Runnable autoFocusRunnable = new Runnable() {

		public void run() {
			if (scanning) {
				camera.autoFocus(autoFocusCallback);
			}
		}
	};

	PreviewCallback previewCallback = new PreviewCallback() {

		public void onPreviewFrame(byte[] data, Camera camera) {
			// The frame size comes from the current preview parameters, so the raw bytes are
			// wrapped with matching width and height.
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = imageScanner.scanImage(barcode);

			// scanImage returns the number of symbols found. Any nonzero result stops the preview
			// and the refocus loop before the results are read.
			if (result != 0) {
				scanning = false;
				ScanUserDeviceActivity.this.camera.setPreviewCallback(null);
				ScanUserDeviceActivity.this.camera.stopPreview();

				SymbolSet syms = imageScanner.getResults();
				// Only the first decoded symbol is used; the break exits after it whether or not
				// its text passes validation.
				for (Symbol sym : syms) {
					deviceCode = sym.getData().trim();

					if (isValidDeviceCode()) {
						scannedText.setText(deviceCode);
						fetchDeviceInfo();
					} else {
						showInvalidDataDialog();
					}

					// Set even when the code was invalid.
					scanned = true;
					break;
				}
			}
		}
	};

	// Mimic continuous auto-focusing
	AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {

		public void onAutoFocus(boolean success, Camera camera) {
			// Every finished focus attempt, successful or not, schedules the next one after 1000
			// ms.
			handler.postDelayed(autoFocusRunnable, 1000);
		}
	};

	private void openEnterEmail() {
		Intent openEnterEmailIntent = new Intent(getApplicationContext(), EnterEmailActivity.class);
		// The validated code is the only data passed to EnterEmailActivity.
		openEnterEmailIntent.putExtra("deviceCode", deviceCode);
		startActivity(openEnterEmailIntent);
	}
	
	/**
	 * Maps the lookup status. A status of 2 opens email entry. A status of 1 warns that the device
	 * is already active and closes this screen. A status of 0 or any other value shows the
	 * not-found warning and stays here.
	 */
	private void handleLookupResult(int result) {
		switch (result) {
			case 0:
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.warning))
				.setMessage(
						getString(R.string.device_not_found_message))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false).show();
			break;
			case 1:	
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.warning))
				.setMessage(
						getString(R.string.device_already_active_message))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false).show();
	
				// The screen finishes right after the dialog is shown rather than waiting for OK.
				finish();

			break;
			case 2:	
			   openEnterEmail();
			break;
			default:
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.warning))
				.setMessage(
						getString(R.string.device_not_found_message))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false).show();
		} 
	}

	@Override
	public void onRequestStarted(DataEvent request) {
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clearing the preview callback before release stops further frames from reaching the scanner.
	 * Nulling the field turns later calls into no-ops, so a back key followed by onDestroy
	 * releases the camera only once.
	 */
	private void releaseCamera() {
		if (camera != null) {
			scanning = false;
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scan_user_device_layout);

		deviceCode = "";
		deviceSerial = "";

		initViews();
		setupScanner();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The camera is released before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			releaseCamera();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	@Override
	public void onRequestEnded(DataEvent request) {
		// Any request that reaches this callback shows the server-unavailable toast and hides the
		// loading overlay.
		AppState.showServerUnavailableToast(this);
		loadingLayout.setVisibility(View.INVISIBLE);

	}
	
	private void saveDeviceSerial() {
		// Drops the last 11 characters of the returned serial, so a 20-character value keeps its
		// first 9. The value must have at least 11 characters, or substring throws.
		deviceSerial = deviceSerial.substring(0, deviceSerial.length() - 11);
		PreferenceUtils.setDeviceSerial(deviceSerial, getApplicationContext());
	}

	@Override
	public void onRequestSucceeded(DataEvent request) {
		if (request instanceof DeviceInfoTask) {
			try {
				JSONObject response = ((DeviceInfoTask) request).getResponse();
				if (response != null) {
					// getString throws JSONException when d is absent, and that is caught below.
					// An empty value takes the not-found branch.
					deviceSerial = response.getString("d");
					
					if (deviceSerial == null || deviceSerial.equalsIgnoreCase("")) {
						new AlertDialog.Builder(this)
						.setTitle(getString(R.string.warning))
						.setMessage(
								getString(R.string.device_not_found_message))
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false).show();
						
					} else {
						// The serial is saved before the lookup starts, so it stays in preferences
						// whatever status the lookup returns.
						saveDeviceSerial();
						lookupDevice();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (request instanceof DeviceLookupTask) {
			try {
				JSONObject response = ((DeviceLookupTask) request).getResponse();
				if (response != null) {
					// getInt also accepts a numeric string. A non-numeric d throws and is only
					// logged.
					int result = response.getInt("d");
					handleLookupResult(result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 

		// Hidden after both request types, including after JSON errors.
		loadingLayout.setVisibility(View.INVISIBLE);
	}
	
	private void showManualEntryDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText manualEntryText = new EditText(this);
		// Plain text input allows letters, which the IMEI: prefixed form needs.
		manualEntryText.setInputType(InputType.TYPE_CLASS_TEXT);

		alert.setTitle(R.string.enter_device_number)
				.setView(manualEntryText)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Typed codes go through the same trimming and validation as
								// scanned ones before fetchDeviceInfo.
								deviceCode = manualEntryText.getText()
										.toString().trim();
								if (ScanUserDeviceActivity.this.isValidDeviceCode()) {
									scannedText.setText(deviceCode);
									fetchDeviceInfo();
								} else {
									showInvalidDataDialog();
								}
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setIcon(android.R.drawable.ic_dialog_info).show();
	}

	private void showInvalidDataDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.invalid_data))
				.setMessage(getString(R.string.check_values_message))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false).show();
	}

	// Accepts 15 digits, "IMEI:" followed by 15 digits, or 8 digits
	private boolean isValidDeviceCode() {
		// Each alternative must match the whole string. For example, 123456789012345 and
		// IMEI:123456789012345 pass, while 1234567 fails and a 15-digit code with a trailing space
		// would fail too, which is why callers trim first.
		return Pattern.matches("^([0-9]{15})$", deviceCode)
				|| Pattern.matches("^IMEI:([0-9]{15})$", deviceCode)
				|| Pattern.matches("^([0-9]{8})$", deviceCode);
	}
}
