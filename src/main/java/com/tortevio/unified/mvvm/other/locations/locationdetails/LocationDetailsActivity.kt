package com.tortevio.unified.mvvm.other.locations.locationdetails

import android.os.Bundle
import app.base.FragmentContainerActivity

class LocationDetailsActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, including recreation when savedInstanceState is non-null.
        showFragment(LocationDetailsFragment())

    }
}
