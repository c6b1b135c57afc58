/*
 * Starts the flow: on creation this container activity shows a new MachineFilterFragment.
 */
package com.tortevio.unified.mvvm.common.brinorel

import android.os.Bundle
import app.base.FragmentContainerActivity

class BrinoRelActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(MachineFilterFragment())
    }

}
