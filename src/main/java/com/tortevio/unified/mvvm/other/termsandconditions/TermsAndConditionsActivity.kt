/*
 * Displays the terms and conditions fragment inside the base container activity.
 */
package com.tortevio.unified.mvvm.other.termsandconditions

import android.os.Bundle
import app.base.FragmentContainerActivity

class TermsAndConditionsActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, even when restoring from saved state.
        showFragment(TermsAndConditionsFragment())
    }

}
