/*
 * Specializes the base trip-details activity so that its createFragment hook returns a new
 * MyCarTripDetailsFragment.
 */
package com.tortevio.unified.mvvm.mycarmodule.tripdetails

import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment
import app.tripdetails.BaseTripDetailsActivity

class MyCarTripDetailsActivity : BaseTripDetailsActivity() {

    override fun createFragment(): TripDetailsFragment = MyCarTripDetailsFragment()
}
