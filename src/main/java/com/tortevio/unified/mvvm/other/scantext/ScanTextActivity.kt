/*
 * Hosts the text scanning screen by placing one ScanTextFragment into the container once the
 * activity is created.
 */
package com.tortevio.unified.mvvm.other.scantext

import android.os.Bundle
import app.base.FragmentContainerActivity

class ScanTextActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(ScanTextFragment())
    }
}
