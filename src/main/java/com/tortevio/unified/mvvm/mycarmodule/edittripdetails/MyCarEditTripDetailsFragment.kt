/*
 * Specializes the shared trip details fragment by returning TripCategory.myCarEditTrip from its
 * parameters-holder override.
 */
package com.tortevio.unified.mvvm.mycarmodule.edittripdetails

import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment
import app.di.TripCategory

class MyCarEditTripDetailsFragment : TripDetailsFragment() {

    override fun createParametersHolder(): TripCategory = TripCategory.myCarEditTrip
}
