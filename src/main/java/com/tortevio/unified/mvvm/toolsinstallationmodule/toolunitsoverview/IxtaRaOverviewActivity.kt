/*
 * Shows a new ToolUnitsOverviewFragment through the inherited showFragment on every onCreate,
 * whether or not state is restored.
 */
package com.tortevio.unified.mvvm.toolsinstallationmodule.toolunitsoverview

import android.os.Bundle
import app.base.FragmentContainerActivity

class IxtaRaOverviewActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(ToolUnitsOverviewFragment())
    }

}
