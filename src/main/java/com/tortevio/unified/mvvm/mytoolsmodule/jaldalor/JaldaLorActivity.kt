/*
 * Hosts ToolFilterFragment in a FragmentContainerActivity, passing it to showFragment after the
 * base onCreate runs.
 */
package com.tortevio.unified.mvvm.mytoolsmodule.jaldalor

import android.os.Bundle
import app.base.FragmentContainerActivity

class JaldaLorActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(ToolFilterFragment())
    }
}
