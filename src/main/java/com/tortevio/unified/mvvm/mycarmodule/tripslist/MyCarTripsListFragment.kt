/*
 * Sets up the shared driver trips list for the user's own car trips, with owner userTrips, filter
 * myCar and MyCarTripDetailsActivity as the target of the result intent. newInstance stores the
 * input data container in the fragment arguments. Once the base view setup has run, onViewCreated
 * reads those arguments back and passes them to the view model's month-report selection.
 */
package com.tortevio.unified.mvvm.mycarmodule.tripslist

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tortevio.unified.mvvm.common.drivertripslist.DriverTripsListFragment
import com.tortevio.unified.mvvm.mycarmodule.tripdetails.MyCarTripDetailsActivity
import app.driver.trips.DriverTripsListInputDataContainer
import app.di.DriverTripFilter
import app.di.TripOwner
import app.trips7.TripsListArguments

class MyCarTripsListFragment : DriverTripsListFragment() {

    override fun createParams(): TripOwner = TripOwner.userTrips

    override fun createDataSource(): DriverTripFilter = DriverTripFilter.myCar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads back the input data that newInstance attached through TripsListArguments.
        val arguments = TripsListArguments.fromBundle(this.arguments)
        viewModel.selectMonthReport(arguments)
    }

    override fun createResultIntent(): Intent = Intent(context, MyCarTripDetailsActivity::class.java)

    companion object {
        // Creates the fragment through this factory so the input data is in its arguments before
        // onViewCreated reads them, and a null container is passed to putInputData as it is.
        fun newInstance(inputDataContainer: DriverTripsListInputDataContainer?): MyCarTripsListFragment =
            MyCarTripsListFragment().also { TripsListArguments.putInputData(it, inputDataContainer) }
    }
}
