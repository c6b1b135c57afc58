/*
 * Shows a new MoveDeviceFragment through the container's showFragment on every onCreate.
 */
package com.tortevio.unified.mvvm.installationmodule.melrefen

import android.os.Bundle
import app.base.FragmentContainerActivity

class MelreFenActivity : FragmentContainerActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		showFragment(MoveDeviceFragment())
	}
}
