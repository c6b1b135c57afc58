/*
 * Shows machines on a map through the shared map base class, drawing them with a machine overlay
 * and opening machine details when the view model reports a selected machine. Sensor-description
 * broadcasts are passed to the view model as they arrive. The receiver is registered in
 * onViewCreated and unregistered in onDestroyView, so it only gets updates while the view exists.
 */
package com.tortevio.unified.mvvm.temperaturemodule.temperaturemachinesmap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.machinesmap.MachinesMapFragment

import app.mapoverlay.MachineMapViewModel
import app.mapoverlay.MachineOverlayAdapter
import app.mapoverlay2.CellHandler

import device.info.IntentExtras

import temperature2.TemperatureNavigation

class TemperatureMachinesMapFragment : MachinesMapFragment<MachineMapViewModel>(MachineMapViewModel::class) {
    /**
     * Kept in a field so the same instance that was registered can later be unregistered; each
     * broadcast's sensor goes straight to the view model.
     */
    private val sensorDescriptionReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                val sensorValue = IntentExtras.getSensor(intent)
                viewModel.updateSensorValue(sensorValue)
            }
        }

    private fun observeViewModel() {
        // Observers are bound to viewLifecycleOwner, so they stop with the view and are added
        // again each time onViewCreated runs.
        viewModel.selectedMachine.observe(viewLifecycleOwner) { machine ->
            TemperatureNavigation.openMachineDetails(requireContext(), this, machine)
        }
        viewModel.locationRequestEvent.observe(viewLifecycleOwner) {
            // The trailing lambda is empty, so this fragment takes no action of its own after the
            // location error is shown.
            mapHelper.showLocationError(requireContext()) {}
        }
    }

    private fun registerSensorReceiver() {
        // The action string must match the one the sender broadcasts, and LocalBroadcastManager
        // delivers only within this app's process.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            sensorDescriptionReceiver,
            IntentFilter("MachineSensorDescriptionUpdated"),
        )
    }

    private fun unregisterSensorReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(sensorDescriptionReceiver)
    }

    /**
     * Uses requireContext, so it may only be called while the fragment is attached.
     */
    override fun createOverlayFactory(): CellHandler = MachineOverlayAdapter(requireContext())

    /**
     * getDimension returns pixels as a float, and toInt truncates it, so 47.6 becomes 47.
     */
    override val toolbarBottomMargin: Int get() = resources.getDimension(R.dimen.status_bar_bottom_with_quick_action_button).toInt()

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        // This fragment's search and refresh items are inflated before super runs, so they come
        // ahead of any items the base class adds.
        inflater.inflate(R.menu.toolbar_items_search_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView, so each view creation registers the
        // receiver once.
        registerSensorReceiver()
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // requireContext still works here because the fragment stays attached after its view is
        // destroyed.
        unregisterSensorReceiver()
    }

    companion object {
        fun newInstance(titleResId: Int?): TemperatureMachinesMapFragment {
            val fragment = TemperatureMachinesMapFragment()
            // A null titleResId is passed on unchanged, and the user location is always shown.
            MachinesMapFragment.putMapDrawableItemId(fragment, titleResId)
            MachinesMapFragment.putShowUserLocation(fragment, true)
            return fragment
        }
    }
}
