/*
 * Hosts the rental trips list by placing a new RentalTripsListFragment in this activity's fragment
 * container.
 */
package com.tortevio.unified.mvvm.common.rentaltripslist

import android.os.Bundle
import app.base.FragmentContainerActivity

class RentalTripsListActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(RentalTripsListFragment())
    }
}
