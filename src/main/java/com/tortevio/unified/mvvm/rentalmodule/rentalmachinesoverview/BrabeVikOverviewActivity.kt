/*
 * Activity that adds one behaviour to its base class: on creation it passes a new
 * RentalMachinesOverviewFragment to showFragment.
 */
package com.tortevio.unified.mvvm.rentalmodule.rentalmachinesoverview

import android.os.Bundle
import app.base.FragmentContainerActivity

class BrabeVikOverviewActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh fragment is built on every onCreate call, even when savedInstanceState is
        // non-null after recreation.
        showFragment(RentalMachinesOverviewFragment())
    }
}
