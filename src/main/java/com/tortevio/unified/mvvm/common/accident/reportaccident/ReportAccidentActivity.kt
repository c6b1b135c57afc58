/*
 * Hosts the accident report screen by showing a new ReportAccidentFragment each time onCreate
 * runs.
 */
package com.tortevio.unified.mvvm.common.accident.reportaccident

import android.os.Bundle
import app.base.FragmentContainerActivity

internal class ReportAccidentActivity : FragmentContainerActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		showFragment(ReportAccidentFragment())
	}
}
