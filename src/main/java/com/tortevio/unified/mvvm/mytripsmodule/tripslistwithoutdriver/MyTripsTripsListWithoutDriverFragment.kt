/*
 * Without-driver variant of the trips list: DriverTripFilter.tripsWithoutDriver supplies the data,
 * and opening a trip targets MyTripsTripDetailsWithoutDriverActivity, whose fragment asks for
 * TripCategory.tripsWithoutDriver.
 */
package com.tortevio.unified.mvvm.mytripsmodule.tripslistwithoutdriver

import android.content.Intent
import com.tortevio.unified.mvvm.common.drivertripslist.DriverTripsListFragment
import com.tortevio.unified.mvvm.mytripsmodule.tripdetailswithoutdriver.MyTripsTripDetailsWithoutDriverActivity
import app.di.DriverTripFilter
import app.di.TripOwner

class MyTripsTripsListWithoutDriverFragment : DriverTripsListFragment() {

    override fun createDataSource(): DriverTripFilter {
        return DriverTripFilter.tripsWithoutDriver
    }

    /**
     * Names only the target activity; this override adds no extras, so whatever the details screen
     * needs must be added elsewhere.
     */
    override fun createResultIntent(): Intent {
        return Intent(context, MyTripsTripDetailsWithoutDriverActivity::class.java)
    }

    /**
     * Owner stays telbeNo; only the filter and the target screen differ from the myTrips
     * list.
     */
    override fun createParams(): TripOwner {
        return TripOwner.telbeNo
    }

}
