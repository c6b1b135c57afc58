/*
 * Lets the user pick a company from a list and returns the choice to the calling screen through
 * SsoCompaniesExtras.finishWithCompany. On view creation it subscribes to the view model, passes
 * it the companies read from the activity's intent, then asks it to populate the list. A
 * selectedCompany update finishes with that AuthConfig; a loadDataEvent update finishes with null.
 */
package com.tortevio.unified.mvvm.authentication.ssocompanieslist

import android.os.Bundle
import android.view.View
import app.auth.model.AuthConfig
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import sso.SsoCompaniesIntents
import sso.SsoCompaniesViewModel

class SsoCompaniesListFragment : SelectOptionsListFragment<SsoCompaniesViewModel>(SsoCompaniesViewModel::class) {

    private fun observeViewModel() {
        val companiesViewModel = viewModel
        companiesViewModel?.selectedCompany?.observe(this) { selectedServerOutput ->
            handleCompanySelection(selectedServerOutput)
        }

        companiesViewModel?.loadDataEvent?.observe(this) {
            handleEmptySelection()
        }
    }

    private fun handleCompanySelection(selectedItem: AuthConfig?) {
        SsoCompaniesIntents.SsoCompaniesExtras.finishWithCompany(activity, selectedItem)
    }

    private fun handleEmptySelection() {
        SsoCompaniesIntents.SsoCompaniesExtras.finishWithCompany(activity, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before the companies are handed to the view model.
        observeViewModel()
        val companies = SsoCompaniesIntents.SsoCompaniesExtras.getCompaniesFromIntent(activity?.intent)
        viewModel.updateCompanies(companies)
        viewModel.populateCompanies()
    }
}
