/*
 * Makes the shared bookings list fragment load the opened-bookings use case, by returning its name
 * as the list type.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolbookingslist

import app.di.VehicleUseCaseNames

class VehicleControlBookingsListOpenedFragment : VehicleControlBookingsListFragment() {
    override fun getListType(): String {
        return VehicleUseCaseNames.bookingsOpenedUseCaseName
    }
}
