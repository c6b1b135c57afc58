/*
 * Adapts the shared work order map screen to completed work orders by supplying its layout, status
 * filter, project id and the detail screen to open.
 */
package com.tortevio.unified.activities.workorder.womap;

import android.os.Bundle;

import app.workorder.map.WorkOrderMapActivity;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.workorder.wodetail.WODetailCompletedActivityNew;

public class WOMapCompletedActivity extends WorkOrderMapActivity {

    @Override
    public Class<?> getDetailActivity() {
        return WODetailCompletedActivityNew.class;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wo_map_completed_activity;
    }

    @Override
    protected String getWorkOrderFilter() {
        // Status string the map uses to pick which work orders to show; the in-progress map passes
        // "Assigned" here instead.
        return "Completed";
    }

    @Override
    protected int getProjectId() {
        return 80;
    }
}
