/*
 * Runs a settings screen: a list of detail rows, two text labels, and start and stop impersonation
 * buttons, each with its own progress indicator, all driven by SettingsViewModel LiveData.
 * onViewCreated sets up the views, registers every observer and then asks the view model to
 * populate the screen. Loading flags switch layouts and button states, and one-shot events open
 * dialogs, other screens or the text scanner. Results from launched screens come back through
 * onActivityResult, and onResume, onHiddenChanged and the refresh menu item each ask the view
 * model to rebuild or refresh.
 */
package com.tortevio.unified.mvvm.settings.settings

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import app.account.dialogs.AccountDialogs
import app.errorhandling.ErrorHandler
import i18n.normalize
import app.list.items.CellStyles
import app.list.items.ModelAdapter
import app.modules.ModulesListNavigator
import app.model.TextStyle
import app.model.TextStyler
import app.navigation3.ApiStubNavigator
import app.notificationsettings.MachineNotificationNavigation
import app.settings.AccountSettingsNavigator
import app.settings.AccountSettingsViewModel as NavigationViewModel
import app.settings2.AccountState
import app.settings2.SettingsViewModel
import app.util.KeyboardUtils
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import navigation.SettingsNavigator
import scan.text.ScanTextLauncher

import com.tortevio.vallevel.R
import com.tortevio.unified.ApplicationObserver
import com.tortevio.unified.view.base.BaseFragment

