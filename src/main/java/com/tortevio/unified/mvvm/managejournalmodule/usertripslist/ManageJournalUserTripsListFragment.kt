/*
 * Works like the manage journal company trips list but uses the userTrips owner, with rental and
 * attest modes on. Trips open in the user trip details activity. Cached view lookups are dropped
 * when the view is destroyed.
 */
package com.tortevio.unified.mvvm.managejournalmodule.usertripslist

import android.content.Intent
import android.view.View
import app.di.OperationType
import app.di.TripOwner
import app.model5.RentalSummary
import com.tortevio.unified.mvvm.common.fleetmanagertripslist.FleetManagerTripsListFragment
import com.tortevio.unified.mvvm.managejournalmodule.rentaldriverslist.RentalDriversListFragment
import com.tortevio.unified.mvvm.managejournalmodule.usertripdetails.ManageJournalUserTripDetailsActivity

class ManageJournalUserTripsListFragment: FleetManagerTripsListFragment() {
    override fun createViewModelParams() = TripOwner.userTrips
    override fun createRentalsParams() = OperationType.manageJournal
    override fun isRentalMode() = true
    override fun isAttestMode() = true
    /**
     * Picking a rental driver has no effect here, whereas the company list forwards the driver to
     * its view model.
     */
    override fun onRentalDriverPicked(fragment: RentalDriversListFragment, driver: RentalSummary) {
    }

    /**
     * Opens trips with the user trip details activity, whose fragment uses the user trip category.
     */
    override fun getPhoneIntent() = Intent(context, ManageJournalUserTripDetailsActivity::class.java)

    private val userTripsListFragmentViewCache: MutableMap<Int, View> = mutableMapOf()

    fun findCachedView(id: Int): View? {
        return userTripsListFragmentViewCache.getOrPut(id) {
            // Returns null without caching when there is no view or no match.
            view?.findViewById(id) ?: return null
        }
    }

    override fun clearViewCache() {
        userTripsListFragmentViewCache.clear()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the base teardown, so lookups on a recreated view search the new
        // hierarchy.
        clearViewCache()
    }
}
