/*
 * Shows the trips list. On creation it reads the trips-list input data from the launching intent,
 * passes it to MyCarTripsListFragment.newInstance, and shows the resulting fragment in the
 * container.
 */
package com.tortevio.unified.mvvm.mycarmodule.tripsreport

import android.os.Bundle
import app.base.FragmentContainerActivity
import app.trips2.TripsIntentHelper
import com.tortevio.unified.mvvm.mycarmodule.tripslist.MyCarTripsListFragment

class MyCarTripsListActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment's input comes from the intent that started this activity, so what the list
        // shows depends on how it was launched.
        val inputData = TripsIntentHelper.getTripsListInputDataContainer(intent)
        val fragment = MyCarTripsListFragment.newInstance(inputData)
        showFragment(fragment)
    }
}
