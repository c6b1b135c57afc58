/*
 * Hosts the trips mass-edit screen: once the base activity is created, it shows a new
 * TripsMassEditFragment through showFragment.
 */
package com.tortevio.unified.mvvm.mycarmodule.tripsmassedit

import android.os.Bundle
import app.base.FragmentContainerActivity

class TripsMassEditActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(TripsMassEditFragment())
    }
}
