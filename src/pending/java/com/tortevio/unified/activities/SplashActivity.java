/*
 * Opening screen that applies the app theme, marks the app online and at once forwards to the main
 * menu if a session is logged in, or else to login. When logged in, the push notification payload
 * from the launching intent is carried over to the main menu intent. Both targets get a flag
 * asking for a version check. The splash then finishes, so Back does not return to it.
 */
package com.tortevio.unified.activities;

import android.content.Intent;
import android.os.Bundle;

import com.tortevio.vallevel.R;
import com.tortevio.unified.WorkOrderApp;
import com.tortevio.unified.activities.session.SessionStore;
import com.tortevio.unified.managers.pushnotification.PushNotificationManager;
import com.tortevio.unified.managers.pushnotification.model.PushPayload;
import com.tortevio.unified.mvvm.authentication.login.LoginActivity;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

public class SplashActivity extends BaseActivity {

	/**
	 * Koin resolves the manager lazily, on the first getValue call.
	 */
	private Lazy<PushNotificationManager> pushNotificationManager = KoinJavaComponent.inject(PushNotificationManager.class);

	private void launchStartScreen() {
		Intent startActivity;
		if (new SessionStore().isLoggedIn()) {
			startActivity = new Intent(this, MainMenuActivity.class);

			// Gets the Push Notification payload from the intent and adds it to the
			// Main Menu Activity Intent.
			PushPayload payload = pushNotificationManager.getValue().extractPayload(getIntent());
			pushNotificationManager.getValue().attachPayload(startActivity, payload);
		} else {
			startActivity = new Intent(this, LoginActivity.class);
		}
		startActivity.putExtra("EXTRA_SHOULD_CHECK_VERSION_KEY", true);
		startActivity(startActivity);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the window being created.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		WorkOrderApp.setOnline(true);

		// Transfer to start screen...
		launchStartScreen();
	}

}
