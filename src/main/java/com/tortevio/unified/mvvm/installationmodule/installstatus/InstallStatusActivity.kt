/*
 * Shows a new InstallStatusFragment through the container's showFragment on every onCreate,
 * whether or not savedInstanceState is set.
 */
package com.tortevio.unified.mvvm.installationmodule.installstatus

import android.os.Bundle
import app.base.FragmentContainerActivity

class InstallStatusActivity : FragmentContainerActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		showFragment(InstallStatusFragment())
	}
}
