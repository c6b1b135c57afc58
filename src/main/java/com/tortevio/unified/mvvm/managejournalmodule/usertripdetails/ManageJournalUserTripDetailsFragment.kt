/*
 * Configures trip details for the manage journal user trip category. It caches view lookups into
 * the current hierarchy and clears them when that hierarchy is torn down.
 */
package com.tortevio.unified.mvvm.managejournalmodule.usertripdetails

import android.view.View
import app.di.TripCategory
import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment

class ManageJournalUserTripDetailsFragment: TripDetailsFragment() {
    override fun createParametersHolder() = TripCategory.manageJournalUserTrip

    private val userTripDetailsFragmentViewCache: MutableMap<Int, View> = mutableMapOf()

    fun findCachedView(id: Int): View? {
        return userTripDetailsFragmentViewCache.getOrPut(id) {
            // Having no view or no match returns null without adding an entry.
            view?.findViewById(id) ?: return null
        }
    }

    override fun clearViewCache() {
        userTripDetailsFragmentViewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base teardown so the next view hierarchy starts with an empty cache.
        clearViewCache()
    }
}
