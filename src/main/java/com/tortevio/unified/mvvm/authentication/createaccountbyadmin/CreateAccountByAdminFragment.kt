/*
 * Drives an account-creation screen built on TableDetailsFragment. Once the view exists, it reads
 * a company from the fragment arguments, hands it to CreateUserViewModel and starts loading.
 * Outputs from the view model are observed for the life of the view. Most of them show a message
 * through AuthMessages, and some message callbacks write back into the view model. Two outputs
 * close the activity through CreateAccountByAdminNavigator.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.authentication.createaccountbyadmin

import android.os.Bundle
import android.view.View
import app.auth.dialog.AuthMessages
import app.createuseradmin.CreateAccountByAdminNavigator
import app.createuseradmin.CreateUserViewModel
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import org.koin.android.ext.android.getKoinScope

internal class CreateAccountByAdminFragment : TableDetailsFragment<CreateUserViewModel>(CreateUserViewModel::class) {

    /**
     * AuthMessages is resolved from this fragment's Koin scope on first access rather than at
     * construction. Synchronized initialization means concurrent first reads share one instance.
     */
    private val viewModelLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<AuthMessages>(AuthMessages::class, null, null)
    }

    private val accountViewModel by viewModelLazy

    private fun observeViewModel() {

        // Each observer is bound to viewLifecycleOwner, so it is removed when the view is
        // destroyed, and a recreated view registers a fresh set.
        viewModel.getDriverWithLoginResult().observe(viewLifecycleOwner) { userEmail ->
            sendUserEmail(userEmail)
        }
        viewModel.getFullNameResult().observe(viewLifecycleOwner) { userName ->
            validateUserName(userName)
        }

        // These events carry no payload. Their handlers take a Void? argument only to fit the
        // observer signature, and they ignore it.
        viewModel.getUserAlreadyExistsEvent().observe(viewLifecycleOwner, ::showLoading)
        viewModel.getNoAccessEvent().observe(viewLifecycleOwner, ::hideLoading)
        viewModel.getInvalidEmailEvent().observe(viewLifecycleOwner, ::showErrorMessage)
        viewModel.getEmptyEmailEvent().observe(viewLifecycleOwner, ::showUserList)
        viewModel.getInvalidEmailFormatEvent().observe(viewLifecycleOwner, ::showPermissionDialog)
        viewModel.getMissingNameEvent().observe(viewLifecycleOwner, ::showCreateAccountDialog)
        viewModel.getUserName().observe(viewLifecycleOwner, ::openMainScreen)
        viewModel.getNoModulesEvent().observe(viewLifecycleOwner, ::showAdminAlert)
        viewModel.getUserEmail().observe(viewLifecycleOwner, ::openLoginScreen)
    }

    /**
     * The email is stored in the view model only when the message's callback runs, not when the
     * message is shown.
     */
    private fun sendUserEmail(userEmail: String) {
        accountViewModel.showDriverWithLoginCreated(
            context = requireContext(),
            userEmail = userEmail
        ) {
            viewModel.setUserEmail(userEmail)
        }
    }

    private fun validateUserName(userName: String) {
        accountViewModel.showDriverCreatedByAdmin(
            context = requireContext(),
            userName = userName,
        ) {
            viewModel.setUserName(userName)
        }
    }

    private fun openMainScreen(userName: String) {
        CreateAccountByAdminNavigator.finishActivity(requireActivity())
    }

    /**
     * Passing null as the callback leaves the view model untouched here, unlike the email and name
     * prompts below, which clear or reset their input.
     */
    private fun showLoading(nothing: Void?) {
        accountViewModel.showUserAlreadyExists(requireContext(), null)
    }

    private fun hideLoading(nothing: Void?) {
        accountViewModel.showCreatingNoAccess(requireContext(), null)
    }

    private fun showErrorMessage(nothing: Void?) {
        accountViewModel.showInvalidEmail(requireContext(), null)
    }

    private fun showUserList(nothing: Void?) {
        accountViewModel.showEmailMissing(requireContext()) {
            viewModel.clearEmailInput()
        }
    }

    private fun showPermissionDialog(nothing: Void?) {
        accountViewModel.showEmailNotValid(requireContext()) {
            viewModel.resetEmailInput()
        }
    }

    private fun showCreateAccountDialog(nothing: Void?) {
        accountViewModel.showUserNameMissing(requireContext()) {
            viewModel.clearFirstNameInput()
        }
    }

    private fun showAdminAlert(nothing: Void?) {
        accountViewModel.showNoModuleSelected(requireContext(), null)
    }

    /**
     * The email value is unused, so any emission finishes the host activity.
     */
    private fun openLoginScreen(email: String) {
        CreateAccountByAdminNavigator.finishHostActivity(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        enableHomeButton()
        setHasOptionsMenu(true)
        observeViewModel()

        val company = CreateAccountByAdminNavigator.getCompanyExtra(arguments)
        // The company is set before loadCreateUserScreen is called, so loading starts with the
        // value taken from this fragment's arguments.
        viewModel.apply {
            setCompany(company)
            loadCreateUserScreen()
        }
    }
}
