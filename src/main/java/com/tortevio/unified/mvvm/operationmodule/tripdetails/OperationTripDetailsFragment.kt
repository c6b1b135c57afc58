/*
 * Shows an operation vehicle's trip through the shared trip-details fragment. It supplies the trip
 * category and keeps a per-view cache of views looked up by id, emptied when the view is
 * destroyed.
 */
package com.tortevio.unified.mvvm.operationmodule.tripdetails

import android.view.View
import app.di.TripCategory
import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment

/**
 * The details of an operation vehicle's trip (TripCategory.operationMachineTrip).
 */
class OperationTripDetailsFragment : TripDetailsFragment() {
    override fun createParametersHolder(): TripCategory {
        return TripCategory.operationMachineTrip
    }

    private val tripDetailsFragmentViewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Looks up each id at most once per view. A miss returns null straight out of the lambda, so
     * nothing is stored and a later call tries the lookup again.
     */
    fun findCachedView(id: Int): View? {
        return tripDetailsFragmentViewCache.getOrPut(id) {
            view?.findViewById(id) ?: return null
        }
    }

    override fun clearViewCache() {
        tripDetailsFragmentViewCache.clear()
    }

    /**
     * Emptying the cache here stops views from the destroyed hierarchy being returned once a new
     * view is created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
