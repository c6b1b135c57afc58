/*
 * Lets the user pick a driver from a select-options list. Once the view exists, it observes the
 * view model's selected driver, passes the input from the launching intent to the view model and
 * initializes it. A non-null selection is set as the activity's result and finishes it.
 */
package com.tortevio.unified.mvvm.other.dravitra

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.driveridusers.DriverIdUsersLauncher
import app.driveridusers.DriverIdUsersViewModel
import app.model5.DriverProfile
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment

class DriverIdUsersFragment : SelectOptionsListFragment<DriverIdUsersViewModel>(DriverIdUsersViewModel::class) {

    private fun observeDriverIds() {
        viewModel.selectedDriverLiveData.observe(this as LifecycleOwner, ::onDriverIdsLoaded)
    }

    /**
     * A null driver is ignored, so the screen stays open until a driver is actually chosen.
     */
    private fun onDriverIdsLoaded(driver: DriverProfile?) {
        driver?.also { DriverIdUsersLauncher.setResultAndFinish(requireActivity(), it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeDriverIds()

        val initialInput = DriverIdUsersLauncher.getInputData(activity?.intent)
        viewModel.setInitialInput(initialInput)
        viewModel.initialize()
    }
}
