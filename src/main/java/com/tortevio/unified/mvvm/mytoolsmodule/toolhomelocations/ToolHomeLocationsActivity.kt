/*
 * Activity whose sole job is to show ToolHomeLocationsFragment via showFragment once the base
 * FragmentContainerActivity onCreate has run.
 */
package com.tortevio.unified.mvvm.mytoolsmodule.toolhomelocations

import android.os.Bundle
import app.base.FragmentContainerActivity

class ToolHomeLocationsActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(ToolHomeLocationsFragment())
    }
}
