/*
 * Hosts a WorkOrderTicketDetailsFragment, shown once on creation, and caches views by id so
 * repeated lookups skip findViewById.
 */
package com.tortevio.unified.mvvm.workordermodule.workorderticketdetails

import android.os.Bundle
import android.view.View
import app.base.FragmentContainerActivity

class WorkOrderTicketDetailsActivity : FragmentContainerActivity() {
    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(WorkOrderTicketDetailsFragment())
    }

    fun findCachedViewById(id: Int): View? {
        // A lookup that finds nothing returns null without storing anything, so a later call for
        // that id searches again.
        return viewCache.getOrPut(id) { this.findViewById(id) ?: return null }
    }
}
