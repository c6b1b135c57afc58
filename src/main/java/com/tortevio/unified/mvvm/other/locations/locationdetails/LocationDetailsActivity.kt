/*
 * Shows a LocationDetailsFragment in the container activity on a fresh start only, which avoids
 * stacking a duplicate fragment after recreation.
 */
package com.tortevio.unified.mvvm.other.locations.locationdetails

import android.os.Bundle
import app.base.FragmentContainerActivity

class LocationDetailsActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) showFragment(LocationDetailsFragment())

    }
}
