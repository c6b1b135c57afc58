package com.tortevio.unified.mvvm.other.settings

import android.os.Bundle
import com.tortevio.vallevel.R
import lg.SettingsFragment
import rj.BaseFragmentContainerActivity

/**
 * This activity serves as a container for the SettingsFragment.
 */
class SettingsActivity : BaseFragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first so the container view exists when the fragment is added.
        setContentView(R.layout.fragment_container_activity)

        // Runs only on first creation; a recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            replaceFragment(SettingsFragment())
        }
    }

}
