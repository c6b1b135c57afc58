/*
 * On each onCreate, after the base setup runs, passes a new IncorrectRefuelingFragment to the
 * container's showFragment.
 */
package com.tortevio.unified.mvvm.myfleetmodule.incorrectrefueling

import android.os.Bundle
import app.base.FragmentContainerActivity

class IncorrectRefuelingActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(IncorrectRefuelingFragment())
    }
}
