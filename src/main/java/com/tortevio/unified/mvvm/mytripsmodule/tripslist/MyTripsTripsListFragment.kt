/*
 * Trips list fragment for my trips, set up through three base-class hooks:
 * DriverTripFilter.myTrips as data source, TripOwner.telbeNo as parameters, and an intent aimed at
 * MyTripsTripDetailsActivity for opening a trip.
 */
package com.tortevio.unified.mvvm.mytripsmodule.tripslist

import android.content.Intent
import com.tortevio.unified.mvvm.common.drivertripslist.DriverTripsListFragment
import com.tortevio.unified.mvvm.mytripsmodule.tripdetails.MyTripsTripDetailsActivity
import app.di.DriverTripFilter
import app.di.TripOwner

class MyTripsTripsListFragment : DriverTripsListFragment() {

    override fun createDataSource(): DriverTripFilter {
        return DriverTripFilter.myTrips
    }

    override fun createResultIntent(): Intent {
        return Intent(context, MyTripsTripDetailsActivity::class.java)
    }

    override fun createParams(): TripOwner {
        return TripOwner.telbeNo
    }
}
