/*
 * Runs the login screen by forwarding every text change, keyboard action and button click to the
 * view model and rendering what the view model publishes back. The screen state picks which of
 * four panels is visible, and the loading flags toggle progress bars and buttons. One-shot events
 * open other screens, show messages through AuthMessages or pass errors to ErrorHandler. Answers
 * from the launched screens come back through onActivityResult and are routed to the matching view
 * model methods.
 */
package com.tortevio.unified.mvvm.authentication.login

import account.device.CreateAccountDeviceNavigator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import app.auth.dialog.AuthMessages
import app.errorhandling.ErrorHandler
import app.machines3.AuthAction
import app.navigation.ActivityNavigation
import app.serverslist.ServersListContract
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.vallevel.R
import login2.LoginNavigation
import login2.LoginViewModel
import login2.LoginViewState
import login2.LoginViewStateDataContainer
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import sso.SsoCompaniesIntents

/**
 * The login screen of LoginActivity: one panel per LoginViewState (choice, user name and password,
 * password reset, single sign-on), bound to login2.LoginViewModel. Several servers open the
 * server list (request 100, result 101); several SSO companies open the company list (request 300);
 * "Create account" opens the account creation from a tracker device (request 10200, result 10201).
 */
class LoginFragment : BaseFragment() {

    private val viewModel: LoginViewModel by viewModel()
    private val authMessages: AuthMessages by inject()
    private val errorHandler: ErrorHandler by inject()

    /**
     * showState makes only the panel of the current state visible. A state missing from this map
     * therefore leaves every panel hidden.
     */
    private lateinit var panels: Map<LoginViewState, View>
    private lateinit var loginEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var passwordResetEditText: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.login_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        panels = mapOf(
            LoginViewState.initial to view.findViewById<View>(R.id.initialLayout),
            LoginViewState.infobricLogin to view.findViewById<View>(R.id.infobricLoginLayout),
            LoginViewState.passwordReset to view.findViewById<View>(R.id.passwordResetLayout),
            LoginViewState.ssoLogin to view.findViewById<View>(R.id.ssoLoginLayout),
        )
        loginEditText = view.findViewById<EditText>(R.id.loginEditText)
        passwordEditText = view.findViewById<EditText>(R.id.passwordEditText)
        passwordResetEditText = view.findViewById<EditText>(R.id.passwordResetEditText)

