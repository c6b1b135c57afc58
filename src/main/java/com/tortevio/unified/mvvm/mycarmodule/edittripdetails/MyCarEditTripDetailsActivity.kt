/*
 * Supplies the shared trip details activity with a new MyCarEditTripDetailsFragment each time
 * createFragment is called.
 */
package com.tortevio.unified.mvvm.mycarmodule.edittripdetails

import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment
import app.tripdetails.BaseTripDetailsActivity

class MyCarEditTripDetailsActivity : BaseTripDetailsActivity() {

    override fun createFragment(): TripDetailsFragment = MyCarEditTripDetailsFragment()
}
