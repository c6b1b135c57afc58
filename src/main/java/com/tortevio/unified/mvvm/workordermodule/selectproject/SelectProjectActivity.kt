/*
 * Container activity that passes a newly created SelectProjectFragment to showFragment on every
 * onCreate, including recreation after a configuration change.
 */
package com.tortevio.unified.mvvm.workordermodule.selectproject

import android.os.Bundle
import app.base.FragmentContainerActivity

class SelectProjectActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(SelectProjectFragment())
    }

}
