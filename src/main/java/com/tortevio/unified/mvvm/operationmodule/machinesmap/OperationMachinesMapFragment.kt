package com.tortevio.unified.mvvm.operationmodule.machinesmap

import android.view.Menu
import android.view.MenuInflater
import app.mapoverlay2.CellHandler
import com.tortevio.unified.mvvm.common.machinesmap.MachinesMapFragment
import com.tortevio.vallevel.R
import machinemap.MachineMapController
import machinemap.MachineMapOverlayRenderer

/**
 * The operation tab's map of the fleet's vehicles (ZalviFenActivity), focused on [newInstance]'s machine when
 * one is given.
 */
class OperationMachinesMapFragment : MachinesMapFragment<MachineMapController>(MachineMapController::class) {

    override fun createOverlayFactory(): CellHandler = MachineMapOverlayRenderer(requireContext())

    override val toolbarBottomMargin: Int
        get() = resources.getDimension(R.dimen.status_bar_bottom_with_quick_action_button).toInt()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_search_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    companion object {
        /**
         * [machineId] is the machine to select on the map (null: none). The map has no battery filter, so
         * [isFromPush] (the low-battery push) changes nothing here; the list tab applies it.
         */
        fun newInstance(machineId: Int?, isFromPush: Boolean): OperationMachinesMapFragment {
            val fragment = OperationMachinesMapFragment()
            MachinesMapFragment.putMapDrawableItemId(fragment, machineId)
            MachinesMapFragment.putShowUserLocation(fragment, true)
            return fragment
        }
    }
}