import kotlinx.android.synthetic.main.settings_fragment.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsFragment : BaseFragment() {
    val errorHelper: ErrorHandler by inject()
    /**
     * Shows the stop-confirmation dialog and the empty-value and not-found error dialogs used by
     * the impersonation flow.
     */
    private val impersonationManager: AccountDialogs by inject()
    private val labelRenderer : TextStyler by inject()
    val settingsViewModel by viewModel<SettingsViewModel>()
    /**
     * Scoped to the activity, so it is shared with other fragments of the same activity; only its
     * refreshEvent is observed here.
     */
    private val navigationViewModel by activityViewModel<NavigationViewModel>()
    /**
     * Assigned only in setupDetailsRecycler, and only when the fragment has an activity; the
     * settingsItems observer reads it, so setup must run before observeViewModel or an
     * UninitializedPropertyAccessException follows.
     */
    private lateinit var tableDetailsAdapter: ModelAdapter

    /**
     * Used for any account state other than inactive or active, null included, and leaves neither
     * the start screen nor the loader visible.
     */
    private fun hideLoadingLayouts() {
        ll_start_screen.visibility = View.GONE
        rl_loader.visibility = View.GONE
    }

    /**
     * Counterpart of showLoadingState, applied when loadingVisible is false or null.
     */
    private fun showLoadingLayout() {
        pb_loader.visibility = View.GONE
        rl_load_impersonation.visibility = View.VISIBLE
    }

    /**
     * Undoes showStartLoading: text goes back to the standard size, because the loading state
     * shrank it to 0.
     */
    private fun showStartButtonEnabled() {

        pb_start_impersonation.visibility = View.GONE
        startImpersonationButton.isEnabled = true
        // getDimension returns pixels, so the unit must be COMPLEX_UNIT_PX; the one-argument
        // setTextSize would read the value as sp.
        startImpersonationButton.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.standard_button_text_size)
        )

    }

    /**
     * Same restore as the start button, driven by deleteLoading instead of emailLoading.
     */
    private fun showStopButtonEnabled() {
        pb_stop_impersonation.visibility = View.GONE
        stopImpersonationButton.isEnabled = true
        stopImpersonationButton.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.standard_button_text_size)
        )

    }

    /**
     * Runs again on every refreshEvent, so the title and button labels pick up whatever normalize
     * returns for these keys at that point.
     */
    private fun setupTitleAndButtons(){
        setupToolbar(toolbar)
        setActionBarTitle(normalize( "settings_title") )
        startImpersonationButton.text=normalize( "start_impersonation")
        stopImpersonationButton.text=normalize("stop_impersonation")
    }

    private fun setupClickListeners() {
        startImpersonationButton.setOnClickListener { view -> onStartImpersonationClick(view) }
        stopImpersonationButton.setOnClickListener { view ->
            onStopImpersonationClick(view)
        }
    }

    /**
     * Only notifies the view model; the scan screen itself is opened by the moduleClickEvent
     * observer.
     */
    private fun onStartImpersonationClick(view: View) {
        KeyboardUtils.hideKeyboard(requireContext())
        settingsViewModel.triggerModuleClick()
    }

    /**
     * Only notifies the view model; the confirmation dialog comes from the logoutEvent observer,
     * and nothing is stopped unless the user confirms there.
     */
    private fun onStopImpersonationClick(view: View) {
        run {
            KeyboardUtils.hideKeyboard(requireContext())
            settingsViewModel.triggerLogout()
        }
    }

    /**
     * Fed by nameText; versionRepresentationTextView below is fed by emailText.
     */
    private fun showSystemRepresentation(text:String){
        val view=systemRepresentationTextView
        labelRenderer.updateTextView(
                textView = view,
                type = TextStyle.subtext,
                text = text,
                emptyList()
            )
    }

    private fun showVersionRepresentation(text:String){
        val view=versionRepresentationTextView
        labelRenderer.updateTextView(
                textView = view,
                type = TextStyle.subtext,
                text = text,
                emptyList()
            )
    }

    private fun styleImpersonationButtons() {
        ActionButtonStyler.styleButtonType(requireContext(),startImpersonationButton,  ActionButtonType.normal)
        ActionButtonStyler.styleButtonType(requireContext(),stopImpersonationButton,  ActionButtonType.normal)

    }

    /**
     * With no activity attached, nothing is created and the recycler keeps no adapter.
     */
    private fun setupDetailsRecycler() {
        activity?.let { activity ->
            tableDetailsAdapter = ModelAdapter(activity)
            tableDetailsAdapter.highlightEnabled = true
            detailsRecyclerView.layoutManager = LinearLayoutManager(activity)
            detailsRecyclerView.adapter = tableDetailsAdapter

        }

    }

    /**
     * INVISIBLE rather than GONE keeps the impersonation layout's space, so the page does not jump
     * while the progress bar shows.
     */
    private fun showLoadingState() {
        rl_load_impersonation.visibility = View.INVISIBLE
        pb_loader.visibility = View.VISIBLE
    }

    private fun showContentState() {
        ll_start_screen.visibility = View.VISIBLE
        rl_loader.visibility = View.GONE
    }

    /**
     * A text size of 0 hides the label while the progress indicator shows, and disabling the
     * button blocks repeat taps until emailLoading turns false.
     */
    private fun showStartLoading() {
        pb_start_impersonation.visibility = View.VISIBLE
        startImpersonationButton.setTextSize(0f)
        startImpersonationButton.isEnabled = false

    }

    private fun showLoadingStateAlt() {
        ll_start_screen.visibility = View.GONE
        rl_loader.visibility = View.VISIBLE
    }

    private fun showStopLoading() {

        pb_stop_impersonation.visibility = View.VISIBLE
        stopImpersonationButton.setTextSize(0f)
        stopImpersonationButton.isEnabled = false

    }

    /**
     * Every observer is tied to viewLifecycleOwner, so observers are dropped when the view is
     * destroyed and registered again for the next view, never piling up.
     */
    private fun observeViewModel() {
        settingsViewModel.settingsItems.observe(viewLifecycleOwner) { items ->
            items?.let { tableDetailsAdapter.updateItems(it, true) }
        }

        settingsViewModel.refreshEvent.observe(viewLifecycleOwner) {
            setupTitleAndButtons()
        }

        // LiveData values are nullable, so only an explicit true counts as loading; false and null
        // both take the else branch.
        settingsViewModel.loadingVisible.observe(viewLifecycleOwner) { loading ->
            if (loading == true){
                showLoadingState()
            }
            else {
                showLoadingLayout()
            }
        }


        // Example: inactive shows the start screen, active shows the loader, and null or any other
        // state hides both.
        settingsViewModel.accountStatus.observe(viewLifecycleOwner) { status ->
            when (status) {
                AccountState.inactive ->  showContentState()
                AccountState.active -> showLoadingStateAlt()

                else -> { hideLoadingLayouts()
                }
            }
        }


        // Start button tracks emailLoading and stop button tracks deleteLoading, each
        // independently.
        settingsViewModel.emailLoading.observe(viewLifecycleOwner) { loading ->  if (loading == true){
                showStartLoading()
            }
            else {
                showStartButtonEnabled()
            }
        }

        settingsViewModel.deleteLoading.observe(viewLifecycleOwner) { loading ->
            if (loading == true){
                showStopLoading()
            }
            else {
                showStopButtonEnabled()
            }
        }


        // Errors arriving while the fragment is detached are dropped, because handleError needs
        // the activity.
        settingsViewModel.errorEvent.observe(viewLifecycleOwner) { error ->
            activity?.let { act ->
                errorHelper.handleError(act, error, null)
            }
        }

        settingsViewModel.moduleClickEvent.observe(viewLifecycleOwner) {
            ScanTextLauncher.launch(
                requireContext(), this,
                normalize("scanned_impersonation_guid"),
                normalize("enter_impersonation_guid")

            )
        }

        // Only confirming calls confirmDeleteAccount; cancelling passes null and leaves the state
        // unchanged.
        settingsViewModel.logoutEvent.observe(viewLifecycleOwner) {
            impersonationManager.showStopImpersonationConfirm(requireContext(),
                onConfirm = { settingsViewModel.confirmDeleteAccount() },
                onCancel = null)
        }

        settingsViewModel.invalidEmailEvent.observe(viewLifecycleOwner) {
            impersonationManager.showImpersonationEmptyGuidError(requireContext(),onDismiss = null)
        }

        settingsViewModel.noDataEvent.observe(viewLifecycleOwner) {
            impersonationManager.showImpersonationGuidNotFoundError(requireContext(),onDismiss = null)
        }

        settingsViewModel.emailText.observe(viewLifecycleOwner){ text ->  showVersionRepresentation(text) }

        settingsViewModel.nameText.observe(viewLifecycleOwner){ text ->  showSystemRepresentation(text) }

        // The app restarts at the splash activity once the view model reports the change.
        settingsViewModel.emailUpdatedEvent.observe(viewLifecycleOwner) {
            ApplicationObserver.startSplashActivity()
        }

        // Account settings signal a refresh when they close after a change (a deleted account).
        navigationViewModel.refreshEvent.observe(viewLifecycleOwner) { settingsViewModel.onRefreshRequested() }

        settingsViewModel.accountClickEvent.observe(viewLifecycleOwner) {
            AccountSettingsNavigator.navigateToAccountSettings(this)
        }

        settingsViewModel.notificationClickEvent.observe(viewLifecycleOwner) {
            MachineNotificationNavigation.openNotificationSettings(this)
        }

        settingsViewModel.myTripsClickEvent.observe(viewLifecycleOwner) {
            SettingsNavigator.openSettings(this)
        }

        settingsViewModel.developerClickEvent.observe(viewLifecycleOwner) {
            ApiStubNavigator.navigateToDeveloperSettings(this)
        }

        settingsViewModel.localeEvent.observe(viewLifecycleOwner) {
            AccountSettingsNavigator.navigateToUserLanguages(this, it)
        }

        settingsViewModel.timezoneClickEvent.observe(viewLifecycleOwner) {
            // Launched for a result, so whatever that screen returns arrives through
            // onActivityResult.
            ModulesListNavigator.launchForResult(requireActivity(), this, true)
        }

    }

    /**
     * Only exact request and result code pairs act; any other pair, including a cancelled result,
     * does nothing beyond the superclass call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Text returned by the scan screen
            requestCode == 1001 && resultCode == 2001 -> {
                // The scanned text is passed to the view model as-is, with no empty check here;
                // handling a blank value is left to the view model.
                data.let {
                    val email = ScanTextLauncher.getScannedTextFromIntent(it)
                    settingsViewModel.onEmailChanged(email)
                }
            }

            requestCode == 7005 && resultCode == 10000 -> {
                // Asks the view model to reload rather than relying on the fragment's own
                // onResume.
                settingsViewModel.onResume()
            }
        }
    }

    /**
     * Called only because onViewCreated enables setHasOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.settings_fragment, container, false)
    }

    /**
     * Hide and show do not trigger onResume, so rows are rebuilt here whenever the fragment
     * becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            settingsViewModel.rebuildItems()
        }
    }

    /**
     * Returns true for every item, known or not, so no other handler ever sees a menu selection
     * from this fragment.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }
            R.id.toolbar_button_refresh -> {
                settingsViewModel.onRefreshRequested()
            }

        }
        return true
    }

    override fun onResume() {
        super.onResume()
        settingsViewModel.rebuildItems()

    }

    /**
     * Order matters: the adapter exists before observers use it, and populateScreen runs last so
     * observers are already attached when data starts flowing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(toolbar)
        setHasOptionsMenu(true)
        enableHomeButton()
        setupTitleAndButtons()
        styleImpersonationButtons()
        setupClickListeners()
        setupDetailsRecycler()
        // Runs after setupDetailsRecycler, so the recycler it styles already has its layout
        // manager and adapter.
        CellStyles.applyBackground(requireContext(), view, detailsRecyclerView, true)
        observeViewModel()
        settingsViewModel.populateScreen()



    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
