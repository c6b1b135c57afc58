/*
 * Shows an image file from app storage full screen and lets the user delete it. Each tap on the
 * image moves it to the next scale type. Delete asks for confirmation and, when online, runs a
 * FetchProjectTask with imageId. The loading layout is shown while that task runs and hidden when
 * it ends. When the task succeeds, the entry is removed from AppState, firstRun is set, and the
 * screen closes.
 */
package com.tortevio.unified.activities.workorder.wodetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.CrashReportHandler;

import base.BaseActivity;

import app.task.DataEvent;
import app.task.FetchProjectTask;
import app.task.RequestListener;

import app.util.NetworkUtils;

import java.io.FileInputStream;

public class WOPhotoPreviewActivity extends BaseActivity implements
		RequestListener {
	private TouchImageView photoView;
	private Activity activity;
	private Button deleteButton;
	FetchProjectTask deleteTask;
	private LinearLayout loadingLayout;
	private long imageId;
	/**
	 * Index into scaleTypes; it starts at 0 (CENTER), and the first tap moves to 1.
	 */
	private int scaleIndex = 0;
	
	private static final ImageView.ScaleType[] scaleTypes = { ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP,
			ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_CENTER };
	
	/**
	 * shows a toast if a {@link FetchProjectTask} fails
	 */
	@Override
	public void onRequestEnded(DataEvent event) {
		// Runs for every FetchProjectTask that ends here: it shows the server message and hides
		// the loading layout.
		if (event instanceof FetchProjectTask) {
			Toast.makeText(this, R.string.server_unavailable_message,
					Toast.LENGTH_SHORT).show();
			loadingLayout.setVisibility(LinearLayout.INVISIBLE);
		}

	}

	@Override
	public void onRequestSucceeded(DataEvent event) {
		if (event instanceof FetchProjectTask) {
			loadingLayout.setVisibility(LinearLayout.INVISIBLE);
			AppState.removeTrip(imageId);
			AppState.setFirstRun(true);
			this.finish();
		}
	}

	/**
	 * this function makes a progress layout (loadingLayout) visible if
	 * {@code event} is of type {@link FetchProjectTask}
	 * 
	 * @param event
	 *            the object being processed
	 * 
	 */
	@Override
	public void onRequestStarted(DataEvent event) {
		if (event instanceof FetchProjectTask) {
			loadingLayout.setVisibility(LinearLayout.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_photo_preview_layout);
		activity = this;
		// This replaces the uncaught-exception handler for the whole process, not just for this
		// screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(
				activity));
		initViews();
		// Falls back to -2 when the intent carries no imageId.
		imageId = getIntent().getLongExtra("imageId", -2);
		String fileName = getIntent().getStringExtra("image");
		Bitmap bm = null;
		try {
			// The file is read from the app's private storage. Any exception while opening or
			// decoding leaves bm null, and the view is still given that null bitmap.
			FileInputStream is = openFileInput(fileName);
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		photoView = (TouchImageView) findViewById(R.id.img);
		photoView.setImageBitmap(bm);
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps around: after FIT_CENTER (index 4), (4 + 1) % 5 returns to CENTER.
				scaleIndex = (++scaleIndex) % scaleTypes.length;
			    ImageView.ScaleType scaleType = scaleTypes[scaleIndex];
			    photoView.setScaleType(scaleType);
			}
		});
	}

	protected void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
		loadingLayout.setVisibility(LinearLayout.INVISIBLE);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WOPhotoPreviewActivity.this.confirmDelete();
			}
		});
	}

	/**
	 * calls the task that deletes the photo with error handling
	 * if disconnected.
	 */
	void deletePhoto() {
		// When offline, only a toast is shown. Otherwise any unfinished delete task is cancelled
		// before a new one starts.
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (deleteTask != null
					&& deleteTask.getStatus() != AsyncTask.Status.FINISHED)
				deleteTask.cancel(true);

			deleteTask = new FetchProjectTask(this, this);
			deleteTask.setProjectId(imageId);
			deleteTask.execute();
		} else {
			AppState.showNoConnectionToast(this);
		}
	}

	void confirmDelete() {
		// Yes runs deletePhoto; No just closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.alert_warning_title))
				.setMessage(getString(R.string.delete_image_message))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								deletePhoto();
							}
						})

				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

}
