package com.tortevio.unified.mvvm.common.captureimage

import android.os.Bundle
import android.view.View
import app.base.FragmentContainerActivity

/**
 * Activity that hosts the capture image fragment.
 */
class CaptureImageActivity : FragmentContainerActivity() {

    /**
     * Shows the CaptureImageFragment in this activity.
     *
     * @param savedInstanceState the previously saved state if available.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(CaptureImageFragment())
    }

    /**
     * The shown code never removes entries, so cached views stay for the activity's lifetime.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Retrieves a view by ID using a cache to avoid repeated findViewById calls.
     *
     * @param id the resource ID of the view to find.
     * @return the cached or newly found view.
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]

        if (view == null) {
            view = findViewById(id)
            // Misses are not stored, so an ID with no view is looked up again on every call.
            view?.let { viewCache[id] = it }
        }

        return view
    }

}
