/*
 * Trip details fragment that differs from its base only by answering createParametersHolder with
 * TripCategory.myTrips.
 */
package com.tortevio.unified.mvvm.mytripsmodule.tripdetails

import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment
import app.di.TripCategory

class MyTripsTripDetailsFragment : TripDetailsFragment() {

    override fun createParametersHolder(): TripCategory {
        return TripCategory.myTrips
    }
}
