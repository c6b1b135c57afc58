/*
 * Activity that only hosts ToolDetailsFragment, shown through showFragment after the base
 * FragmentContainerActivity setup in onCreate.
 */
package com.tortevio.unified.mvvm.mytoolsmodule.tooldetails

import android.os.Bundle
import app.base.FragmentContainerActivity

class ToolDetailsActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(ToolDetailsFragment())
    }

}
