/*
 * Hosts MachineMapActivity as an embedded child through the local activity manager. Each resume
 * starts the child and shows its window's decor view. Each pause swaps in a plain background
 * layout and removes every child, so a fresh map activity is built on every resume.
 */
package com.tortevio.unified.activities.machine;

import android.content.Intent;
import android.view.View;

import com.tortevio.vallevel.R;

import base.BaseActivityGroup;

public class MachineMapActivityGroup extends BaseActivityGroup {
    @Override
    protected void onPause() {
        super.onPause();
        hideMapActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showMapActivity();
    }

    private void showMapActivity() {
        Intent intent = new Intent(this, MachineMapActivity.class);
        View view = getLocalActivityManager()
                .startActivity(getResources().getString(R.string.vehicleMapActivity), intent).getDecorView();
        this.setContentView(view);
    }

    private void hideMapActivity() {
        this.setContentView(R.layout.map_view_background);
        getLocalActivityManager().removeAllActivities();
    }
}
