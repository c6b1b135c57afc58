package com.tortevio.unified.mvvm.common.evvitor

import android.os.Bundle
import app.base.FragmentContainerActivity

/**
 * Hosts TripSplitFragment, which reads its input from this activity's intent.
 */
class EvviTorActivity : FragmentContainerActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(TripSplitFragment())
    }
}
