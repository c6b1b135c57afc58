/*
 * Starts the admin create-account flow by showing an organization picker fragment preselected with
 * the admin's company. When the SelectedCompanyViewModel emits a chosen company, it navigates from
 * that fragment to the create-account screen. currentFragment links these two steps, and the
 * observer is registered before the fragment is shown.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.authentication.createaccountbyadmin

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.access.UserAccess
import app.base.FragmentContainerActivity
import app.createuseradmin.CreateAccountByAdminNavigator
import app.fleet2.Company2
import app.i18n.normalize
import organizations.OrganizationsInputDataContainer
import organizations.OrganizationsListNavigator
import organizations.SelectedCompanyViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.viewModel

class CreateAccountByAdminActivity : FragmentContainerActivity() {

    private var currentFragment : Fragment? = null

    private val adminViewModel: UserAccess by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }
    private val createAccountViewModel: SelectedCompanyViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeAccountResult()
        // The default company comes from the UserAccess instance resolved from the Koin scope.
        val defaultCompanyId = adminViewModel.companyId
        val inputData = OrganizationsInputDataContainer(
            defaultCompanyId, 
            true, 
            false,
            true,
            false,
            normalize("continue_title")
        )
        val fragment = OrganizationsListNavigator.createFragment(inputData)
        showFragment(fragment)
        // This reference is what dispatchResult navigates from, and a company emitted while it is
        // still null is dropped.
        currentFragment = fragment
    }

    private fun observeAccountResult() = createAccountViewModel.companyEvent.observe(this) { dispatchResult(this, it) }

    private fun dispatchResult(
        activity: CreateAccountByAdminActivity,
        company: Company2?
    ) {
        // A null company is passed to the navigator unchanged.
        val fragment = activity.currentFragment ?: return
        CreateAccountByAdminNavigator.openCreateAccountFragment(fragment, company)
    }
}
