/*
 * Hosts VehicleDetailTripActivity through the LocalActivityManager: each resume starts it and
 * shows its decor view, and each pause swaps in a placeholder layout and removes all hosted
 * activities, so the trip screen is rebuilt on every resume and keeps its trip only through
 * AppState.
 */
package com.tortevio.unified.activities.vallevel;

import android.content.Intent;

import com.tortevio.vallevel.R;

import base.BaseActivityGroup;

public class VehicleDetailTripActivityGroup extends BaseActivityGroup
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

    @Override
    protected void onResume()
    {
        super.onResume();
        showTripActivity();
    }

    protected void showTripActivity()
    {
        Intent requestedIntent = new Intent(VehicleDetailTripActivityGroup.this, VehicleDetailTripActivity.class);
        setContentView(getLocalActivityManager().startActivity(getResources().getString(R.string.detailTripActivity), requestedIntent).getDecorView());
    }
}
