/*
 * Hosts a RefuelingHistoryFragment, shown once at creation, and offers view lookup by resource id
 * that remembers each view found through findViewById.
 */
package com.tortevio.unified.mvvm.mycarmodule.refuelinghistory

import android.os.Bundle
import android.view.View
import app.base.FragmentContainerActivity

class RefuelingHistoryActivity : FragmentContainerActivity() {

    private val viewCache: MutableMap<Int, View?> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(RefuelingHistoryFragment())
    }

    /**
     * Only non-null results go into viewCache, so an id with no view is searched again on every
     * call.
     */
    fun findCachedViewById(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }
}
