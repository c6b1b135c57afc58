package com.tortevio.unified.activities.workorder.womap;

import android.os.Bundle;
import android.widget.RadioGroup;

import app.workorder.map.WorkOrderMapActivity;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.activities.workorder.wodetail.WODetailNewActivityNew;
import com.tortevio.unified.uicontrols.SegmentedRadioGroup;

/**
 * Shows a map of the new work orders, with a segmented radio group to filter
 * between all work orders and the user's own.
 * @see app.workorder.map.WorkOrderMapActivity for main functionality behind this class.
 */
public class WOMapNewActivity extends WorkOrderMapActivity {

    protected SegmentedRadioGroup filterRadioGroup;
	// 1 shows all work orders, 2 only the user's own
	protected int filterSelection = 1;

    /**
     * Values other than 1 or 2 leave the radio group as it is.
     */
    private void restoreFilterSelection() {
        if (filterSelection == 1) {
            filterRadioGroup.check(R.id.all_button);
        } else if (filterSelection == 2) {
            filterRadioGroup.check(R.id.mine_button);
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        filterRadioGroup = (SegmentedRadioGroup) findViewById(R.id.filter_segmented_radio_group);
        // Ids other than the two buttons leave filterSelection unchanged.
        filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.all_button) {
                    filterSelection = 1;
                } else if (checkedId == R.id.mine_button) {
                    filterSelection = 2;
                }
            }
        });
    }

    @Override
    public Class<?> getDetailActivity() {
        return WODetailNewActivityNew.class;
    }

    @Override
    protected String getWorkOrderFilter() {
	    // While the user's own filter is selected the map asks for "NewAssignedToUser" instead of "New".
	    return filterSelection != 2 ? "New" : "NewAssignedToUser";
    }

    @Override
    protected int getPageSize() {
        return filterSelection;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * Stores the current filter selection
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saved to AppState so the next onStart can restore the same tab.
		AppState.setDefaultTab(filterSelection);
	}

	/**
	 * Restores the stored filter selection
	 */
	@Override
	public void onStart() {
		super.onStart();
		// filterRadioGroup must already be bound here. check() fires the listener, which writes
		// the same value back.
		filterSelection = AppState.getDefaultTab();
		restoreFilterSelection();
	}

    @Override
    protected int getLayoutId() {
        return R.layout.wo_map_new_activity;
    }

    @Override
    protected int getProjectId() {
        return 10;
    }
}
