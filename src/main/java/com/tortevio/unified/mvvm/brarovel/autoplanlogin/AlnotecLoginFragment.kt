/*
 * A login screen for one partner company: it binds localized text, forwards every edit, click and
 * keyboard action to the shared LoginViewModel, and reacts to that model's LiveData events by
 * moving focus, showing dialogs, toggling password visibility or handing results to PartnerManager
 * and PartnerCompanyTypeViewModel. Views are looked up with requireView() each time, so every
 * handler assumes the view exists. Setup in onViewCreated binds text, then listeners, then
 * observers, and only then calls reload, so every handler is in place before the view model
 * starts.
 */
package com.tortevio.unified.mvvm.brarovel.autoplanlogin

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.brarovel.common.PartnerLoginFragment
import app.fleet2.PartnerCompanyType
import app.auth.dialog.AuthMessages
import app.i18n.normalize
import login.LoginViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import partner.PartnerManager
import partnerlogin.PartnerCompanyTypeViewModel
import partnerlogin.PartnerFailMessage
import app.model.TextStyle
import app.model.TextStyler
import app.util.KeyboardUtils

class AlnotecLoginFragment : PartnerLoginFragment<LoginViewModel>(LoginViewModel::class) {

    /**
     * Resolved from the activity scope, so fragments of the same activity share one
     * PartnerCompanyTypeViewModel instance; the delegate creates or fetches it only on the first
     * getCompanyViewModel call.
     */
    private val companyViewModelLazy = activityViewModel<PartnerCompanyTypeViewModel>()
    /**
     * Koin resolves these injected dependencies lazily, on the first access through the matching
     * getter.
     */
    private val integrationServiceLazy = inject<PartnerManager>()
    private val dialogControllerLazy = inject<AuthMessages>()
    private val textFormatterLazy = inject<TextStyler>()

    fun getCompanyViewModel(): PartnerCompanyTypeViewModel = companyViewModelLazy.value
    fun getIntegrationService(): PartnerManager = integrationServiceLazy.value
    private fun getDialogController(): AuthMessages = dialogControllerLazy.value
    private fun getTextFormatter(): TextStyler = textFormatterLazy.value

    /**
     * Here submitting only closes the soft keyboard for both fields; callers that need the view
     * model to act follow it with their own call.
     */
    override fun onSubmit() {
        KeyboardUtils.hideKeyboard(requireContext(), requireView().findViewById<EditText>(ViewIds.loginEditText))
        KeyboardUtils.hideKeyboard(requireContext(), requireView().findViewById<EditText>(ViewIds.passwordEditText))
    }

    /**
     * Tapping anywhere on the root layout dismisses the keyboard without changing any login state.
     */
    private fun onBackgroundClick(view: View) {
        onSubmit()
    }

    private fun onCancelClick(view: View) {
        onSubmit()
        // The keyboard is hidden before requestAlnoTec, matching the order used by the other
        // buttons.
        viewModel.requestAlnoTec()
    }

    /**
     * Hides the keyboard first, then asks the view model to load, the same pair of steps the
     * password field's GO action uses.
     */
    private fun onSignInClick(view: View) {
        onSubmit()
        viewModel.onLoad()
    }

    /**
     * Reads the checkbox state after the click has already toggled it, so setActive receives the
     * new value.
     */
    private fun onConsentChanged(view: View) {
        viewModel.setActive(requireView().findViewById<CheckBox>(ViewIds.consentCheckBox).isChecked())
    }

    /**
     * A tap on the terms row is reported through fireErrorDismissed.
     */
    private fun onTermsClick(view: View) {
        viewModel.fireErrorDismissed()
    }

