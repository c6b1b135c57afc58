/*
 * Specializes the fleet manager trips list for the manage journal operation, with rental and
 * attest modes on, and lists trips for the telbeNo owner. Picking a rental driver hands that
 * driver to the view model. Opening a trip starts the machine trip details activity. Lookups by id
 * are cached until the view is destroyed.
 */
package com.tortevio.unified.mvvm.managejournalmodule.tripslist

import android.content.Intent
import android.view.View
import app.di.OperationType
import app.di.TripOwner
import app.model5.RentalSummary
import com.tortevio.unified.mvvm.common.fleetmanagertripslist.FleetManagerTripsListFragment
import com.tortevio.unified.mvvm.managejournalmodule.rentaldriverslist.RentalDriversListFragment
import com.tortevio.unified.mvvm.managejournalmodule.tripdetails.ManageJournalTripDetailsActivity

class ManageJournalTripsListFragment: FleetManagerTripsListFragment() {
    override fun createViewModelParams() = TripOwner.telbeNo
    override fun createRentalsParams() = OperationType.manageJournal
    override fun isRentalMode() = true
    override fun isAttestMode() = true
    override fun onRentalDriverPicked(fragment: RentalDriversListFragment, driver: RentalSummary) {
        // The fragment argument is not used; only the chosen summary reaches the view model.
        viewModel.selectRentalDriver(driver)
    }

    /**
     * Targets this module's trip details activity, whose fragment uses the machine trip category.
     */
    override fun getPhoneIntent() = Intent(context, ManageJournalTripDetailsActivity::class.java)

    private val tripsListFragmentViewCache: MutableMap<Int, View> = mutableMapOf()

    fun findCachedView(id: Int): View? {
        return tripsListFragmentViewCache.getOrPut(id) {
            // No view or no matching id yields null, and no entry is stored.
            view?.findViewById(id) ?: return null
        }
    }

    override fun clearViewCache() {
        tripsListFragmentViewCache.clear()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after the base teardown means a recreated view never sees cached views from the
        // old hierarchy.
        clearViewCache()
    }
}