        // Each edit sends the field's whole current text to the view model, with a null Editable
        // turned into an empty string by the onTextChanged helper below.
        loginEditText.onTextChanged { viewModel.setLogin(it) }
        passwordEditText.onTextChanged { viewModel.setPassword(it) }
        passwordResetEditText.onTextChanged { viewModel.setPasswordResetLogin(it) }
        // Returns true only for IME_ACTION_DONE, which consumes that action and triggers login.
        // Any other action returns false, so the system handles it as usual.
        passwordEditText.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) viewModel.onLoginKeyboardDone() }
        }
        passwordResetEditText.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) viewModel.onSubmitKeyboardDone() }
        }

        view.click(R.id.infobricLoginButton) { viewModel.onInfobricClicked() }
        view.click(R.id.ssoLoginButton) { viewModel.onSsoClicked() }
        // Unlike the other buttons, this one opens a screen itself instead of going through the
        // view model.
        view.click(R.id.createAccountButton) { CreateAccountDeviceNavigator.startScanDevice(context, this) }
        view.click(R.id.loginButton) { viewModel.onLoginSubmitted() }
        view.click(R.id.forgotPasswordButton) { viewModel.onPasswordResetClicked() }
        view.click(R.id.passwordResetSubmitButton) { viewModel.onSubmitClicked() }
        view.click(R.id.microsoftButton) { viewModel.onMicrosoftClicked() }
        view.click(R.id.oktaButton) { viewModel.onOktaClicked() }
        view.click(R.id.pingButton) { viewModel.onPingClicked() }
        view.click(R.id.curityButton) { viewModel.onCurityClicked() }
        // Each of the three non-initial panels has its own back button, and all three send the
        // same back action.
        for (back in listOf(R.id.infobricBackButton, R.id.passwordResetBackButton, R.id.ssoBackButton)) {
            view.click(back) { viewModel.onBackClicked() }
        }

        // Observers are attached before the calls below, so anything those calls publish already
        // has a listener.
        observeViewModel(view)

        viewModel.applyLoginData(LoginNavigation.getAuthenticationData(activity?.intent))
        viewModel.restoreScreen()
        viewModel.autologinStart()
        // A logout message is shown only when the launching intent carries a reason; a null intent
        // or reason shows nothing.
        LoginNavigation.getLogoutReason(activity?.intent)?.let {
            authMessages.showLogoutReason(requireContext(), it, null)
        }
    }

    private fun observeViewModel(view: View) {
        // Binding to viewLifecycleOwner stops the observers with the view, so they are not
        // attached twice when the view is recreated.
        viewModel.screenState.observe(viewLifecycleOwner) { showState(it) }
        viewModel.loginLoading.observe(viewLifecycleOwner) { view.loading(R.id.loginProgressBar, R.id.loginButton, it) }
        // infobricLoading drives the password reset panel's progress bar and submit button.
        viewModel.infobricLoading.observe(viewLifecycleOwner) {
            view.loading(R.id.passwordResetProgressBar, R.id.passwordResetSubmitButton, it)
        }
        // The four SSO providers share one progress bar and pass no button. The bar shows
        // whichever flag changed last, and no button is ever disabled here.
        for (sso in listOf(viewModel.microsoftLoading, viewModel.oktaLoading, viewModel.pingLoading, viewModel.curityLoading)) {
            sso.observe(viewLifecycleOwner) { view.loading(R.id.ssoProgressBar, null, it) }
        }

        // The back event is turned straight into backToInitial on the same view model.
        viewModel.backEvent.observe(viewLifecycleOwner) { viewModel.backToInitial() }
        // Only the password is cleared; the login name stays in its field.
        viewModel.clearInputEvent.observe(viewLifecycleOwner) { passwordEditText.setText("") }
        // After a successful login the next activity is launched and this one finished, so Back
        // does not lead to the login screen again.
        viewModel.loginSuccessEvent.observe(viewLifecycleOwner) {
            ActivityNavigation.launch(requireContext(), this)
            activity?.finish()
        }
        viewModel.serverSelectionEvent.observe(viewLifecycleOwner) {
            ServersListContract.startForResult(context, this, it)
        }
        viewModel.ssoCompaniesEvent.observe(viewLifecycleOwner) {
            SsoCompaniesIntents.startCompaniesListForResult(context, this, it)
        }
        viewModel.ssoSelectedCompanyEvent.observe(viewLifecycleOwner) { viewModel.startSso(activity, this, it) }
        // An automatically chosen auth type is passed back into onAuthTypeSelected.
        viewModel.ssoAutoSelectEvent.observe(viewLifecycleOwner) { viewModel.onAuthTypeSelected(it) }

        viewModel.errorEvent.observe(viewLifecycleOwner) { errorHandler.handleError(requireContext(), it, null) }
        viewModel.emptyLoginEvent.observe(viewLifecycleOwner) { authMessages.showEnterLoginError(requireContext(), null) }
        viewModel.emptyInfobricLoginEvent.observe(viewLifecycleOwner) {
            authMessages.showEnterLoginError(requireContext(), null)
        }
        viewModel.emptyPasswordEvent.observe(viewLifecycleOwner) { authMessages.showEnterPassword(requireContext(), null) }
        viewModel.serverErrorEvent.observe(viewLifecycleOwner) {
            authMessages.showIncorrectCredentials(requireContext(), null)
        }
        viewModel.passwordResetEmptyEvent.observe(viewLifecycleOwner) {
            authMessages.showResetLoginNotFound(requireContext(), null)
        }
        // This event shows the reset-success message, and that message's action calls
        // onInfobricRetry.
        viewModel.infobricLoginEvent.observe(viewLifecycleOwner) {
            authMessages.showResetPasswordSuccess(requireContext()) { viewModel.onInfobricRetry() }
        }
        viewModel.passwordResetEvent.observe(viewLifecycleOwner) {
            authMessages.showResetPasswordFailure(requireContext(), null, null)
        }
        viewModel.logoutEvent.observe(viewLifecycleOwner) { authMessages.showSessionExpired(requireContext(), null) }
        // The three SSO message events share one message; a null text is shown as an empty string.
        for (ssoMessage in listOf(viewModel.loginMessageEvent, viewModel.loginErrorEvent, viewModel.ssoErrorEvent)) {
            ssoMessage.observe(viewLifecycleOwner) { authMessages.showSsoGraphFailure(requireContext(), it.orEmpty(), null) }
        }
    }

    /**
     * A null state is ignored and leaves the panels as they were.
     */
    private fun showState(state: LoginViewStateDataContainer?) {
        state ?: return
        panels.forEach { (panelState, panel) ->
            panel.visibility = if (panelState == state.loginViewState) View.VISIBLE else View.GONE
        }
        when (state.loginViewState) {
            // The field is written only when its text differs. setText fires the text watcher,
            // which would send setLogin again and move the cursor.
            LoginViewState.infobricLogin -> if (loginEditText.text.toString() != state.login) loginEditText.setText(state.login)
            // The reset field is overwritten every time this state is shown, which also calls
            // setPasswordResetLogin through its watcher.
            LoginViewState.passwordReset -> passwordResetEditText.setText(state.login)
            else -> {}
        }
    }

    @Deprecated("Results of the server and SSO company lists, and of the SSO providers")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cases are tried in order. For example, request 100 with RESULT_CANCELED misses the
        // first case and reports no server with AuthAction.unspecified. Any pair that matches no
        // case goes to the view model's own onActivityResult.
        when {
            requestCode == 100 && resultCode == 101 -> {
                val output = ServersListContract.getServersListOutput(data)
                // A missing output or selection type falls back to AuthAction.unspecified.
                viewModel.onServerSelected(output?.server, output?.serverSelectionType ?: AuthAction.unspecified)
            }
            requestCode == 100 -> viewModel.onServerSelected(null, AuthAction.unspecified)
            requestCode == 10200 && resultCode == 10201 ->
                viewModel.onSsoResult(CreateAccountDeviceNavigator.getOutputData(data))
            requestCode == 300 && resultCode == Activity.RESULT_OK ->
                viewModel.onSsoCompanySelected(SsoCompaniesIntents.getCompanyFromIntent(data))
            else -> viewModel.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The id must name a Button inside this view; otherwise the call throws.
     */
    private fun View.click(id: Int, action: () -> Unit) {
        findViewById<Button>(id).setOnClickListener { action() }
    }

    /**
     * A null loading value counts as not loading: the bar is hidden and the button, when given, is
     * enabled.
     */
    private fun View.loading(progressId: Int, buttonId: Int?, loading: Boolean?) {
        findViewById<ProgressBar>(progressId).visibility = if (loading == true) View.VISIBLE else View.GONE
        buttonId?.let { findViewById<Button>(it).isEnabled = loading != true }
    }

    /**
     * Only afterTextChanged forwards text, so the callback receives the finished text once per
     * edit.
     */
    private fun EditText.onTextChanged(onChanged: (String) -> Unit) {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = onChanged(s?.toString().orEmpty())
        })
    }
}
