/*
 * Shows the help screen by placing a new HelpFragment in the fragment container.
 */
package com.tortevio.unified.mvvm.other.help

import android.os.Bundle
import app.base.FragmentContainerActivity

class HelpActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(HelpFragment())
    }
}