    /**
     * Accepts either the IME NEXT action or a hardware Enter key-down, moves the keyboard to the
     * password field and returns true to consume the event. An Enter key-up, or any other action,
     * returns false and falls through to the default handling.
     */
    private fun onLoginEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_NEXT ||
            (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)
        ) {
            showPasswordKeyboard()
            true
        } else {
            false
        }
    }

    /**
     * GO or Enter key-down hides the keyboard and calls onLoad, the same steps as the sign-in
     * button; other actions return false.
     */
    private fun onPasswordEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_GO ||
            (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)
        ) {
            onSubmit()
            viewModel.onLoad()
            true
        } else {
            false
        }
    }

    /**
     * These two handlers ignore their payload: forgotPasswordEvent opens the keyboard on the login
     * field, and helpEvent opens it on the password field.
     */
    private fun onShowLoginKeyboard(@Suppress("UNUSED_PARAMETER") unused: Void?) {
        showLoginKeyboard()
    }

    private fun onShowPasswordKeyboard(@Suppress("UNUSED_PARAMETER") unused: Void?) {
        showPasswordKeyboard()
    }

    /**
     * setText triggers the username TextWatcher, so the value coming from usernameLiveData is
     * passed back to setUsername.
     */
    private fun applyLoginText(loginText: String) {
        requireView().findViewById<EditText>(ViewIds.loginEditText).setText(loginText)
    }

    /**
     * The Throwable carried by errorEvent2 is ignored; each emission flips the password field's
     * visibility once.
     */
    private fun onPasswordToggleRequested(@Suppress("UNUSED_PARAMETER") unused: Throwable?) {
        togglePasswordVisibility()
    }

    /**
     * Shown on usernameRequiredEvent; fireForgotPassword is called only from the lambda handed to
     * AuthMessages, not when the dialog is shown.
     */
    private fun showSetupDialog(@Suppress("UNUSED_PARAMETER") unused: Void?) {
        getDialogController().showEnterLoginError(requireContext()) {
            viewModel.fireForgotPassword()
        }
    }

    /**
     * Shown on passwordRequiredEvent; fireHelp runs only through the callback given to the dialog.
     */
    private fun showHelpDialog(@Suppress("UNUSED_PARAMETER") unused: Void?) {
        getDialogController().showEnterPassword(requireContext()) {
            viewModel.fireHelp()
        }
    }

    /**
     * Passes the company type, login result and registration number from the event payload to
     * PartnerManager, and resets the view model from the completion callback.
     */
    private fun onSignInWithCompany(payload: PartnerFailMessage) {
        getIntegrationService().loginCompany(
            payload.partnerCompanyType,
            payload.partnerLoginResult,
            payload.internalRegistrationNumber,
            requireContext(),
        ) {
            viewModel.onReset()
        }
    }

    /**
     * Driven by loginSuccessEvent, this adds the type to the shared selection, while alnoTecEvent
     * below calls selectType instead.
     */
    private fun onCompanyTypeSelected(companyType: PartnerCompanyType) {
        getCompanyViewModel().addSelectedType(companyType)
    }

    private fun onCompanyTypeUpdated(companyType: PartnerCompanyType) {
        getCompanyViewModel().selectType(companyType)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.partner_integration_alnotec_login_fragment, container, false).also {
        makeParentTransparent(it)
    }

    /**
     * Observers use the fragment itself as lifecycle owner, so they stay registered until the
     * fragment is destroyed, not just its view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindStaticText()
        bindClickListeners()
        observeViewModel()
        viewModel.reload()
    }

    private fun bindStaticText() {
        requireView().findViewById<TextView>(ViewIds.titleTextView).text = normalize("alnotec_login_title")
        requireView().findViewById<EditText>(ViewIds.loginEditText).setHint(normalize("auth_login_placeholder"))
        requireView().findViewById<EditText>(ViewIds.passwordEditText).setHint(normalize("auth_password_placeholder"))

        // The terms text goes through TextStyler with the subtext style instead of a plain text
        // assignment.
        getTextFormatter().updateTextView(
            requireView().findViewById<TextView>(ViewIds.termsAndConditionsTextView),
            TextStyle.subtext,
            normalize("alnotec_terms")
        )
        requireView().findViewById<TextView>(ViewIds.termsConsentTextView).text = normalize("partner_integration_terms_consent")
        requireView().findViewById<Button>(ViewIds.cancelButton).text = normalize("cancel")
        requireView().findViewById<Button>(ViewIds.signInButton).text = normalize("auth_sign_in")
    }

    private fun bindClickListeners() {
        requireView().findViewById<RelativeLayout>(ViewIds.rootLayout).setOnClickListener { onBackgroundClick(it) }
        requireView().findViewById<Button>(ViewIds.cancelButton).setOnClickListener { onCancelClick(it) }
        requireView().findViewById<Button>(ViewIds.signInButton).setOnClickListener { onSignInClick(it) }
        requireView().findViewById<CheckBox>(ViewIds.consentCheckBox).setOnClickListener { onConsentChanged(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.termsLayout).setOnClickListener { onTermsClick(it) }

        val usernameEditText = requireView().findViewById<EditText>(ViewIds.loginEditText)
        // Every edit pushes the field's full current text to the view model, so its username and
        // password always match what is on screen.
        usernameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.setUsername(s.toString())
            }
        })

        val passwordEditText = requireView().findViewById<EditText>(ViewIds.passwordEditText)
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.setPassword(s.toString())
            }
        })

        usernameEditText.setOnEditorActionListener { v, actionId, event -> onLoginEditorAction(v, actionId, event) }
        passwordEditText.setOnEditorActionListener { v, actionId, event -> onPasswordEditorAction(v, actionId, event) }
    }

    private fun observeViewModel() {
        // Each stream is routed to one handler by method reference; the names of some handlers
        // differ from their events, so follow the mapping here rather than the names.
        viewModel.forgotPasswordEvent.observe(this, ::onShowLoginKeyboard)
        viewModel.helpEvent.observe(this, ::onShowPasswordKeyboard)
        viewModel.usernameLiveData.observe(this, ::applyLoginText)
        viewModel.errorEvent2.observe(this, ::onPasswordToggleRequested)
        viewModel.usernameRequiredEvent.observe(this, ::showSetupDialog)
        viewModel.passwordRequiredEvent.observe(this, ::showHelpDialog)
        viewModel.loginFailureEvent.observe(this, ::onSignInWithCompany)
        viewModel.loginSuccessEvent.observe(this, ::onCompanyTypeSelected)
        viewModel.alnoTecEvent.observe(this, ::onCompanyTypeUpdated)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showLoginKeyboard() {
        KeyboardUtils.showKeyboard(requireContext(), requireView().findViewById<EditText>(ViewIds.loginEditText))
    }

    private fun showPasswordKeyboard() {
        KeyboardUtils.showKeyboard(requireContext(), requireView().findViewById<EditText>(ViewIds.passwordEditText))
    }

    private fun togglePasswordVisibility() {
        val passwordEditText = requireView().findViewById<EditText>(ViewIds.passwordEditText)
        // Compares the whole inputType value, not single flags. Exactly TEXT|PASSWORD becomes
        // TEXT|VISIBLE_PASSWORD with the hide icon; any other value, visible or not, goes to the
        // else branch and is set back to TEXT|PASSWORD with the show icon.
        if (passwordEditText.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            requireView().findViewById<ImageView>(ViewIds.passwordVisibilityImageView).setImageResource(R.drawable.icon_hide_password)
        } else {
            passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            requireView().findViewById<ImageView>(ViewIds.passwordVisibilityImageView).setImageResource(R.drawable.icon_show_password)
        }
    }

}
