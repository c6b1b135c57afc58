/*
 * Shows the Bilreda partner sign-in screen and turns the state published by its PartnerViewModel
 * into view changes. After the views exist, onViewCreated writes localized texts, attaches click
 * handlers that each forward to one view-model call, subscribes to the view model's LiveData
 * streams and then asks it to reload. Step values decide which buttons and whether the terms block
 * are visible. Message values restyle the status box. Loading and proceed flags toggle the
 * progress bar and dim the register and next buttons. Completion and retry events go to an
 * activity-scoped PartnerCompanyTypeViewModel. Every view is looked up through requireView(), so
 * these helpers only work while the fragment's view exists.
 */
package com.tortevio.unified.mvvm.brarovel.bilredalogin

import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.i18n.normalize
import app.model.TextStyle
import app.model.TextStyler
import app.partner2.PartnerViewModel
import app.util.AppSettings
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.brarovel.common.PartnerLoginFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import partner.PartnerManager
import partnerlogin.PartnerCompanyTypeViewModel
import partnerlogin.LoginAction
import partnerlogin.ResultStatus
import partnerlogin.BilredaLoginResultStatusDataContainer

class BilredaLoginFragment : PartnerLoginFragment<PartnerViewModel>(
    PartnerViewModel::class
) {
    /**
     * Injected through Koin and used only through termsFormatter(), which passes it the terms and
     * consent TextViews with a TextStyle and a localized string.
     */
    private val textStyler: TextStyler by inject()
    private val authService: PartnerManager by inject()

    /**
     * Scoped to the host activity by activityViewModel(), so other fragments of the same activity
     * share this instance; this fragment only passes it the completion and retry event values.
     */
    private val viewModel5: PartnerCompanyTypeViewModel by activityViewModel()

    /**
     * Accessor for the activity-scoped view model; the completion and retry observers reach it
     * through this method rather than the field.
     */
    fun getBilredaViewModel(): PartnerCompanyTypeViewModel {
        return viewModel5
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(
            R.layout.partner_integration_bilreda_login_fragment,
            container,
            false
        )
        makeParentTransparent(view)

        return view
    }

    override fun onResume() {
        super.onResume()
        // Forwards every resume to the view model, so it runs each time the screen returns to the
        // foreground, not only on first display.
        viewModel.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Texts are bound before the observers are attached, so the default sign-in title stays
        // until partnerNameLive supplies a name and showTitle replaces it.
        bindTexts()
        bindClickListeners()
        underlineResendButton()
        observeViewModel()
        // reload() comes last so every observer above is already registered when the view model
        // starts publishing values.
        viewModel.reload()
    }

    override fun onSubmit() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun hideInfoPanel() {
        // INVISIBLE keeps the panel's space in the layout, so surrounding views do not move when a
        // success status hides it.
        requireView().findViewById<LinearLayout>(ViewIds.infoPanel).setVisibility(View.INVISIBLE)
    }

    private fun showLoading2() {
        // The status box becomes INVISIBLE rather than GONE while loading, so its space is kept
        // and the screen does not shift when showContent shows it again.
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).setVisibility(View.VISIBLE)
        requireView().findViewById<RelativeLayout>(ViewIds.statusContainer).setVisibility(View.INVISIBLE)
    }

    private fun showContent() {
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).setVisibility(View.GONE)
        requireView().findViewById<RelativeLayout>(ViewIds.statusContainer).setVisibility(View.VISIBLE)
    }

    private fun bindTexts() {
        // Default title, replaced by showTitle once a non-empty partner name arrives; each key is
        // turned into display text by normalize().
        requireView().findViewById<TextView>(ViewIds.titleTextView).text = "auth_sign_in".normalize()
        termsFormatter().updateTextView(requireView().findViewById<TextView>(ViewIds.termsAndConditionsTextView), TextStyle.subtext, "bilreda_terms".normalize())
        termsFormatter().updateTextView(requireView().findViewById(ViewIds.termsAndConditionsConsentTextView), TextStyle.subtitle, "partner_integration_terms_consent".normalize())
        requireView().findViewById<Button>(ViewIds.cancelButton).text = "cancel".normalize()
        requireView().findViewById<Button>(ViewIds.verifyRegistrationButton).text = "bilreda_verify_registration".normalize()
        requireView().findViewById<Button>(ViewIds.registerButton).text = "bilreda_registration".normalize()
        requireView().findViewById<Button>(ViewIds.nextButton).text = "next".normalize()
        requireView().findViewById<Button>(ViewIds.openMailboxButton).text = "bilreda_open_mailbox".normalize()
        requireView().findViewById<Button>(ViewIds.resendInvitationButton).text = "bilreda_resend_invitation".normalize()
    }

    /**
     * Each handler calls onSubmit() first and then one view-model action: cancel goes to
     * requestRetry, register to startRegistrationIfAllowed, next to promptRegistration, open
     * mailbox to emitClose, resend to retryRegistration and verify to onLoad.
     */
    private fun bindClickListeners() {
        requireView().findViewById<RelativeLayout>(ViewIds.rootLayout).setOnClickListener {
            onSubmit()
        }

        requireView().findViewById<Button>(ViewIds.cancelButton).setOnClickListener {
            onSubmit()
            viewModel.requestRetry()
        }

        requireView().findViewById<Button>(ViewIds.registerButton).setOnClickListener {
            onSubmit()
            viewModel.startRegistrationIfAllowed()
        }

        requireView().findViewById<Button>(ViewIds.nextButton).setOnClickListener {
            onSubmit()
            viewModel.promptRegistration()
        }

        requireView().findViewById<Button>(ViewIds.openMailboxButton).setOnClickListener {
            onSubmit()
            viewModel.emitClose()
        }

        requireView().findViewById<Button>(ViewIds.resendInvitationButton).setOnClickListener {
            onSubmit()
            viewModel.retryRegistration()
        }

        //Verify registrstion
        requireView().findViewById<Button>(ViewIds.verifyRegistrationButton).setOnClickListener {
            onSubmit()
            viewModel.onLoad()
        }

        requireView().findViewById<CheckBox>(ViewIds.termsAndConditionsCheckBox).setOnClickListener {
            // isChecked is read after the click has toggled the box, so the view model receives
            // the new state. Setting isChecked in code does not fire this listener, so applyStepUi
            // calls setActive itself.
            viewModel.setActive(requireView().findViewById<CheckBox>(ViewIds.termsAndConditionsCheckBox).isChecked)
        }
    }

    private fun underlineResendButton() {
        requireView().findViewById<Button>(ViewIds.resendInvitationButton).apply {
            // ORs the underline flag into the existing paint flags, so any flags already set stay
            // on.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    private fun observeViewModel() {
        // Observers are bound to viewLifecycleOwner, so they stop with the view and are not
        // registered twice when the view is recreated.
        viewModel.partnerNameLive.observe(viewLifecycleOwner) { partnerName: String? ->
            showTitle(partnerName)
        }

        viewModel.steps.observe(viewLifecycleOwner) { step: LoginAction? ->
            applyStepUi(step)
        }

        viewModel.messages.observe(viewLifecycleOwner) { message: BilredaLoginResultStatusDataContainer? ->
            message?.let {
                // Null messages are ignored, and the last status text and colors stay in place.
                applyStatusStyle(it.bilredaLoginResultStatus, it.text)
            }
        }

        viewModel.loadingState2.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                showLoading2()
            } else {
                showContent()
            }
        }

        viewModel.canProceed.observe(viewLifecycleOwner) { canProceed ->
            if (true == canProceed) {
                enableActionButtons()
            } else {
                disableActionButtons()
            }
        }

        viewModel.closeEvents.observe(viewLifecycleOwner) {
            AppSettings.open(requireContext())
        }

        viewModel.completionEventsLive.observe(viewLifecycleOwner) {
            // A completion value is added through addSelectedType, while a retry value below goes
            // to selectType instead.
            getBilredaViewModel().addSelectedType(it)
        }

        viewModel.retryEventsLive.observe(viewLifecycleOwner) {
            getBilredaViewModel().selectType(it)
        }
    }

    /**
     * Each named branch sets all six controls it manages, so switching between these steps leaves
     * nothing visible from the previous step. Any other step leaves the views unchanged.
     */
    private fun applyStepUi(step: LoginAction?) {
        when (step) {
            // A null step, for example before the first value arrives, is handled like
            // verifyLogin, so only the verify-registration area is shown.
            LoginAction.verifyLogin, null -> {
                requireView().findViewById<RelativeLayout>(ViewIds.verifyRegistrationLayout)
                    .setVisibility(View.VISIBLE) //Verify registration button
                requireView().findViewById<Button>(ViewIds.registerButton)
                    .setVisibility(View.GONE) // Resgister button
                requireView().findViewById<Button>(ViewIds.nextButton).setVisibility(View.GONE) // Next
                requireView().findViewById<Button>(ViewIds.resendInvitationButton)
                    .setVisibility(View.GONE) // Resend invite button
                requireView().findViewById<Button>(ViewIds.openMailboxButton)
                    .setVisibility(View.GONE) // Go to mailbox button
                requireView().findViewById<LinearLayout>(ViewIds.termsAndConditionsLayout).setVisibility(View.GONE) //check box checking terms and consent and the two labels
            }

            LoginAction.registerConfirmDriver -> {
                requireView().findViewById<Button>(ViewIds.registerButton).setVisibility(View.GONE)
                requireView().findViewById<Button>(ViewIds.nextButton).setVisibility(View.VISIBLE)
                requireView().findViewById<RelativeLayout>(ViewIds.verifyRegistrationLayout).setVisibility(View.GONE)
                requireView().findViewById<Button>(ViewIds.resendInvitationButton).setVisibility(View.GONE)
                requireView().findViewById<Button>(ViewIds.openMailboxButton).setVisibility(View.GONE)
                // The checkbox is cleared and the view model is told explicitly, because setting
                // isChecked in code does not trigger the click listener that normally calls
                // setActive.
                requireView().findViewById<CheckBox>(ViewIds.termsAndConditionsCheckBox).isChecked = false
                viewModel.setActive(false)

                // This step fills the terms block with a warning and its confirmation text, and
                // the register branch writes the terms strings back.
                termsFormatter().updateTextView(
                    requireView().findViewById(ViewIds.termsAndConditionsTextView),
                    TextStyle.subtext,
                    "bilreda_registration_warning_message".normalize()
                )
                termsFormatter().updateTextView(
                    requireView().findViewById(ViewIds.termsAndConditionsConsentTextView),
                    TextStyle.subtitle,
                    "bilreda_registration_warning_confirmation".normalize()
                )
                requireView().findViewById<LinearLayout>(ViewIds.termsAndConditionsLayout).setVisibility(View.VISIBLE)
            }

            LoginAction.register -> {
                requireView().findViewById<Button>(ViewIds.registerButton).setVisibility(View.VISIBLE)
                requireView().findViewById<Button>(ViewIds.nextButton).setVisibility(View.GONE)
                requireView().findViewById<RelativeLayout>(ViewIds.verifyRegistrationLayout).setVisibility(View.GONE)
                requireView().findViewById<Button>(ViewIds.resendInvitationButton).setVisibility(View.GONE)
                requireView().findViewById<Button>(ViewIds.openMailboxButton).setVisibility(View.GONE)
                // Both the register step and the confirm-driver step reset consent, so a tick
                // given in one of them does not carry over into the other.
                requireView().findViewById<CheckBox>(ViewIds.termsAndConditionsCheckBox).isChecked = false
                viewModel.setActive(false)

                termsFormatter().updateTextView(
                    requireView().findViewById(ViewIds.termsAndConditionsTextView),
                    TextStyle.subtext,
                    "bilreda_terms".normalize()
                )
                termsFormatter().updateTextView(
                    requireView().findViewById(ViewIds.termsAndConditionsConsentTextView),
                    TextStyle.subtitle,
                    "partner_integration_terms_consent".normalize()
                )

                requireView().findViewById<LinearLayout>(ViewIds.termsAndConditionsLayout).setVisibility(View.VISIBLE)
            }

            // After registration is accepted, only the open-mailbox and resend buttons are shown;
            // the terms block is hidden without resetting the checkbox.
            LoginAction.acceptRegistration -> {
                requireView().findViewById<Button>(ViewIds.openMailboxButton).setVisibility(View.VISIBLE)
                requireView().findViewById<RelativeLayout>(ViewIds.verifyRegistrationLayout).setVisibility(View.GONE)
                requireView().findViewById<Button>(ViewIds.registerButton).setVisibility(View.GONE)
                requireView().findViewById<Button>(ViewIds.nextButton).setVisibility(View.GONE)
                requireView().findViewById<Button>(ViewIds.resendInvitationButton).setVisibility(View.VISIBLE)
                requireView().findViewById<LinearLayout>(ViewIds.termsAndConditionsLayout).setVisibility(View.GONE)
            }

            else -> {}
        }
    }

    private fun showTitle(name: String?) {
        // Null and empty names both fall back to the plain sign-in title.
        if (name?.isNotEmpty() == true) {
            // The localized template receives the name as its only format argument.
            val text = String.format("bilreda_login_title".normalize(), name)
            requireView().findViewById<TextView>(ViewIds.titleTextView).text = text

            // The span covers the first occurrence of the name in the formatted text; for the text
            // "Sign in to Fleet" with name "Fleet", nameIndex is 11 and endIndex is 16.
            val nameIndex = text.indexOf(name)
            val endIndex = nameIndex + name.length

            val spannable = SpannableString(text)
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either
            // edge of the name.
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.StandardGoldColor
                    )
                ),
                nameIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            requireView().findViewById<TextView>(ViewIds.titleTextView).text = spannable
        } else {
            requireView().findViewById<TextView>(ViewIds.titleTextView).text = "auth_sign_in".normalize()
        }
    }

    private fun applyStatusStyle(status: ResultStatus, message: String) {
        // The message text is written for every status before the colors are chosen, including
        // statuses that no branch matches.
        requireView().findViewById<TextView>(ViewIds.statusTextView).text = message
        when (status) {
            ResultStatus.success -> {
                requireView().findViewById<RelativeLayout>(ViewIds.statusContainer)
                    .setBackgroundResource(R.drawable.status_container_success_shape)
                requireView().findViewById<TextView>(ViewIds.statusTextView)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.status_container_success_text_color
                        )
                    )
                // Only a success status hides the info panel, and nothing in this class makes it
                // visible again.
                hideInfoPanel()
            }

            ResultStatus.preliminary -> {
                requireView().findViewById<RelativeLayout>(ViewIds.statusContainer)
                    .setBackgroundResource(R.drawable.status_container_preliminary_shape)
                requireView().findViewById<TextView>(ViewIds.statusTextView)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.status_container_preliminary_text_color
                        )
                    )
            }

            ResultStatus.warning -> {
                requireView().findViewById<RelativeLayout>(ViewIds.statusContainer)
                    .setBackgroundResource(R.drawable.status_container_warning_shape)
                requireView().findViewById<TextView>(ViewIds.statusTextView)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.status_container_warning_text_color
                        )
                    )
            }

            ResultStatus.error -> {
                requireView().findViewById<RelativeLayout>(ViewIds.statusContainer)
                    .setBackgroundResource(R.drawable.status_container_error_shape)
                requireView().findViewById<TextView>(ViewIds.statusTextView)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.status_container_error_text_color
                        )
                    )
            }

            else -> {}
        }
    }

    private fun enableActionButtons() {
        // Enabling and disabling change only the opacity; the buttons keep their click listeners
        // either way.
        requireView().findViewById<Button>(ViewIds.registerButton).alpha = 1f
        requireView().findViewById<Button>(ViewIds.nextButton).alpha = 1f
    }

    private fun disableActionButtons() {
        requireView().findViewById<Button>(ViewIds.registerButton).alpha = 0.5f
        requireView().findViewById<Button>(ViewIds.nextButton).alpha = 0.5f
    }

    private fun termsFormatter(): TextStyler {
        // Single access point for the injected styler, used by bindTexts and applyStepUi.
        return textStyler
    }
}
