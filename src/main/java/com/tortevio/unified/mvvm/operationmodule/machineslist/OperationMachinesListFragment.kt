package com.tortevio.unified.mvvm.operationmodule.machineslist

import android.content.Intent
import app.di.OperationType
import com.tortevio.unified.mvvm.common.fleetmanagermachineslist.FleetManagerMachinesListFragment
import com.tortevio.unified.mvvm.operationmodule.tripslist.OperationTripsListActivity
import com.tortevio.vallevel.R

/**
 * The operation tab's list of the fleet's vehicles (ZalviFenActivity); a vehicle's trips open in
 * OperationTripsListActivity.
 */
class OperationMachinesListFragment : FleetManagerMachinesListFragment() {

    override fun getListType(): OperationType = OperationType.operation

    override fun createTripsListIntent(): Intent = Intent(context, OperationTripsListActivity::class.java)

    override fun getStatusBarBottomHeight(): Int =
        resources.getDimension(R.dimen.status_bar_bottom_with_quick_action_button).toInt()

    override fun isQuickActionEnabled(): Boolean = true

    companion object {
        /** [isFromPush]: opened from a low-battery push, so the list starts with the low-battery filter on. */
        fun newInstance(isFromPush: Boolean): OperationMachinesListFragment {
            val fragment = OperationMachinesListFragment()
            FleetManagerMachinesListFragment.setLowBatteryFilterEnabled(fragment, isFromPush)
            return fragment
        }
    }
}
