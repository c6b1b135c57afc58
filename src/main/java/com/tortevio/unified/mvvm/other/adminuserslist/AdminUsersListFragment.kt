/*
 * Lets the user pick an admin user from a select-options list and returns the choice to the
 * launching activity. Input data is read from the activity Intent and applied to the view model
 * before the screen is initialized.
 */
package com.tortevio.unified.mvvm.other.adminuserslist

import android.os.Bundle
import android.view.View
import adminusers.AdminUsersListLauncher
import adminusers.AdminUsersListViewModel
import app.model3.MachineWithIds
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment

class AdminUsersListFragment :
    SelectOptionsListFragment<AdminUsersListViewModel>(AdminUsersListViewModel::class) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()

        // Retrieve input parameters from the activity's Intent,
        // apply them to the ViewModel and initialize screen logic.
        val inputData = AdminUsersListLauncher.getInputDataExtra(activity?.intent)
        viewModel.applyInputData(inputData)
        viewModel.initializeScreen()
    }

    private fun observeViewModel() {
        viewModel.selectedUser.observe(this) { result: MachineWithIds? ->
            result?.also {
                AdminUsersListLauncher.finishWithAdminUser(requireActivity(), it)
            }
        }
    }
}
