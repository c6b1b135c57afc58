/*
 * Trip details fragment that differs from its base only by answering createParametersHolder with
 * TripCategory.tripsWithoutDriver.
 */
package com.tortevio.unified.mvvm.mytripsmodule.tripdetailswithoutdriver

import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment
import app.di.TripCategory

class MyTripsTripDetailsWithoutDriverFragment : TripDetailsFragment() {

    override fun createParametersHolder(): TripCategory {
        return TripCategory.tripsWithoutDriver
    }
}
