/*
 * Configures the shared trip details fragment for the machine trip category. It also keeps a cache
 * of view lookups into its current view hierarchy, which is emptied whenever that hierarchy is
 * destroyed.
 */
package com.tortevio.unified.mvvm.managejournalmodule.tripdetails

import android.view.View
import app.di.TripCategory
import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment

class ManageJournalTripDetailsFragment: TripDetailsFragment() {
    override fun createParametersHolder(): TripCategory {
        return TripCategory.manageJournalMachineTrip
    }

    private val tripDetailsFragmentViewCache: MutableMap<Int, View> = mutableMapOf()

    fun findCachedView(id: Int): View? {
        return tripDetailsFragmentViewCache.getOrPut(id) {
            // Returns null without caching when the fragment has no view yet or the id is absent.
            view?.findViewById(id) ?: return null
        }
    }

    override fun clearViewCache() {
        tripDetailsFragmentViewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the base teardown, so a later view hierarchy gets fresh lookups instead of
        // views from the destroyed one.
        clearViewCache()
    }
}
