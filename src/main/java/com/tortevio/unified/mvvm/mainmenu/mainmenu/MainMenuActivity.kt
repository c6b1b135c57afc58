/*
 * Hosts MainMenuFragment in the container activity, showing it each time the activity is created,
 * after the base setup.
 */
package com.tortevio.unified.mvvm.mainmenu.mainmenu

import android.os.Bundle
import app.base.FragmentContainerActivity

class MainMenuActivity: FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuFragment())
    }
}
