/*
 * Shows a terms-and-consent screen: a WebView displays a terms page whose URL comes from
 * TermsViewModel, and below it sit a consent checkbox, a read-more link and OK, cancel and undo
 * buttons. Control runs in one direction: each click is forwarded to a view-model method, and the
 * view model's LiveData streams are observed here and turned into view visibility, enabled and
 * loading states, dialogs or navigation. onViewCreated has to attach the listeners and observers
 * before it sets termsType and calls updateButtonsState, and onStart asks for the links each time
 * the fragment starts.
 */
package com.tortevio.unified.mvvm.other.termsandconditions

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.account.dialogs.AccountDialogs
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import app.navigation.ActivityNavigation
import app.util.AppSettings
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import com.tortevio.vallevel.R
import com.tortevio.unified.view.base.BaseFragment
import kotlinx.android.synthetic.main.terms_and_conditions_fragment.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import terms.TermsLauncher
import terms.TermsViewModel

class TermsAndConditionsFragment : BaseFragment() {

    val errorHandler: ErrorHandler by inject()

    val dialogHelper: AccountDialogs by inject()

    internal val viewModel by viewModel<TermsViewModel>()

    /**
     * These labels are built once and cached because showOkLoading and showUndoLoading blank the
     * button text and the matching enabled methods must put it back.
     */
    private val okLabel = "alert_dialog_ok".normalize()
    private val undoLabel = "undo_approval".normalize()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.terms_and_conditions_fragment,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a page load that is still running when the view goes away; hideWebLoading uses
        // safe calls on its views, so a late WebView callback with no view does nothing.
        terms_and_conditions_web_view_id.stopLoading()
    }

    /**
     * Returns true for every item, so this fragment consumes all menu selections, but only the
     * home item does anything: it forwards a back press to the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // Passes the fragment's pause and resume on to the WebView so its page work pauses with
        // the screen.
        terms_and_conditions_web_view_id.onPause()
    }

    override fun onResume() {
        super.onResume()
        terms_and_conditions_web_view_id.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Runs at every start, not only the first one, so links are requested again whenever the
        // fragment comes back to the foreground.
        viewModel.loadAllLinks()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(new_toolbar_view_id)
        setActionBarTitle("privacy_policy".normalize())
        setHasOptionsMenu(true)

        // A plain WebViewClient keeps link navigation inside the WebView; loadWebUrl replaces it
        // with one that also clears the spinner.
        terms_and_conditions_web_view_id.webViewClient = WebViewClient()
        terms_and_conditions_web_view_id.setBackgroundColor(Color.TRANSPARENT)

        setTexts()
        setupButtons()
        setupListeners()
        observeViewModel()

        // Reads the terms type from the host activity's intent; if the fragment is detached the
        // call gets null.
        val type = TermsLauncher.parseTermsType(activity?.intent)
        viewModel.termsType = type
        // termsType is assigned first so updateButtonsState can use it, and the observers above
        // are already attached to receive the states it publishes.
        viewModel.updateButtonsState()
    }

    private fun setupButtons() {
        // underline the read-more button like a link
        terms_and_conditions_read_more_button_id.paintFlags =
            terms_and_conditions_read_more_button_id.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Removing the state list animator drops the button's press elevation animation, so it
        // looks like a link and not a raised button.
        terms_and_conditions_read_more_button_id.stateListAnimator = null

        // These are the starting styles; the OK button is restyled later by enableOkButton and
        // disableOkButton as progressVisible changes.
        ActionButtonStyler.styleButtonType(
            requireContext(),
            cancelActionButton,
            ActionButtonType.destructive
        )
        ActionButtonStyler.styleButtonType(
            requireContext(),
            okActionButton,
            ActionButtonType.normal
        )

        ActionButtonStyler.styleButtonType(
            requireContext(),
            undoApproveActionButton,
            ActionButtonType.normal
        )

    }

    private fun setupListeners() {
        terms_and_conditions_check_box_id.setOnClickListener { onConsentToggled() }
        terms_and_conditions_read_more_button_id.setOnClickListener { onReadMoreClick() }
        cancelActionButton.setOnClickListener { onCancelClick() }
        okActionButton.setOnClickListener { onOkClick() }
        undoApproveActionButton.setOnClickListener { onUndoClick() }
    }

    private fun observeViewModel() {
        viewModel.contentVisible.observe(this, ::setReadMoreVisible)
        // Despite its name, progressVisible controls whether OK is enabled; onConsentToggled feeds
        // the checkbox state into setProgressVisible, so consent reaches this observer through the
        // view model.
        viewModel.progressVisible.observe(this, ::setOkEnabledState)

        viewModel.approveVisible.observe(this, ::setBlockVisible)
        viewModel.undoApproveVisible.observe(this, ::setUndoBlockVisible)
        viewModel.readMoreVisible.observe(this, ::setInfoBlockVisible)
        viewModel.buttonsVisible.observe(this, ::setLinearBlockVisible)

        // A true value only turns on the home button; false leaves it as it was.
        viewModel.undoButtonVisible.observe(this, ::onAcceptedNavigate)
        viewModel.termsLoading.observe(this, ::onWebLoadingChanged)

        viewModel.errorEvent.observe(this, ::showError)
        viewModel.readMoreUrlEvent.observe(this, ::openReadMoreUrl)
        viewModel.approveEvent.observe(this, ::showFirstDialog)
        viewModel.undoEvent.observe(this, ::showSecondDialog)
        viewModel.approveInProgress.observe(this, ::setOkLoadingState)
        viewModel.undoInProgress.observe(this, ::setUndoLoadingState)
        // The approved event is handled by showUndoDialog, which starts navigation and does not
        // show a dialog.
        viewModel.approvedEvent.observe(this, ::showUndoDialog)
        viewModel.termsUrlEvent.observe(this, ::loadWebUrl)
    }

    /**
     * Like every Boolean? handler here, null counts as false, so the view is hidden.
     */
    private fun setReadMoreVisible(visible: Boolean?) {
        if (visible == true) {
            showReadMoreButton()
        } else {
            hideReadMore()
        }
    }

    private fun setOkEnabledState(enabled: Boolean?) {
        if (enabled == true) {
            enableOkButton()
        } else {
            disableOkButton()
        }
    }

    private fun onConsentToggled() {
        // The click listener runs after the checkbox has toggled, so isChecked is already the new
        // state.
        viewModel.setProgressVisible(terms_and_conditions_check_box_id.isChecked)
    }

    private fun onReadMoreClick() {
        viewModel.openReadMore()
    }

    private fun onCancelClick() {
        viewModel.cancel()
    }

    private fun onOkClick() {
        viewModel.requestApprove()
    }

    private fun onUndoClick() {
        viewModel.requestUndo()
    }

    private fun onWebLoadingChanged(loading: Boolean?) {
        if (loading == true) {
            showLoading()
        } else {
            hideWebLoading()
        }
    }

    private fun setBlockVisible(visible: Boolean?) {
        if (visible == true) {
            terms_and_conditions_confirm_block_id.visibility = View.VISIBLE
        } else {
            terms_and_conditions_confirm_block_id.visibility = View.GONE
        }
    }

    private fun setUndoBlockVisible(visible: Boolean?) {
        if (visible == true) {
            terms_and_conditions_undo_block_id.visibility = View.VISIBLE
        } else {
            terms_and_conditions_undo_block_id.visibility = View.GONE
        }
    }

    private fun setInfoBlockVisible(visible: Boolean?) {
        if (visible == true) {
            terms_and_conditions_info_block_id.visibility = View.VISIBLE
        } else {
            terms_and_conditions_info_block_id.visibility = View.GONE
        }
    }

    private fun setLinearBlockVisible(visible: Boolean?) {
        if (visible == true) {
            terms_and_conditions_buttons_bar_id.visibility = View.VISIBLE
        } else {
            terms_and_conditions_buttons_bar_id.visibility = View.GONE
        }
    }

    /**
     * One-way: there is no branch that disables the home button again.
     */
    private fun onAcceptedNavigate(enabled: Boolean?) {
        if (enabled == true) {
            enableHomeButton()
        }
    }

    private fun openReadMoreUrl(readMoreUrl: String) {
        AppSettings.openUrl(requireContext(), readMoreUrl)
    }

    /**
     * A null URL is ignored. Otherwise the spinner is shown, the load starts and a client is
     * installed whose finish and error callbacks hide the spinner. The client is set on the main
     * thread right after loadUrl, so it is in place before any callback for this load arrives.
     */
    private fun loadWebUrl(url: String?) {
        if (url != null) {
            showLoading()
            terms_and_conditions_web_view_id.loadUrl(url)
            terms_and_conditions_web_view_id.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    hideWebLoading()
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // onReceivedError can fire for subresources too, so any failing resource swaps
                    // the spinner back to the content.
                    hideWebLoading()
                }
            }
        }
    }

    /**
     * showLoading and hideWebLoading swap the progress bar and the content area; both the
     * termsLoading observer and the WebView callbacks call them.
     */
    private fun showLoading() {
        terms_and_conditions_progress_bar_id?.visibility = View.VISIBLE
        terms_and_conditions_content_id?.visibility = View.GONE
    }

    private fun showError(error: Throwable) {
        val currentActivity = activity
        if (currentActivity != null) {
            errorHandler.handleError(currentActivity, error, null)
        }
    }

    /**
     * isEnabled and the style are changed together so the button's look matches whether it can be
     * tapped.
     */
    private fun disableOkButton() {
        okActionButton.isEnabled = false
        ActionButtonStyler.styleButtonType(
            requireContext(),
            okActionButton,
            ActionButtonType.disabled
        )
    }

    private fun enableOkButton() {
        okActionButton.isEnabled = true
        ActionButtonStyler.styleButtonType(
            requireContext(),
            okActionButton,
            ActionButtonType.normal
        )
    }

    private fun hideWebLoading() {
        terms_and_conditions_progress_bar_id?.visibility = View.GONE
        terms_and_conditions_content_id?.visibility = View.VISIBLE
    }

    private fun showReadMoreButton() {
        terms_and_conditions_read_more_button_id.visibility = View.VISIBLE
    }

    private fun hideReadMore() {
        terms_and_conditions_read_more_button_id.visibility = View.GONE
    }

    private fun showOkEnabled() {
        terms_and_conditions_ok_progress_bar_id.visibility = View.GONE
        okActionButton.text = okLabel
        okActionButton.isEnabled = true
    }

    /**
     * While approval is running the label is cleared so the progress bar inside the button shows,
     * and the button is disabled to block a second tap.
     */
    private fun showOkLoading() {
        terms_and_conditions_ok_progress_bar_id.visibility = View.VISIBLE
        okActionButton.text = ""
        okActionButton.isEnabled = false
    }

    private fun showUndoEnabled() {
        terms_and_conditions_undo_approve_progress_bar_id.visibility = View.GONE
        undoApproveActionButton.text = undoLabel
        undoApproveActionButton.isEnabled = true
    }

    private fun showUndoLoading() {
        terms_and_conditions_undo_approve_progress_bar_id.visibility = View.VISIBLE
        undoApproveActionButton.text = ""
        undoApproveActionButton.isEnabled = false
    }

    /**
     * Both dialog callbacks call approve, so either choice proceeds with approval.
     */
    private fun showFirstDialog(unit: Void?) {
        dialogHelper.showGdprLogoutWarning(
            requireContext(),
            { viewModel.approve() },
            { viewModel.approve() }
        )
    }

    /**
     * Works like showFirstDialog, but both callbacks run undoApprove.
     */
    private fun showSecondDialog(unit: Void?) {
        dialogHelper.showGdprLogoutWarning(
            requireContext(),
            { viewModel.undoApprove() },
            { viewModel.undoApprove() }
        )
    }

    /**
     * Null counts as not in progress, so the button goes back to its label and enabled state.
     */
    private fun setOkLoadingState(inProgress: Boolean?) {
        if (inProgress == true) showOkLoading() else showOkEnabled()
    }

    private fun setUndoLoadingState(inProgress: Boolean?) {
        if (inProgress == true) showUndoLoading() else showUndoEnabled()
    }

    /**
     * Runs when the view model reports that approval succeeded; it calls ActivityNavigation.launch
     * with the context and this fragment.
     */
    private fun showUndoDialog(unit: Void?) {
        ActivityNavigation.launch(requireContext(), this)
    }

    /**
     * The OK and undo buttons use the cached labels, so their text stays the same as what the
     * loading methods restore.
     */
    private fun setTexts() {
        terms_and_conditions_check_box_description_id.text = "i_consent".normalize()
        terms_and_conditions_read_more_button_id.text = "read_more".normalize()
        cancelActionButton.text = "cancel".normalize()
        okActionButton.text = okLabel
        undoApproveActionButton.text = undoLabel
    }
}
