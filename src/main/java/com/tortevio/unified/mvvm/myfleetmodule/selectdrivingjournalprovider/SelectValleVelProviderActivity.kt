/*
 * Hosts the provider selection screen: each onCreate shows a new SelectValleVelProviderFragment
 * through the base container activity.
 */
package com.tortevio.unified.mvvm.myfleetmodule.selectdrivingjournalprovider

import android.os.Bundle
import app.base.FragmentContainerActivity

class SelectValleVelProviderActivity : FragmentContainerActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    showFragment(SelectValleVelProviderFragment())
  }
}
