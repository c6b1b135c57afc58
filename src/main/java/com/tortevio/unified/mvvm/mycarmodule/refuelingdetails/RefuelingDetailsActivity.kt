/*
 * Hosts the refueling details screen by showing a new RefuelingDetailsFragment in the container
 * after the base activity's onCreate has run.
 */
package com.tortevio.unified.mvvm.mycarmodule.refuelingdetails

import android.os.Bundle
import app.base.FragmentContainerActivity

class RefuelingDetailsActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(RefuelingDetailsFragment())
    }
}
