/*
 * Hosts the vehicle login screen by showing a VehicleLoginFragment on creation, and keeps a by-id
 * view cache.
 */
package com.tortevio.unified.mvvm.other.vehiclelogin

import android.os.Bundle
import android.view.View
import app.base.FragmentContainerActivity

class VehicleLoginActivity : FragmentContainerActivity() {
    // Cache of views already looked up by id
    val views: MutableMap<Int, View> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(VehicleLoginFragment())
    }

    fun findCachedViewById(id: Int): View? {
        // A missing view returns null from the function without being cached, so later calls try
        // the lookup again.
        return views.getOrPut(id) { findViewById(id) ?: return null }
    }

}
