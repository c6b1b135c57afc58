/*
 * Shows the user trips list fragment when created and keeps a view-by-id cache that lives as long
 * as the activity.
 */
package com.tortevio.unified.mvvm.managejournalmodule.usertripslist

import android.os.Bundle
import android.view.View
import app.base.FragmentContainerActivity

class ManageJournalUserTripsListActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Called on every onCreate, whatever savedInstanceState holds.
        showFragment(ManageJournalUserTripsListFragment())
    }

    private val userTripsListViewCache: MutableMap<Int, View> = mutableMapOf()

    fun findCachedViewById(id: Int): View? {
        return userTripsListViewCache.getOrPut(id) {
            // A null result ends the call without storing anything.
            findViewById(id) ?: return null
        }
    }
}
