/*
 * Hosts a single ScanToolFragment, which is placed on screen by showFragment after the base
 * activity's own onCreate runs.
 */
package com.tortevio.unified.mvvm.mytoolsmodule.scantool

import android.os.Bundle
import app.base.FragmentContainerActivity

class ScanToolActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(ScanToolFragment())
    }
}
