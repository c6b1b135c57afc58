/*
 * Hosts one EditVehicleInfoFragment, shown on creation, and caches views found by id.
 */
package com.tortevio.unified.mvvm.installationmodule.editvehicleinfo

import android.os.Bundle
import android.view.View
import app.base.FragmentContainerActivity

class EditVehicleInfoActivity : FragmentContainerActivity() {

    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.showFragment(EditVehicleInfoFragment())
    }

    fun findCachedViewById(id: Int): View? {
        return viewCache.getOrPut(id) {
            // Missing views return null from the method without being stored, so later calls
            // search again.
            findViewById(id) ?: return null
        }
    }

}
