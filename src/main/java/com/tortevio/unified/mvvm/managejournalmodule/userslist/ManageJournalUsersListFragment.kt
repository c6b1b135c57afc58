/*
 * Adapts the fleet manager users list to the manage journal operation. It reserves a bottom margin
 * read from a dimension resource and shows toolbar navigation. Navigation opens the user trips
 * list activity. Views found by id are cached until the view is destroyed.
 */
package com.tortevio.unified.mvvm.managejournalmodule.userslist

import android.content.Intent
import android.view.View
import app.di.OperationType
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.fleetmanageruserslist.FleetManagerUsersListFragment
import com.tortevio.unified.mvvm.managejournalmodule.usertripslist.ManageJournalUserTripsListActivity

class ManageJournalUsersListFragment: FleetManagerUsersListFragment() {
    override fun createScopeParameters()=OperationType.manageJournal

    override fun getBottomMargin(): Int {
        // getDimension returns pixels as a float and toInt truncates, so 56.7 becomes 56.
        return resources.getDimension(R.dimen.status_bar_bottom_with_quick_action_button).toInt()
    }

    override fun createNavigationIntent(): Intent {
        return Intent(context, ManageJournalUserTripsListActivity::class.java)
    }

    override fun shouldShowToolbarNavigation() = true

    private val usersListViewCache: MutableMap<Int, View> = mutableMapOf()

    fun findCachedView(id: Int): View? {
        return usersListViewCache.getOrPut(id) {
            // Null when there is no view or no match, and in that case nothing is cached.
            view?.findViewById(id) ?: return null
        }
    }

    override fun clearViewCache() {
        usersListViewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied after the base teardown so that later lookups search the new hierarchy.
        clearViewCache()
    }
}
