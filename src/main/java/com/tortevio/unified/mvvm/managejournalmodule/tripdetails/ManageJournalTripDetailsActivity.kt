/*
 * Supplies the trip details screen with its fragment and a lookup that remembers each view found
 * by id for the life of the activity.
 */
package com.tortevio.unified.mvvm.managejournalmodule.tripdetails

import android.view.View
import app.tripdetails.BaseTripDetailsActivity
import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment

class ManageJournalTripDetailsActivity : BaseTripDetailsActivity() {
    override fun createFragment():TripDetailsFragment {
        return ManageJournalTripDetailsFragment()
    }

    private val tripDetailsViewCache: MutableMap<Int, View> = mutableMapOf()

    fun findCachedViewById(id: Int): View? {
        // A missing id returns null straight out of the function, so nothing is stored and the
        // next call searches again.
        return tripDetailsViewCache.getOrPut(id) {
            findViewById(id) ?: return null
        }
    }
}
