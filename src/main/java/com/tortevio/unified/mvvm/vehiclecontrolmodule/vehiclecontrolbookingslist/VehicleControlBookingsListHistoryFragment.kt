/*
 * Makes the shared bookings list fragment load the bookings-history use case, by returning its
 * name as the list type.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolbookingslist

import app.di.VehicleUseCaseNames

class VehicleControlBookingsListHistoryFragment : VehicleControlBookingsListFragment() {
    override fun getListType(): String {
        return VehicleUseCaseNames.bookingsHistoryUseCaseName
    }
}
