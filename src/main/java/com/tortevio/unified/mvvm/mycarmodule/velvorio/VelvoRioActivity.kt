/*
 * Opens a screen that shows CarStatusFragment through the base container activity.
 */
package com.tortevio.unified.mvvm.mycarmodule.velvorio

import android.os.Bundle
import app.base.FragmentContainerActivity

class VelvoRioActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new CarStatusFragment is passed on every onCreate, including when the activity is
        // recreated.
        showFragment(CarStatusFragment())
    }

}
