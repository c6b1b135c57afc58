/*
 * Hosts the notification details screen by showing a new NotificationDetailsFragment on creation,
 * and offers findCachedViewById to memoize view lookups by id.
 */
package com.tortevio.unified.mvvm.other.notifications.notificationdetails

import android.os.Bundle
import android.view.View
import app.base.FragmentContainerActivity

class NotificationDetailsActivity : FragmentContainerActivity() {
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = NotificationDetailsFragment()
        showFragment(fragment)
    }

    fun findCachedViewById(viewId: Int): View? {
        // Only found views are stored, so an id with no view is searched again on every call.
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }
}
