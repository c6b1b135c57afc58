/*
 * Shows a new TripsReportFragment in the base activity's fragment container when the activity is
 * created.
 */
package com.tortevio.unified.mvvm.mycarmodule.tripsreport

import android.os.Bundle
import app.base.FragmentContainerActivity

class TripsReportActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(TripsReportFragment())
    }
}
