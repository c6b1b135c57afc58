/*
 * Shows a new TripJournalFragment in the base activity's fragment container when the activity is
 * created.
 */
package com.tortevio.unified.mvvm.mycarmodule.selsatix

import android.os.Bundle
import app.base.FragmentContainerActivity

class SelsaTixActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(TripJournalFragment())
    }
}
