/*
 * On creation, shows the trips list fragment and offers a view lookup by id whose cache is never
 * cleared.
 */
package com.tortevio.unified.mvvm.managejournalmodule.tripslist

import android.os.Bundle
import android.view.View
import app.base.FragmentContainerActivity

class ManageJournalTripsListActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs on every creation, including recreation with saved state, because
        // savedInstanceState is not checked.
        showFragment(ManageJournalTripsListFragment())
    }

    private val tripsListViewCache: MutableMap<Int, View> = mutableMapOf()

    fun findCachedViewById(id: Int): View? {
        return tripsListViewCache.getOrPut(id) {
            // A null lookup leaves the map unchanged and ends the function with null.
            findViewById(id) ?: return null
        }
    }
}
