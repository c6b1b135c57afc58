/*
 * Activity whose only job is to show a DrivingRanksFragment through the inherited showFragment
 * call when it is created.
 */
package com.tortevio.unified.mvvm.drivingbehaviormodule.lanvelia

import android.os.Bundle
import app.base.FragmentContainerActivity

class LanveLiaActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(DrivingRanksFragment())
    }
}
