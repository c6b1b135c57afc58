/*
 * Hosts SplashFragment and returns false from shouldShowBanner for this screen.
 */
package com.tortevio.unified.mvvm.splash

import android.os.Bundle
import app.base.FragmentContainerActivity

class SplashActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(SplashFragment())
    }

    override fun shouldShowBanner() = false
}
