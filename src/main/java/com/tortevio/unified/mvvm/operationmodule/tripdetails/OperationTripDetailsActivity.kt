package com.tortevio.unified.mvvm.operationmodule.tripdetails

import android.view.View
import app.tripdetails.BaseTripDetailsActivity
import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment

/**
 * A trip of a vehicle in the operation tab's trips list (OperationTripsListFragment), shown as the
 * manage-journal trips are.
 */
class OperationTripDetailsActivity : BaseTripDetailsActivity() {
    override fun createFragment(): TripDetailsFragment {
        return OperationTripDetailsFragment()
    }

    private val tripDetailsViewCache: MutableMap<Int, View> = mutableMapOf()

    fun findCachedViewById(id: Int): View? {
        return tripDetailsViewCache.getOrPut(id) {
            findViewById(id) ?: return null
        }
    }
}
