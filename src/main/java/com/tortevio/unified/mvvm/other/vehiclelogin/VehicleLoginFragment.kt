/*
 * Runs a vehicle login screen where the user either types a registration number or scans a device,
 * and, once logged in to a vehicle, can log out of it. onViewCreated styles the views, starts a
 * connection-state subscription that switches between scan entry and manual entry, then binds
 * every DeviceViewModel event to a handler. Most handlers open a VehicleLoginDialogs dialog whose
 * confirm callback calls back into the view model; others finish the activity with a result code
 * or launch another screen. Results from launched screens come back through onActivityResult and
 * are passed to the view model, while device codes arrive through the activity-scoped
 * VehicleLoginViewModel.
 */
package com.tortevio.unified.mvvm.other.vehiclelogin

import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import adminusers.AdminUsersListInputDataContainer as AdminUsersListInput
import adminusers.AdminUsersListLauncher
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.tortevio.vallevel.R
import com.tortevio.unified.view.base.BaseFragment
import connection.ConnectionMonitor
import connection.ConnectionState
import app.dialogs.VehicleLoginDialogs
import app.errorhandling.ErrorHandler
import app.fleet2.Machine
import i18n.normalize
import kotlinx.android.synthetic.main.vehicle_login_fragment.*
import app.mapping.nameSummary
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import simpleinstall.SimpleInstallInputDataContainer
import simpleinstall.SimpleInstallNavigation
import app.model.HighlightedText
import app.model.TextStyle
import app.model.TextStyler
import tripsreport.TripsReportInputDataContainer
import tripsreport.TripsReportNavigation
import app.util.KeyboardUtils
import app.device2.DeviceViewModel
import app.device2.ReportTripsJournalConfirmationDataContainer
import app.device2.SendNotPossibleSetAsDriverEmailDataContainer
import app.device2.SetAsDriverForVehicleConfirmationDataContainer
import app.device2.VehicleLoginNavigation
import app.device2.VehicleLoginStateDataContainer
import app.device2.VehicleLoginViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

internal class VehicleLoginFragment : BaseFragment() {
    /**
     * Holds the connection-state subscription started in observeLoginState; it is disposed in
     * onDestroyView and onDestroy.
     */
    private var disposable: Disposable? = null

    /**
     * Koin injections are lazy, so these resolve on first use, which is after the fragment is
     * attached.
     */
    private val errorHandler: ErrorHandler by inject()
    private val navigator: VehicleLoginDialogs by inject()
    private val styler: TextStyler by inject()

