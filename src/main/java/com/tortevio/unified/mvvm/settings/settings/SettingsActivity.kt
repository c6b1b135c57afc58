/*
 * Single-screen container that places SettingsFragment through FragmentContainerActivity's
 * showFragment.
 */
package com.tortevio.unified.mvvm.settings.settings

import android.os.Bundle
import app.base.FragmentContainerActivity

class SettingsActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) showFragment(SettingsFragment())
    }
}
