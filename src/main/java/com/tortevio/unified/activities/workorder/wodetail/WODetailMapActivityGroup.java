/*
 * Embeds WODetailLocationActivity as this group's content only while the group is resumed.
 * onResume starts it through the local activity manager and shows its window's decor view. onPause
 * swaps in a placeholder layout and removes all embedded activities, so each resume begins with a
 * newly started location screen.
 */
package com.tortevio.unified.activities.workorder.wodetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.tortevio.vallevel.R;

import base.BaseActivityGroup;

public class WODetailMapActivityGroup extends BaseActivityGroup {

    private void showLocationTab() {
        Intent intent = new Intent(this, WODetailLocationActivity.class);
        Window window = getLocalActivityManager().startActivity(getResources().getString(R.string.detail_wo_location_activity), intent);
        View view = window.getDecorView();
        setContentView(view);        
    }

    private void showPlaceholder() {
        setContentView(R.layout.map_view_background);
        getLocalActivityManager().removeAllActivities();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

       	showPlaceholder();
    }

    @Override
    protected void onResume() {
    	super.onResume();

        showLocationTab();
    }
}
