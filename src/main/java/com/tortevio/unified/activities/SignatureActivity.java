/*
 * Captures a hand-drawn signature on a GestureOverlayView. When Done is pressed, it draws the
 * signature in opaque black onto a bitmap sized from resources, stores it on the object returned
 * by AppState.getUserSession and hands that object to the uploader. The gesture field follows the
 * latest stroke through the gesturing callbacks so it can be saved in the instance state and
 * restored after recreation. Clear empties both the overlay and that field.
 */
package com.tortevio.unified.activities;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;

import base.BaseActivity;

import app.model2.WorkOrder2;

import upload.SignatureUploader;

public class SignatureActivity extends BaseActivity implements
		android.gesture.GestureOverlayView.OnGesturingListener {

	/**
	 * Holds the last stroke reported by the listener and is what gets saved across recreation,
	 * while Done reads the overlay directly.
	 */
	private Gesture gesture;
	private GestureOverlayView gestureView;

	SignatureUploader signatureUploader;

	private WorkOrder2 signatureStore;

	private void bindViews() {
		gestureView = (GestureOverlayView) findViewById(R.id.gestures_view);

		Button doneButton = (Button) findViewById(R.id.done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing drawn or no session, Done just closes without storing or uploading.
				if (signatureStore != null && gestureView.getGesture() != null) {
					// Width, height and inset come from integer resources, so the bitmap size can
					// be changed without touching this code.
					signatureStore.setSignature(gestureView.getGesture()
							.toBitmap(
									getResources().getInteger(
											R.integer.signature_width),
									getResources().getInteger(
											R.integer.signature_height),
									getResources().getInteger(
											R.integer.signature_inset),
									0xFF000000));
					signatureUploader.upload(signatureStore);
				}
				finish();
			}
		});

		Button clearButton = (Button) findViewById(R.id.clear_button);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fade offset is zeroed around the clear and then set back from resources, so
				// later strokes use the normal offset.
				gestureView.setFadeOffset(0L);
				gestureView.clear(true); // Clear signature
				gesture = null;
				gestureView
						.setFadeOffset(getResources().getInteger(
								R.integer.signature_fade_offset));
			}
		});
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature_activity);

		bindViews();

		// Both are assigned after bindViews, which is safe because the Done listener reads them
		// only on click.
		signatureUploader = AppState.getVehicleRepository();
		signatureStore = AppState.getUserSession();

		if (signatureStore != null) {
			// Without a session no listener is attached and no saved gesture is restored, so
			// nothing is tracked.
			gestureView.addOnGesturingListener(this);
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("Gesture")) {
					gesture = savedInstanceState.getParcelable("Gesture");
					// Posted to the overlay's queue so setGesture runs after onCreate has
					// finished.
					gestureView.post(new Runnable() {
						@Override
						public void run() {
							gestureView.setGesture(gesture);
						}
					});
				}
			}
		}
	}

	@Override
	public void onGesturingEnded(GestureOverlayView overlay) {
		gesture = overlay.getGesture();
	}

	@Override
	public void onGesturingStarted(GestureOverlayView overlay) {
		gesture = overlay.getGesture();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved until a stroke has been seen, or after Clear has reset the field.
		if (gesture != null) {
			outState.putParcelable("Gesture", gesture);
		}
	}
}
