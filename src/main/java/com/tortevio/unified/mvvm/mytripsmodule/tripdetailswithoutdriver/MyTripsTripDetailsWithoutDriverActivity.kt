/*
 * Details activity for trips without a driver; it differs from its base only by returning
 * MyTripsTripDetailsWithoutDriverFragment from createFragment.
 */
package com.tortevio.unified.mvvm.mytripsmodule.tripdetailswithoutdriver

import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment
import app.tripdetails.BaseTripDetailsActivity

class MyTripsTripDetailsWithoutDriverActivity : BaseTripDetailsActivity() {

    override fun createFragment(): TripDetailsFragment = MyTripsTripDetailsWithoutDriverFragment()
}