    /**
     * Koin's sharedViewModel scopes this to the host activity, so a device code posted by another
     * fragment of the same activity reaches this screen.
     */
    private val sharedViewModel: VehicleLoginViewModel by sharedViewModel()
    private val viewModel: DeviceViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.vehicle_login_fragment, container, false)

    /**
     * The order matters: the connection subscription delivers on the main thread after this method
     * returns, so showManualEntry sets the default first and a later OPEN state can still switch
     * to scan entry.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(toolbar)
        setActionBarTitle(normalize("vehicle_login"))
        enableHomeButton()
        setHasOptionsMenu(true)
        bindTexts()
        styleInputContainers()
        styleButtons()

        // is used to toggle between manual entry and scan entry
        observeLoginState()

        // Just to make sure the manual entry is shown by default
        showManualEntry()

        // behaviour of ui components (such as buttons)
        setupListeners()

        // all events coming from view model and calling different functions
        observeViewModel()

        // Called last, once every observer below is registered, so whatever state it posts has
        // handlers in place.
        viewModel.refreshScreen()
    }

    /**
     * Returns true for every item, so no menu item is passed on to other handlers, even when only
     * the home item is acted upon.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return true
    }

    /**
     * Disposing here and again in onDestroy is harmless because RxJava's dispose has no effect on
     * an already disposed subscription.
     */
    override fun onDestroyView() {
        this.disposable?.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.disposable?.dispose()
    }

    /**
     * OPEN shows scan entry; every other state falls back to manual entry. The monitor is observed
     * on an io thread, but results are delivered on the main thread because they change view
     * visibility.
     */
    private fun observeLoginState() {
        val activity = requireActivity()
        disposable = ConnectionMonitor(activity).observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.state == ConnectionState.OPEN) showScanEntry() else showManualEntry()
            }
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and are
     * added again on the next onViewCreated. Handler names do not follow event names; for example
     * machineChangedEvent opens the device-not-found dialog and editMachineEvent opens the
     * scan-device screen.
     */
    private fun observeViewModel() {
        viewModel.sameMachineEvent.observe(viewLifecycleOwner, ::onLoginCompleted)
        viewModel.logoutSuccessEvent.observe(viewLifecycleOwner, ::onLogoutCompleted)
        viewModel.clearEvent.observe(viewLifecycleOwner, ::onRegistrationCompleted)
        viewModel.errorEvent.observe(viewLifecycleOwner, ::onErrorReceived)
        viewModel.loadingState.observe(viewLifecycleOwner, ::onLoadingChanged)
        viewModel.screenState.observe(viewLifecycleOwner, ::onVehicleInfoChanged)
        viewModel.machineInfoEvent.observe(viewLifecycleOwner, ::onDriverSetupRequested)
        viewModel.openMachineEvent.observe(viewLifecycleOwner, ::onUserMachineSelected)
        viewModel.openDeviceEvent.observe(viewLifecycleOwner, ::onMachineSelected)
        viewModel.machineChangedEvent.observe(viewLifecycleOwner, ::onSyncRequested)
        viewModel.deviceNotFoundEvent.observe(viewLifecycleOwner, ::onRegNumberSearch)
        viewModel.vehicleNotFoundEvent.observe(viewLifecycleOwner, ::onVehicleCodeEntered)
        viewModel.emailEvent.observe(viewLifecycleOwner, ::onSendDataRequested)
        viewModel.confirmWithDriverEvent.observe(viewLifecycleOwner, ::onSetAsDriverRequested)
        viewModel.notFoundEvent.observe(viewLifecycleOwner, ::onRemoveDriverRequested)
        viewModel.permissionEvent.observe(viewLifecycleOwner, ::onPermissionRequested)
        viewModel.helpEvent.observe(viewLifecycleOwner, ::onHelpRequested)
        viewModel.confirmEvent.observe(viewLifecycleOwner, ::onVehicleRegistered)
        viewModel.notInstalledEvent.observe(viewLifecycleOwner, ::onVehicleUpdateRequested)
        viewModel.deviceFlowEvent.observe(viewLifecycleOwner, ::onDeviceFlowStarted)
        viewModel.nordeTorEvent.observe(viewLifecycleOwner, ::onNordeTorRequested)
        viewModel.openMachineAgainEvent.observe(viewLifecycleOwner, ::onRemoteInstallRequested)
        viewModel.editMachineEvent.observe(viewLifecycleOwner, ::onLogoutRequested)
        sharedViewModel.getDeviceCode().observe(viewLifecycleOwner, ::onDeviceCodeReceived)
    }

    /**
     * Hides the keyboard before finishing with code 1000; onMachineSelected's dialog reaches here
     * through fireSameMachine and sameMachineEvent.
     */
    private fun onLoginCompleted(v: Void?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        VehicleLoginNavigation.finishWithCode1000(requireActivity())
    }

    private fun onLogoutCompleted(v: Void?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        VehicleLoginNavigation.finishWithCode1001(requireActivity())
    }

    /**
     * A null value is treated like false and hides the loader.
     */
    private fun onLoadingChanged(isLoading: Boolean?) {
        if (isLoading == true) showLoading() else hideLoading()
    }

    private fun onVehicleInfoChanged(data: VehicleLoginStateDataContainer) {
        updateCurrentVehicle(data.isLoggedIn, data.machineRepresentation)
    }

    /**
     * Confirming sets the user as driver of c.machine; cancelling does nothing.
     */
    private fun onDriverSetupRequested(c: SetAsDriverForVehicleConfirmationDataContainer) {
        navigator.showSetAsDriverConfirmation(requireContext(), c.machineRepresentation, { viewModel.setAsDriver(c.machine) }, {})
    }

    /**
     * Confirming the dialog logs the user out of the selected machine.
     */
    private fun onUserMachineSelected(userMachine: Machine) {
        navigator.showLogOutConfirmation(requireContext(), userMachine.nameSummary(), { viewModel.logout() }, {})
    }

    private fun onMachineSelected(machine: Machine) {
        navigator.showSetAsDriverSuccess(requireContext(), machine.nameSummary(), { viewModel.fireSameMachine() })
    }

    private fun onSyncRequested(v: Void?) {
        navigator.showDeviceNotFound(requireContext(), {})
    }

    /**
     * A null number is shown as an empty string but passed to lookupDevice unchanged as null.
     */
    private fun onRegNumberSearch(regNumber: String?) {
        navigator.showDeviceNotInstalled(requireContext(), regNumber ?: "", { viewModel.lookupDevice(regNumber) }, {})
    }

    /**
     * As with onRegNumberSearch, a null code is shown as an empty string and retried as null.
     */
    private fun onVehicleCodeEntered(code: String?) {
        navigator.showVehicleNotFound(requireContext(), code ?: "", { viewModel.postDeviceDetailByCode(code) }, {})
    }

    /**
     * When the container or its machine is missing, the dialog shows an empty name.
     */
    private fun onSendDataRequested(b: SendNotPossibleSetAsDriverEmailDataContainer?) {
        navigator.showDriverAlreadyExists(requireContext(), b?.machine?.nameSummary() ?: "", { viewModel.sendNotPossibleEmail(b!!) }, {})
    }

    /**
     * This and onRemoveDriverRequested send the same email on confirm; they differ only in the
     * dialog and in which field, registration number or device code, is shown.
     */
    private fun onSetAsDriverRequested(b: SendNotPossibleSetAsDriverEmailDataContainer) {
        navigator.showRegistrationNumberNoAccess(requireContext(), b.registrationNumber ?: "", { viewModel.sendNotPossibleEmail(b) }, {})
    }

    private fun onRemoveDriverRequested(b: SendNotPossibleSetAsDriverEmailDataContainer) {
        navigator.showDeviceCodeNoAccess(requireContext(), b.deviceCode ?: "", { viewModel.sendNotPossibleEmail(b) }, {})
    }

    /**
     * Closing the dialog clears the page state in the view model.
     */
    private fun onPermissionRequested(v: Void?) {
        navigator.showEmailSentToAdmin(requireContext(), { viewModel.clearPageState() })
    }

    private fun onHelpRequested(action: Void?) {
        navigator.showEmailNotSentToAdmin(requireContext(), {})
    }

    private fun onVehicleRegistered(a: ReportTripsJournalConfirmationDataContainer) {
        navigator.showLogOutReport(requireContext(), a.machine.nameSummary(), { viewModel.openMachineAgain() }, {})
    }

    private fun onVehicleUpdateRequested(a: ReportTripsJournalConfirmationDataContainer) {
        // A missing partner representation is shown as an empty string; confirming calls
        // openMachineFirst.
        navigator.showBraroVelReport(requireContext(), a.machine.nameSummary(), a.partnerRepresentation ?: "", { viewModel.openMachineFirst() }, {})
    }

    private fun onRegistrationCompleted(v: Void?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        VehicleLoginNavigation.finishWithCode1002(requireActivity())
    }

    /**
     * A null container is ignored and no screen opens.
     */
    private fun onDeviceFlowStarted(x: TripsReportInputDataContainer?) {
        x?.let { TripsReportNavigation.openTripsReport(requireContext(), this, it) }
    }

    /**
     * Launched with this fragment as the caller so its result returns to onActivityResult here.
     */
    private fun onNordeTorRequested(c: SimpleInstallInputDataContainer) {
        SimpleInstallNavigation.launchNordeTor(requireContext(), this, c)
    }

    private fun onRemoteInstallRequested(b: AdminUsersListInput) {
        AdminUsersListLauncher.startForResult(requireContext(), this, b)
    }

    private fun onLogoutRequested(v: Void?) {
        VehicleLoginNavigation.openVehiclesScanDevice(this)
    }

    /**
     * Loads the machine for the received code, then runs the activity's back handling.
     */
    private fun onDeviceCodeReceived(str: String) {
        viewModel.apply {
            loadMachineByDeviceCode(str)
        }
        this.activity?.onBackPressed()
    }

    /**
     * Errors arriving while the fragment is detached are dropped because there is no activity to
     * pass.
     */
    private fun onErrorReceived(e: Throwable) {
        activity?.let { errorHandler.handleError(it, e, null) }
    }

    /**
     * Three launched screens report back here. For the trips report (1007) the month date is read
     * first and then routed by result code; for example resultCode 2002 calls
     * onResumeAfterLogin(date), and any other code does nothing. Simple install needs request
     * 10005 with result 10006, and the admin users list needs request 40210 with result 100.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // result of the trips report screen
        if (requestCode == 1007) {
            val date = TripsReportNavigation.getMonthDate(data)
            when (resultCode) {
                2001 -> viewModel.onResumeAfterSync(date)
                2002 -> viewModel.onResumeAfterLogin(date)
                2003 -> viewModel.onResumeAfterDelay(date)
                else -> Unit
            }
        }
        // result of the simple install screen
        if (requestCode == 10005 && resultCode == 10006) {
            val device = SimpleInstallNavigation.getDeviceFromIntent(data)
            viewModel.onDeviceScanned(device)
        }
        // result of the admin users list
        if (requestCode == 40210) {
            if (resultCode == 100) {
                val machine = AdminUsersListLauncher.getAdminUserExtra(data)
                viewModel.onMachineScanned(machine)
            }
        }
    }

    private fun updateCurrentVehicle(isLoggedIn: Boolean, vehicle: String?) {
        if (isLoggedIn) {
            // For vehicle "AB123" the vehicle name is inserted into the translated format string
            // and then bolded; a null vehicle inserts and bolds an empty string.
            val infoTextTitle = String.format(normalize("vehicle_login_logout_current_vehicle_info_text"), vehicle ?: "")
            styler.updateTextView(currentVehicleInfoTextView, TextStyle.subtitle, infoTextTitle, listOf(HighlightedText(text = vehicle ?: "", shouldBold = true)))

            val btnTitle = String.format(normalize("vehicle_login_log_out_as_driver_button_title"), vehicle ?: "")
            logoutButton.text = btnTitle

            // Logged in shows only the logout section; logged out shows only the search section.
            searchContainer.visibility = View.GONE
            logoutContainer.visibility = View.VISIBLE
        } else {
            searchContainer.visibility = View.VISIBLE
            logoutContainer.visibility = View.GONE
        }
    }

    private fun setupListeners() {
        helpLayout.setOnClickListener { onHelpClicked(it) }
        searchEditText.setOnFocusChangeListener { v, hasFocus -> onSearchFocusChanged(v, hasFocus) }
        // Only the IME search action runs the search and consumes the event; other actions return
        // false so the default handling still applies.
        searchEditText.setOnEditorActionListener { _, actionId, _ -> if (actionId == EditorInfo.IME_ACTION_SEARCH) { searchRegNumber(); true } else false }

        searchButton.setOnClickListener { onSearchClicked(it) }
        logoutButton.setOnClickListener { onLogoutClicked(it) }
        scanButton.setOnClickListener { onScanClicked(it) }
    }

    /**
     * The help row only dismisses the keyboard; it does not open anything.
     */
    private fun onHelpClicked(view: View) {
        KeyboardUtils.dismissKeyboard(requireContext())
    }

    private fun onSearchClicked(view: View) {
        searchRegNumber()
    }

    /**
     * Logging out goes through editMachine rather than logout directly.
     */
    private fun onLogoutClicked(view: View) {
        KeyboardUtils.dismissKeyboard(requireContext())
        viewModel.editMachine()
    }

    private fun onScanClicked(view: View) {
        KeyboardUtils.dismissKeyboard(requireContext())
        viewModel.fireDismiss()
    }

    /**
     * updatePlaceholder is called only from this focus listener, so typing alone does not change
     * the placeholder.
     */
    private fun onSearchFocusChanged(v: View, hasFocus: Boolean) {
        updatePlaceholder()
    }

    private fun searchRegNumber() {
        KeyboardUtils.hideKeyboard(requireContext(), searchEditText)

        // Only plain spaces are removed, so "AB 12 345" becomes "AB12345"; the cleaned text is
        // written back to the field before searching.
        val regNumber = searchEditText.text.toString().replace(" ", "")
        searchEditText.setText(regNumber)

        viewModel.searchMachine(regNumber)
    }

    private fun updatePlaceholder() {
        // The placeholder shows only when the field is unfocused and empty.
        if (searchEditText.hasFocus() || searchEditText.text.isNotEmpty()) {
            placeholderTv.visibility = View.GONE
        } else {
            placeholderTv.visibility = View.VISIBLE
        }
    }

    private fun styleInputContainers() {
        // The container gets a white fill, a black border and the registration-number border width
        // and corner radius; the header uses one color for both and no border width.
        styler.updateView(searchRegNumberContainerLayout, R.color.White, R.color.Black, R.dimen.vehicle_login_registration_number_border_width, R.dimen.vehicle_login_registration_number_corner_radius)
        styler.updateView(searchRegNumberHeaderView, R.color.vehicle_login_registration_number_header_background_color, R.color.vehicle_login_registration_number_header_background_color,
            null, R.dimen.vehicle_login_registration_number_corner_radius, true, false, false, true)
    }

    /**
     * Every label comes from normalize with a fixed key.
     */
    private fun bindTexts() {
        placeholderTv.text = normalize("vehicle_login_reg_number_search_placeholder")
        searchButton.text = normalize("search")
        scanButton.text = normalize("scan")
        styler.updateTextView(searchInfoTextView, TextStyle.subtitle, normalize("vehicle_login_login_search_info_text"))
        styler.updateTextView(scanInfoTextView, TextStyle.subtitle, normalize("vehicle_login_login_scan_info_text"))
        styler.updateTextView(logoutInfoTextView, TextStyle.subtitle, normalize("vehicle_login_logout_info_text"))
    }

    private fun styleButtons() {
        // Logout is styled as destructive, while scan and search use the normal style.
        ActionButtonStyler.styleButtonType(requireContext(), logoutButton, ActionButtonType.destructive)
        ActionButtonStyler.styleButtonType(requireContext(), scanButton, ActionButtonType.normal)
        ActionButtonStyler.styleButtonType(requireContext(), searchButton, ActionButtonType.normal)
    }

    /**
     * Loading and the list container are never visible together.
     */
    private fun showLoading() {
        listContainer.visibility = View.GONE
        loading.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        loading.visibility = View.GONE
        listContainer.visibility = View.VISIBLE
    }

    /**
     * Scan entry and manual entry are never visible together; the connection subscription chooses
     * between them.
     */
    private fun showScanEntry() {
        scanContainer.visibility = View.VISIBLE
        manualEntryContainer.visibility = View.GONE
    }

    private fun showManualEntry() {
        scanContainer.visibility = View.GONE
        manualEntryContainer.visibility = View.VISIBLE
    }
}
