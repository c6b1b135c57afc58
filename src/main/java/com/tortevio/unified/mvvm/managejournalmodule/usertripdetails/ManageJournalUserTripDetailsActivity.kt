/*
 * Hosts the user trip details fragment in the base trip details activity and caches each view
 * found by id for the activity's lifetime.
 */
package com.tortevio.unified.mvvm.managejournalmodule.usertripdetails

import android.view.View
import app.tripdetails.BaseTripDetailsActivity
import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment

class ManageJournalUserTripDetailsActivity: BaseTripDetailsActivity() {

    override fun createFragment(): TripDetailsFragment {
        return ManageJournalUserTripDetailsFragment()
    }

    private val userTripDetailsViewCache: MutableMap<Int, View> = mutableMapOf()

    fun findCachedViewById(id: Int): View? {
        return userTripDetailsViewCache.getOrPut(id) {
            // Misses are not stored, so a view added later can still be found.
            findViewById(id) ?: return null
        }
    }
}
