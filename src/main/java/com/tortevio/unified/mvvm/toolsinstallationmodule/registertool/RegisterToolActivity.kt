/*
 * Hosts tool registration by showing a new RegisterToolFragment in the container whenever onCreate
 * runs.
 */
package com.tortevio.unified.mvvm.toolsinstallationmodule.registertool

import android.os.Bundle
import app.base.FragmentContainerActivity

class RegisterToolActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(RegisterToolFragment())
    }
}
