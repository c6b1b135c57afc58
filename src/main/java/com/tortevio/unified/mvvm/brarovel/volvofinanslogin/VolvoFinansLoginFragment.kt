/*
 * Runs a partner login screen with a text field, a terms checkbox and sign-in and cancel buttons,
 * all backed by a PartnerLoginViewModel. onViewCreated sets the localized texts, wires the clicks
 * and text edits into the view model, subscribes to its LiveData streams and then calls reload.
 * Each stream event goes to one handler, which shows the keyboard, opens an error dialog, calls
 * PartnerManager.loginCompany or updates the activity-scoped PartnerCompanyTypeViewModel. Sign-in,
 * cancel and background taps first hide the keyboard through onSubmit.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.brarovel.volvofinanslogin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.brarovel.common.PartnerLoginFragment
import dialogs2.PartnerAuthDialogs
import app.fleet2.LeasingCompany
import app.i18n.normalize
import app.model.TextStyle
import app.model.TextStyler
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import partner.PartnerManager
import partnerlogin.PartnerCompanyTypeViewModel
import partnerlogin.PartnerFailMessage
import quanetia.PartnerLoginViewModel
import app.util.KeyboardUtils

class VolvoFinansLoginFragment : PartnerLoginFragment<PartnerLoginViewModel>(PartnerLoginViewModel::class) {

    /**
     * Resolved from the activity's viewModelStore, so this instance is shared with anything else
     * in the same activity and outlives this fragment. It is read only from LiveData observers,
     * which run on the main thread.
     */
    val routingViewModel: PartnerCompanyTypeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
            PartnerCompanyTypeViewModel::class,
            requireActivity().viewModelStore,
            extras = defaultViewModelCreationExtras,
            scope = getKoinScope()
        )
    }
    /**
     * Looked up from the fragment's Koin scope on first access, not at construction.
     */
    val loginService: PartnerManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get(PartnerManager::class)
    }
    private val authService: PartnerAuthDialogs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get(PartnerAuthDialogs::class)
    }
    private val termsFormatter: TextStyler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get(TextStyler::class)
    }

    /**
     * The Void? payload carries nothing, so only the arrival of the event matters.
     */
    private fun onShowKeyboardRequested(v: Void?) {
        showKeyboard()
    }

    private fun onFirstAuthRequested(v: Void?) {
        // The lambda passed to the dialog returns control to the view model through onBackClicked.
        authService.showMissingDriverIdentityError(requireContext()) {
            viewModel.onBackClicked()
        }
    }

    private fun onSecondAuthRequested(v: Void?) {
        authService.showIncorrectDriverIdentityError(requireContext()) {
            viewModel.onHelpClicked()
        }
    }

    /**
     * Forwards the three fields of the failure message to loginCompany unchanged. The completion
     * lambda then calls onCleared2 on the view model.
     */
    private fun onDriverLookup(d: PartnerFailMessage) {
        loginService.loginCompany(
            d.partnerCompanyType,
            d.partnerLoginResult,
            d.internalRegistrationNumber,
            requireContext()
        ) {
            viewModel.onCleared2()
        }
    }

    /**
     * This call adds the type, while the handler below selects it on the shared routing view
     * model.
     */
    private fun onPartnerTypeSelected(partnerCompanyType: LeasingCompany) {
        routingViewModel.addSelectedType(partnerCompanyType)
    }

    private fun onPartnerTypeCleared(partnerCompanyType: LeasingCompany) {
        routingViewModel.selectType(partnerCompanyType)
    }

    /**
     * This must run after onCreateView has returned a view, because requireView throws when there
     * is none. Each text is looked up by key through normalize.
     */
    private fun bindTexts() {
        requireView().findViewById<TextView>(ViewIds.titleTextView).text =
            normalize("volvo_finans_login_title")
        requireView().findViewById<EditText>(ViewIds.driverIdentityEditText).hint =
            normalize("volvo_finans_driver_identity_placeholder")
        // The terms text goes through TextStyler with the subtext style instead of a plain text
        // assignment.
        termsFormatter.updateTextView(
            requireView().findViewById<TextView>(ViewIds.termsAndConditionsTextView),
            TextStyle.subtext,
            normalize("volvo_finans_terms")
        )
        requireView().findViewById<TextView>(ViewIds.termsConsentTextView).text =
            normalize("partner_integration_terms_consent")
        requireView().findViewById<Button>(ViewIds.cancelButton).text =
            normalize("cancel")
        requireView().findViewById<Button>(ViewIds.signInButton).text =
            normalize("auth_sign_in")
    }

    private fun showKeyboard() {
        KeyboardUtils.showKeyboard(requireContext(), requireView().findViewById<EditText>(ViewIds.driverIdentityEditText))
    }

    // Submits on the IME "Go" action or on a pressed Enter key.
    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // This submits for the IME Go action, or for an Enter key event whose action is
        // ACTION_DOWN. For example, a hardware Enter sends both DOWN and UP. Only DOWN passes, so
        // one key press submits once. Returning true consumes the event, and false lets the system
        // handle it.
        return if (actionId != EditorInfo.IME_ACTION_GO && (event == null || event.action != KeyEvent.ACTION_DOWN || event.keyCode != KeyEvent.KEYCODE_ENTER)) {
            false
        } else {
            onSubmit()
            viewModel.onLoad()
            true
        }
    }

    /**
     * This is bound to the root layout, so tapping the background only hides the keyboard.
     */
    private fun onBackClicked(view: View) {
        onSubmit()
    }

    private fun onCancelClicked(view: View) {
        // The keyboard is hidden before the view model acts on the cancel.
        onSubmit()
        viewModel.onModuleClicked()
    }

    private fun onSignInClicked(view: View) {
        onSubmit()
        viewModel.onLoad()
    }

    private fun onConsentToggled(view: View) {
        // The checkbox has already toggled when its click listener fires, so the new checked state
        // is pushed.
        viewModel.setActive(requireView().findViewById<CheckBox>(ViewIds.acceptTermsCheckBox).isChecked)
    }

    private fun observeViewModel() {
        // Each stream maps to exactly one handler.
        viewModel.navigationLiveData.observe(this) { onShowKeyboardRequested(it) }
        viewModel.loginErrorLiveData.observe(this) { onFirstAuthRequested(it) }
        viewModel.loginInvalidLiveData.observe(this) { onSecondAuthRequested(it) }
        viewModel.partnerResultLiveData.observe(this) { onDriverLookup(it) }
        viewModel.loginSuccessLiveData.observe(this) { onPartnerTypeSelected(it) }
        viewModel.moduleLiveData.observe(this) { onPartnerTypeCleared(it) }
    }

    private fun bindClickListeners() {
        requireView().findViewById<RelativeLayout>(ViewIds.rootLayout).setOnClickListener {
            onBackClicked(it)
        }
        requireView().findViewById<Button>(ViewIds.cancelButton).setOnClickListener {
            onCancelClicked(it)
        }
        requireView().findViewById<Button>(ViewIds.signInButton).setOnClickListener {
            onSignInClicked(it)
        }
        requireView().findViewById<CheckBox>(ViewIds.acceptTermsCheckBox).setOnClickListener {
            onConsentToggled(it)
        }
        val editText = requireView().findViewById<EditText>(ViewIds.driverIdentityEditText)
        // afterTextChanged sends the whole current text on every edit, so the view model always
        // holds the latest input.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                viewModel.setLogin(editable.toString())
            }

            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
        })
        // Keyboard submission goes through the same checks as onEditorAction.
        editText.setOnEditorActionListener { view, actionId, event ->
            onEditorAction(view, actionId, event)
        }
    }

    /**
     * The click and editor handlers call this override before they notify the view model.
     */
    override fun onSubmit() {
        KeyboardUtils.hideKeyboard(requireContext(), requireView().findViewById<EditText>(ViewIds.driverIdentityEditText))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.partner_integration_volvo_finans_login_fragment,
            container,
            false
        )
        makeParentTransparent(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTexts()
        bindClickListeners()
        observeViewModel()
        // The subscriptions are registered before reload asks the view model for its state, so the
        // handlers are in place for whatever it posts.
        viewModel.reload()
    }
}
