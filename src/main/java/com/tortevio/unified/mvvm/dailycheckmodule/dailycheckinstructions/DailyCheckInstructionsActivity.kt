/*
 * Shows the daily check instructions screen by placing a new DailyCheckInstructionsFragment
 * through showFragment, and keeps an id-to-view map for lookups.
 */
package com.tortevio.unified.mvvm.dailycheckmodule.dailycheckinstructions

import android.os.Bundle
import android.view.View

import app.base.FragmentContainerActivity

class DailyCheckInstructionsActivity : FragmentContainerActivity() {

    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = DailyCheckInstructionsFragment()
        showFragment(fragment)
    }

    /**
     * Found views are stored by id; an id that findViewById cannot resolve returns null and is
     * looked up again on the next call.
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
