package com.tortevio.unified.activities.workorder.womap;

import android.content.Intent;
import android.view.Window;

import com.tortevio.vallevel.R;

import base.BaseActivityGroup;

/**
 * This Activity group hosts the completed work order map view
 */
public class WOMapCompletedActivityGroup extends BaseActivityGroup {

	/**
	 * Create the map view Activity within this Activity Group
	 */
	private void showCompletedActivity() {
		// Start the Completed map activity inside this group
		Intent intent = new Intent(this, WOMapCompletedActivity.class);
		// The string resource is the child's id in the local activity manager. Children are
		// removed on every pause, so each resume starts a fresh map here.
		Window map = getLocalActivityManager().startActivity(getResources()
			.getString(R.string.wo_map_completed_activity), intent);
		setContentView(map.getDecorView());
	}

	/**
	 * On pause of the group Activity, clear all its children
	 */
	private void clearCompletedActivities() {
		// Swap in the background layout before the children are destroyed, so the group is not
		// left showing a destroyed child's view.
		setContentView(R.layout.map_view_background);
		getLocalActivityManager().removeAllActivities();
	}

	/**
	 * On pause of the Workorder Completed, clear all its children
	 */
	@Override
	protected void onPause() {
		super.onPause();
		clearCompletedActivities();
	}

	/**
	 * On resume for the Map Group
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after super.onResume so the child is rebuilt only once the group itself is resumed.
		showCompletedActivity();
	}
}
