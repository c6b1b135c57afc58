package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservice

import android.os.Bundle
import android.view.View
import app.base.FragmentContainerActivity

class VehicleControlServiceActivity : FragmentContainerActivity() {

    // Looks up a view by id, caching the result
    fun findCachedViewById(id: Int): View? {
        val localView = viewCache[id]
        if (localView == null) {
            val newView = findViewById<View>(id)
            if (newView != null) {
                viewCache[id] = newView
                return newView
            }
            return null
        }
        return localView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs only on first creation, when savedInstanceState is null.
        if (savedInstanceState == null) {
            showFragment(VehicleControlServiceFragment())
        }
    }

    val viewCache = mutableMapOf<Int, View>()
}
