/*
 * Adapts the fleet-manager machines list for journal management. Trips open in
 * ManageJournalTripsListActivity, the list type is manageJournal, and the quick action is turned
 * on.
 */
package com.tortevio.unified.mvvm.managejournalmodule.machineslist

import android.content.Intent
import app.di.OperationType
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.fleetmanagermachineslist.FleetManagerMachinesListFragment
import com.tortevio.unified.mvvm.managejournalmodule.tripslist.ManageJournalTripsListActivity

class ManageJournalMachinesListFragment : FleetManagerMachinesListFragment() {

    override fun createTripsListIntent(): Intent {
        return Intent(context, ManageJournalTripsListActivity::class.java)
    }

    override fun getListType(): OperationType {
        return OperationType.manageJournal
    }

    /**
     * Uses the same quick-action status bar dimension as the machines map, truncated to whole
     * pixels.
     */
    override fun getStatusBarBottomHeight(): Int {
        return resources.getDimension(R.dimen.status_bar_bottom_with_quick_action_button).toInt()
    }

    override fun isQuickActionEnabled(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
