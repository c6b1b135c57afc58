/*
 * Shows one InstallationDevicesOverviewFragment on creation and caches views by id.
 */
package com.tortevio.unified.mvvm.installationmodule.installationdevicesoverview

import android.os.Bundle
import android.view.View
import app.base.FragmentContainerActivity

class InstallationDevicesOverviewActivity : FragmentContainerActivity() {

    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.showFragment(InstallationDevicesOverviewFragment())
    }

    fun findCachedViewById(id: Int): View? {
        return viewCache.getOrPut(id) {
            // Null lookups exit the method early, so absent ids are never cached and are retried.
            findViewById(id) ?: return null
        }
    }

}
