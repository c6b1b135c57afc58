/*
 * Lists passage zones for selection. After the view is created, it passes the routed arguments to
 * the zone view model and has it load options. Each selected zone is then handed to the
 * activity-scoped trips view model, which publishes trips for it.
 */
package com.tortevio.unified.mvvm.mycarmodule.passagezoneslist

import android.os.Bundle
import android.view.View
import app.fleet2.TaxZone
import app.trips2.TripsViewModel
import app.tripdetails.PassageRouter
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import passagezones.PassageZonesViewModel

/**
 * Fragment to display passage zones list
 *
 */
class PassageZonesListFragment : SelectOptionsListFragment<PassageZonesViewModel>(PassageZonesViewModel::class) {

    // Shared with the hosting activity
    private val tripsViewModel by viewModel<TripsViewModel>(ownerProducer = { requireActivity() })

    private fun onZonesChanged(zone: TaxZone?) {
        // Null selections are skipped, so trips are published only for a real zone.
        zone?.let { tripsViewModel.publishTrips(it) }
    }

    private fun observeZones() {
        // No observer is attached when selectedZone is null, and updates stop when the view is
        // destroyed.
        viewModel.selectedZone?.observe(viewLifecycleOwner) { onZonesChanged(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeZones()
        val pump = PassageRouter.getPassageZonesInput(arguments)

        val zoneViewModel = viewModel
        zoneViewModel?.setInputData(pump)

        // Load options
        zoneViewModel?.loadOptions()

    }

}
