/*
 * Shows machines on a map by filling in the shared MachinesMapFragment base for
 * MachineMapController. It supplies an overlay renderer for the map cells, a search/refresh
 * toolbar menu and the toolbar's bottom margin. Once the view exists it listens to two view-model
 * events: a selected machine opens that machine's details screen, and a location-unavailable event
 * shows a location error. create builds the fragment with its map item id and turns on the user's
 * location.
 */
package com.tortevio.unified.mvvm.machinesmodule.machinesmachinesmap

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import app.fleet2.MachineWithPosition
import app.mapoverlay2.CellHandler
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.machinesmap.MachinesMapFragment
import machine.navigation.MachineNavigator
import machinemap.MachineMapController
import machinemap.MachineMapOverlayRenderer

class MachinesMachinesMapFragment : MachinesMapFragment<MachineMapController>(MachineMapController::class) {

    /**
     * The renderer needs requireContext(), so this must only be called while the fragment is
     * attached.
     */
    override fun createOverlayFactory(): CellHandler {
        return MachineMapOverlayRenderer(requireContext())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_search_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The margin is read from resources on each access, and toInt() truncates it, so 56.7 becomes
     * 56.
     */
    override val toolbarBottomMargin: Int get() {
        return resources.getDimension(R.dimen.status_bar_bottom_with_quick_action_button).toInt()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun observeViewModel() {
        // These observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and come back when it is rebuilt.
        viewModel.selectedMachineEvent.observe(viewLifecycleOwner) {
            openMachine(it)
        }

        viewModel.locationUnavailableEvent.observe(viewLifecycleOwner) {
            onSearchRequested(it)
        }
    }

    private fun openMachine(machine: MachineWithPosition) {
        MachineNavigator.openMachineDetails(requireContext(), this, machine)
    }

    /**
     * The event carries no payload, and the error dialog is given an empty callback.
     */
    private fun onSearchRequested(value: Void?) {
        mapHelper.showLocationError(requireContext()) {}
    }

    companion object {
        /**
         * A null mapItem is passed on unchanged, and the user's location is always shown.
         */
        fun create(mapItem: Int?): MachinesMachinesMapFragment {
            val fragment = MachinesMachinesMapFragment()
            MachinesMapFragment.putMapDrawableItemId(fragment, mapItem)
            MachinesMapFragment.putShowUserLocation(fragment, true)
            return fragment
        }
    }
}
