/*
 * Hosts VehicleDetailTripMapActivity the same way the trip group hosts its activity: each resume
 * starts a fresh instance under the detailTripMapActivity string id and shows its decor view, and
 * each pause shows a placeholder layout and removes all hosted activities, so the map is rebuilt
 * from AppState every time.
 */
package com.tortevio.unified.activities.vallevel;

import android.content.Intent;

import com.tortevio.vallevel.R;

import base.BaseActivityGroup;

public class VehicleDetailTripMapActivityGroup extends BaseActivityGroup
{
    @Override
    protected void onPause()
    {
        super.onPause();
        showPlaceholder();
    }

    private void showPlaceholder()
    {
        setContentView(R.layout.map_view_background);
        getLocalActivityManager().removeAllActivities();
    }

    protected void showMapActivity()
    {
        Intent requestedIntent = new Intent(VehicleDetailTripMapActivityGroup.this, VehicleDetailTripMapActivity.class);
        setContentView(getLocalActivityManager().startActivity(getResources().getString(R.string.detailTripMapActivity), requestedIntent).getDecorView());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        showMapActivity();
    }
}
