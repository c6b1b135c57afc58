package com.tortevio.unified.mvvm.other.dravitra

import android.os.Bundle
import app.base.FragmentContainerActivity

/**
 * Hosts DriverIdUsersFragment, which finishes this activity once a driver is chosen.
 */
class DraviTraActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(DriverIdUsersFragment())
    }
}
