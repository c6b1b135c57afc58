/*
 * Runs the screen where a user types an email to create an account. It inflates the layout, fills
 * and styles the texts, wires the input and button listeners, and reflects the view model's
 * LiveData in the views. Typing goes to viewModel.setUserEmail, and the buttons and the Go key
 * call onRetry, onSubmit or navigateWithoutEmail. The view model answers through observed
 * LiveData, which shows AuthMessages dialogs, opens settings, finishes the activity with a result,
 * or passes errors to ErrorHandler. A ConnectionMonitor subscription, kept in disposable,
 * collapses or expands the layout; onViewCreated needs the inflated view before any binding, and
 * passes argument data to the view model only after its observers are registered.
 */
package com.tortevio.unified.mvvm.authentication.createaccountemail

import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import account.device.CreateAccountDeviceNavigator
import account.device.CreateAccountDeviceOutputDataContainer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.auth.dialog.AuthMessages
import app.errorhandling.ErrorHandler
import app.fleet2.IdentityProvider
import app.i18n.normalize
import app.model.TextStyle
import app.model.TextStyler
import app.util.AppSettings
import app.util.DensityUtils
import app.util.KeyboardUtils
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import connection.ConnectionMonitor
import connection.ConnectionState
import ui.createuser.CreateUserViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CreateAccountEmailFragment : BaseFragment() {

    /**
     * Holds the ConnectionMonitor subscription made in observeKeyboardState; it is disposed and
     * nulled with the view, so each new view starts its own.
     */
    private var disposable: Disposable? = null
    val errorHandler: ErrorHandler by inject()
    val accountNavigator: AuthMessages by inject()
    /**
     * Koin's viewModel() scopes this to the fragment's ViewModelStore, so its state outlives view
     * recreation, unlike the views and observers.
     */
    val viewModel: CreateUserViewModel by viewModel()

    /**
     * Used for the description text and for the email container's background and stroke in the
     * valid and invalid states.
     */
    private val viewStyler: TextStyler by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.create_account_email_fragment, container, false)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    /**
     * Disposes before super and nulls the field, so the subscription, whose callbacks reach views
     * through requireView, stops with the view; the later dispose in onDestroy then finds null and
     * does nothing.
     */
    override fun onDestroyView() {
        disposable?.dispose()
        disposable = null
        super.onDestroyView()
    }

    /**
     * Returns true for every item, so any menu item is reported as handled; only home acts. The
     * keyboard is hidden before going back because hideKeyboard looks up the email field through
     * requireView.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            hideKeyboard()

            activity?.onBackPressed()
        }

        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById<Toolbar>(ViewIds.toolbar))
        setActionBarTitle("create_account".normalize())
        enableHomeButton()
        setHasOptionsMenu(true)
        observeKeyboardState()
        bindTexts()
        setupDialogButtons()
        updateClearButtons()
        setupListeners()
        observeViewModel()

        // requireArguments throws if the fragment was created without arguments, so the caller
        // must supply the navigator's input data.
        val data = CreateAccountDeviceNavigator.getInputData(requireArguments())
        viewModel.applyScanResult(data)
        // Runs after applyScanResult, so the refresh sees the state that call left behind.
        viewModel.refreshEmailValidity()
    }

    private fun setupListeners() {
        with(requireView()) {
            findViewById<LinearLayout>(ViewIds.contentLayout).setOnClickListener { onContainerClicked(it) }
            findViewById<EditText>(ViewIds.userEmailEditText).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    onEmailTextChanged()
                    viewModel.setUserEmail(s.toString().trim())
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
            // Gaining focus collapses the layout; losing focus does nothing, so expanding again
            // depends only on the keyboard stream.
            findViewById<EditText>(ViewIds.userEmailEditText).setOnFocusChangeListener { v, hasFocus -> onEmailFocusChanged(v, hasFocus) }
            findViewById<EditText>(ViewIds.userEmailEditText).setOnEditorActionListener { v, actionId, event -> onEmailEditorAction(v, actionId, event) }
            findViewById<Button>(ViewIds.sendVerificationButton).setOnClickListener { onSendClicked(it) }
            findViewById<Button>(ViewIds.cancelButton).setOnClickListener { onCancelClicked(it) }
            findViewById<ImageButton>(ViewIds.clearEmailButton).setOnClickListener { clearEmailText(it) }
        }
    }

    private fun onContainerClicked(v: View?) {
        hideKeyboard()
    }

    private fun onEmailFocusChanged(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            collapseLayout()
        }
    }

    /**
     * Only IME_ACTION_GO is consumed and calls onSubmit; returning false for other actions leaves
     * them to the default editor handling. The send button calls onRetry instead.
     */
    private fun onEmailEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_GO) {
            hideKeyboard()
            viewModel.onSubmit()
            true
        } else {
            false
        }
    }

    private fun onSendClicked(v: View?) {
        hideKeyboard()
        viewModel.onRetry()
    }

    private fun onCancelClicked(v: View?) {
        hideKeyboard()
        viewModel.navigateWithoutEmail()
    }

    /**
     * Setting empty text fires the TextWatcher, which hides the clear controls and sends "" to the
     * view model.
     */
    private fun clearEmailText(v: View?) {
        requireView().findViewById<EditText>(ViewIds.userEmailEditText).setText("")
    }

    /**
     * Every string comes from a key through normalize(); only the description goes through
     * viewStyler with TextStyle.subtext, the others are assigned directly.
     */
    private fun bindTexts() {
        viewStyler.updateTextView(
            requireView().findViewById<TextView>(ViewIds.descriptionTextView),
            TextStyle.subtext,
            "create_account_email_description".normalize(),
        )

        requireView().findViewById<TextView>(ViewIds.enterEmailTextView).text =
            "create_account_email_enter".normalize()

        requireView().findViewById<EditText>(ViewIds.userEmailEditText).hint =
            "create_account_email_text_field_placeholder".normalize()

        requireView().findViewById<Button>(ViewIds.sendVerificationButton).text =
            "create_account_email_send_verification".normalize()

        requireView().findViewById<Button>(ViewIds.cancelButton).text =
            "cancel".normalize()
    }

    private fun setupDialogButtons() {
        ActionButtonStyler.styleButtonType(requireContext(), requireView().findViewById<Button>(ViewIds.sendVerificationButton), ActionButtonType.positive)
        ActionButtonStyler.styleButtonType(requireContext(), requireView().findViewById<Button>(ViewIds.cancelButton), ActionButtonType.neutral)
    }

    /**
     * All observers are bound to viewLifecycleOwner, so they are removed when the view is
     * destroyed and registered again in the next onViewCreated. The Void? events carry no data;
     * the handler only reacts to their arrival.
     */
    private fun observeViewModel() {
        viewModel.submitEnabled.observe(viewLifecycleOwner) {
            applySendEnabled(it)
        }
        viewModel.emailValid.observe(viewLifecycleOwner) {
            applyEmailValidState(it)
        }
        viewModel.loading.observe(viewLifecycleOwner) {
            applySendLoading(it)
        }
        // Each of these events opens an AuthMessages dialog, and its callbacks route the user's
        // choice back to the view model.
        viewModel.createdEmail.observe(viewLifecycleOwner, ::onEmailSubmitted)
        viewModel.existingAuthType.observe(viewLifecycleOwner, ::onAuthenticationTypeSelected)
        viewModel.deviceNotAllowed.observe(viewLifecycleOwner, ::onResendRequested)
        viewModel.invalidEmail.observe(viewLifecycleOwner, ::onShowPasswordPrompt)
        viewModel.emailNotAllowed.observe(viewLifecycleOwner, ::onShowSecondaryPrompt)
        viewModel.notAllowed.observe(viewLifecycleOwner, ::onShowHelp)
        viewModel.deviceAlreadyUsed.observe(viewLifecycleOwner, ::onShowTerms)
        viewModel.closeEvent.observe(viewLifecycleOwner) {
            onOpenSettingsRequested(it)
        }
        viewModel.navigation.observe(viewLifecycleOwner) { outputData ->
            showNavigation(outputData)
        }
        viewModel.error.observe(viewLifecycleOwner) { error ->
            showError(error)
        }
    }

    private fun applySendEnabled(isSendVerificationButtonEnabled: Boolean) {
        if (isSendVerificationButtonEnabled) {
            enableSendButton()
        } else {
            disableSendButton()
        }
    }

    private fun applyEmailValidState(isEmailValidState: Boolean) {
        if (isEmailValidState) {
            hideInvalidEmailState()
        } else {
            showInvalidEmailState()
        }
    }

    /**
     * True replaces the label with the spinner; false restores the label and sets the enabled
     * state again from submitEnabled.
     */
    private fun applySendLoading(isSendVerificationActionLoading: Boolean) {
        if (isSendVerificationActionLoading) {
            showSendLoadingState()
        } else {
            restoreSendButton()
        }
    }

    /**
     * The dialog offers three exits, and each one leads to a different view model navigation call.
     */
    private fun onEmailSubmitted(userEmail: String) {
        accountNavigator.showEmailUserCreated(
            requireContext(),
            userEmail = userEmail,
            onOpenMailbox = { viewModel.closeAndOpenInfobric() },
            onGoToSignIn = { viewModel.openInfobric() },
            onDismiss = { viewModel.openInfobricFromError() },
        )
    }

    /**
     * Both dialog actions call navigateToAuthentication with the same provider; the !! makes a
     * non-null provider a precondition for either button.
     */
    private fun onAuthenticationTypeSelected(authenticationType: IdentityProvider?) {
        accountNavigator.showUserAlreadyExistsSso(
            requireContext(),
            authenticationType,
            { viewModel.navigateToAuthentication(authenticationType!!) },
            { viewModel.navigateToAuthentication(authenticationType!!) },
        )
    }

    private fun onResendRequested(v: Void?) {
        accountNavigator.showDeviceStatusNotAllowed(requireContext(), onOk = {
            viewModel.navigateToStart()
        })
    }

    private fun onShowPasswordPrompt(v: Void?) {
        accountNavigator.showInvalidEmail(requireContext(), null)
    }

    private fun onShowSecondaryPrompt(v: Void?) {
        accountNavigator.showDomainNotAllowed(requireContext(), null)
    }

    private fun onShowHelp(v: Void?) {
        accountNavigator.showCreatingNotAllowed(requireContext(), {
            viewModel.navigateToHome()
        })
    }

    private fun onShowTerms(v: Void?) {
        accountNavigator.showDeviceAlreadyUsed(requireContext(), onOk = {
            viewModel.resetNavigation()
        })
    }

    /**
     * A closeEvent opens the app settings screen through AppSettings and leaves this screen in
     * place.
     */
    private fun onOpenSettingsRequested(v: Void?) {
        AppSettings.open(requireContext())
    }

    /**
     * Ends this screen by finishing the activity with outputData as its result, through the same
     * navigator that read the input arguments.
     */
    private fun showNavigation(outputData: CreateAccountDeviceOutputDataContainer?) {
        CreateAccountDeviceNavigator.finishWithResult(requireActivity(), outputData)
    }

    /**
     * activity?.let drops an error that arrives while detached, instead of throwing as
     * requireActivity would.
     */
    private fun showError(e: Throwable?) {
        activity?.let {
            errorHandler.handleError(it, e, null)
        }
    }

    private fun onEmailTextChanged() {
        updateClearButtons()
    }

    /**
     * The button is dimmed to 25% opacity as well as disabled, so its look matches its state;
     * enableSendButton restores full opacity.
     */
    private fun disableSendButton() {
        with(requireView()) {
            findViewById<Button>(ViewIds.sendVerificationButton).alpha = 0.25f
            findViewById<Button>(ViewIds.sendVerificationButton).isEnabled = false
        }
    }

    private fun enableSendButton() {
        with(requireView()) {
            findViewById<Button>(ViewIds.sendVerificationButton).alpha = 1f
            findViewById<Button>(ViewIds.sendVerificationButton).isEnabled = true
        }
    }

    /**
     * In the valid state no stroke width is passed and the error text is GONE, so it takes no
     * space in the layout.
     */
    private fun hideInvalidEmailState() {
        viewStyler.updateView(
            requireView().findViewById<RelativeLayout>(ViewIds.userEmailContainerLayout),
            backgroundColorId = R.color.BackgroundLightGrayColor,
            strokeColorId = R.color.LightGrayColor)
        requireView().findViewById<TextView>(ViewIds.userEmailErrorTextView).visibility = View.GONE
    }

    private fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(
            requireContext(),
            requireView().findViewById(ViewIds.userEmailEditText)
        )
    }

    /**
     * In the invalid state a stroke width from action_button_border_width is applied, and the
     * localized error message is shown under the field.
     */
    private fun showInvalidEmailState() {
        viewStyler.updateView(
            requireView().findViewById<RelativeLayout>(ViewIds.userEmailContainerLayout),
            backgroundColorId = R.color.BackgroundLightGrayColor,
            strokeColorId = R.color.BackgroundLightGrayCardColor,
            strokeWidthId = R.dimen.action_button_border_width
        )
        requireView().findViewById<TextView>(ViewIds.userEmailErrorTextView)
            .text = "create_account_email_incorrect_email".normalize()
        requireView().findViewById<TextView>(ViewIds.userEmailErrorTextView).visibility = View.VISIBLE
    }

    private fun restoreSendButton() {
        with(requireView()) {
            findViewById<ProgressBar>(ViewIds.sendVerificationProgressBar).visibility = View.GONE
            // getDimension returns pixels, so COMPLEX_UNIT_PX stops the size from being scaled a
            // second time.
            findViewById<Button>(ViewIds.sendVerificationButton).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.standard_button_text_size)
            )
            // The enabled state follows the current submitEnabled value.
            findViewById<Button>(ViewIds.sendVerificationButton).isEnabled = viewModel.submitEnabled.value == true
        }
    }

    /**
     * A text size of 0 hides the label behind the spinner. Disabling the button means taps during
     * loading do not reach onRetry, and restoreSendButton undoes all three changes.
     */
    private fun showSendLoadingState() {
        with(requireView()) {
            findViewById<ProgressBar>(ViewIds.sendVerificationProgressBar).visibility = View.VISIBLE
            findViewById<Button>(ViewIds.sendVerificationButton).setTextSize(0F)
            findViewById<Button>(ViewIds.sendVerificationButton).isEnabled = false
        }
    }

    /**
     * Hides cancel and shrinks the spacer to 22 dp converted to pixels. The params are assigned
     * back because setLayoutParams triggers the relayout; editing the object alone does not.
     */
    private fun collapseLayout() {
        with(requireView()) {
            findViewById<Button>(ViewIds.cancelButton).visibility = View.GONE
            val layoutParams = findViewById<View>(ViewIds.spacerView).layoutParams
            layoutParams.height = DensityUtils.toPx(22.0).toInt()
            findViewById<View>(ViewIds.spacerView).layoutParams = layoutParams
        }
    }


    /**
     * The opposite of collapseLayout: cancel becomes visible again and the spacer returns to 44
     * dp.
     */
    private fun expandLayout() {
        with(requireView()) {
            findViewById<Button>(ViewIds.cancelButton).visibility = View.VISIBLE
            val layoutParams = findViewById<View>(ViewIds.spacerView).layoutParams
            layoutParams.height = DensityUtils.toPx(44.0).toInt()
            findViewById<View>(ViewIds.spacerView).layoutParams = layoutParams
        }
    }

    /**
     * An OPEN state collapses the layout, and every other state expands it. The subscription lives
     * until the view is destroyed.
     */
    private fun observeKeyboardState() {
        // The subscription runs on the io scheduler, but results come on the main thread because
        // the handlers change views. It is created once per view from onViewCreated.
        disposable = ConnectionMonitor(requireActivity())
            .observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.state == ConnectionState.OPEN) {
                    onKeyboardOpened()
                } else {
                    onKeyboardClosed()
                }
            }
    }

    private fun onKeyboardOpened() {
        collapseLayout()
    }

    private fun onKeyboardClosed() {
        expandLayout()
    }

    /**
     * Runs at setup and after every edit. An empty field hides both the clear button and its
     * image, and any text shows both.
     */
    private fun updateClearButtons() {
        val emailEmpty = requireView().findViewById<EditText>(ViewIds.userEmailEditText).text.isEmpty()

        if (emailEmpty) {
            requireView().findViewById<ImageButton>(ViewIds.clearEmailButton).visibility = View.GONE
            requireView().findViewById<ImageView>(ViewIds.clearEmailImageView).visibility = View.GONE
        } else {
            requireView().findViewById<ImageButton>(ViewIds.clearEmailButton).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(ViewIds.clearEmailImageView).visibility = View.VISIBLE
        }
    }
}
