/*
 * Concrete company list bound to CompaniesViewModel; after the base setup it passes the fragment
 * arguments to the view model and starts it.
 */
package com.tortevio.unified.mvvm.common.organizationslist

import android.os.Bundle
import android.view.View
import organizations.CompaniesViewModel
import organizations.OrganizationsListNavigator

class UserOrganizationsListFragment :
    OrganizationsListFragment<CompaniesViewModel>(CompaniesViewModel::class) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val options = OrganizationsListNavigator.fromBundle(arguments)
        // The options are applied before initialize, so initialization sees them.
        viewModel.applyInputData(options)
        viewModel.initialize()
    }
}
