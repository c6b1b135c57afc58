/*
 * Adapts the shared fleet manager trips list to the operation flow purely through its
 * configuration hooks. It supplies the operation type and the telbeNo trip owner, turns rental and
 * attest modes off, and points the phone intent at the operation trip details activity. Rental
 * driver picks are ignored.
 */
package com.tortevio.unified.mvvm.operationmodule.tripslist

import android.content.Intent
import com.tortevio.unified.mvvm.common.fleetmanagertripslist.FleetManagerTripsListFragment
import com.tortevio.unified.mvvm.managejournalmodule.rentaldriverslist.RentalDriversListFragment
import com.tortevio.unified.mvvm.operationmodule.tripdetails.OperationTripDetailsActivity
import app.model5.RentalSummary
import app.di.OperationType
import app.di.TripOwner

class OperationTripsListFragment : FleetManagerTripsListFragment() {
    override fun createRentalsParams(): OperationType = OperationType.operation

    override fun isRentalMode(): Boolean = false

    override fun isAttestMode(): Boolean = false

    override fun getPhoneIntent(): Intent = Intent(context, OperationTripDetailsActivity::class.java)

    override fun createViewModelParams(): TripOwner = TripOwner.telbeNo

    override fun onRentalDriverPicked(
        fragment: RentalDriversListFragment,
        driver: RentalSummary
    ) {
        // No operation.
    }
}
