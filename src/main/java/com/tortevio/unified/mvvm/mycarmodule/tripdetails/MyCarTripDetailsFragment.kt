/*
 * Specializes the shared trip-details fragment by fixing its parameters holder to the myCar trip
 * category.
 */
package com.tortevio.unified.mvvm.mycarmodule.tripdetails

import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment
import app.di.TripCategory

class MyCarTripDetailsFragment : TripDetailsFragment() {

    override fun createParametersHolder(): TripCategory = TripCategory.myCar
}
