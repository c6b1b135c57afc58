/*
 * Hosts the modules list screen by placing a new ModulesListFragment in the fragment container on
 * creation.
 */
package com.tortevio.unified.mvvm.other.moduleslist

import android.os.Bundle
import app.base.FragmentContainerActivity

class ModulesListActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(ModulesListFragment())
    }
}
