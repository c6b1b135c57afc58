/*
 * Hosts VehicleMapActivity inside an activity group: onResume embeds a fresh instance, onPause
 * swaps in a background layout and destroys every embedded activity, so each resume creates a new
 * instance that reloads its data.
 */
package com.tortevio.unified.activities.vallevel;

import android.content.Intent;

import com.tortevio.vallevel.R;

import base.BaseActivityGroup;

public class VehicleMapActivityGroup extends BaseActivityGroup {

	private void startMapActivity() {
		Intent intent = new Intent(this, VehicleMapActivity.class);
		setContentView(getLocalActivityManager().startActivity(getResources().getString(R.string.vehicleMapActivity), intent).getDecorView());
	}

	private void clearMapActivity() {
		setContentView(R.layout.map_view_background);
		getLocalActivityManager().removeAllActivities();
	}

	@Override
	protected void onPause() {
		super.onPause();
		clearMapActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startMapActivity();
	}
}
