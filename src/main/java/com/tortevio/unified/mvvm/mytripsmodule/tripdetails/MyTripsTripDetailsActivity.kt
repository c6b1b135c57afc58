/*
 * Details activity for my trips; it differs from its base only by returning
 * MyTripsTripDetailsFragment from createFragment.
 */
package com.tortevio.unified.mvvm.mytripsmodule.tripdetails

import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment
import app.tripdetails.BaseTripDetailsActivity

class MyTripsTripDetailsActivity : BaseTripDetailsActivity() {

    override fun createFragment(): TripDetailsFragment = MyTripsTripDetailsFragment()
}
