/*
 * Hosts location selection by placing a new SelectLocationFragment in this activity's fragment
 * container on creation.
 */
package com.tortevio.unified.mvvm.common.selectlocation

import android.os.Bundle
import app.base.FragmentContainerActivity

class SelectLocationActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(SelectLocationFragment())
    }
}
