/*
 * Runs the main menu screen. It shows a grid of module cells, binds the screen states and one-off
 * events of the activity-scoped DashboardViewModel to view changes, dialogs, coach marks and
 * navigation, and passes user input back to that view model. onViewCreated sets things up in a
 * fixed order: the grid adapter must exist before bindViewModel's module-list observer writes to
 * it, and the click listeners and local broadcast receivers come next. Only after that is the
 * pending push notice handed over and the session restarted. The local broadcast receivers are
 * registered in onViewCreated and unregistered in onDestroyView, so they live exactly as long as
 * the view. Activity results, permission results and coach-mark dismissals are routed back into
 * the view model.
 */
package com.tortevio.unified.mvvm.mainmenu.mainmenu

import app.access.UserAccess
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingOperations
import coachmark.Alignment
import coachmark.CoachMarkConfig
import coachmark.CoachMarkListener
import coachmark.CoachMarkManager
import coachmark.VerticalPlacement
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mycarmodule.MyCarTabActivity
import com.tortevio.unified.view.base.BaseFragment
import app.dashboard.DashboardViewModel
import app.dashboard.ModuleClickListener
import app.dashboard.ModuleListAdapter
import app.device.Device
import app.devicemessages.TabDefaultView
import app.dialog.MessageManager
import driverlight.ui.DriverLightNavigator
import app.errorhandling.ErrorHandler
import app.fleet2.MenuItem2
import i18n.normalize
import app.machines3.ModuleItem
import app.machines3.QuickActionMenuItemType
import app.messaging.dialog.MessageDialogs
import geometry.DisplayMetricsUtils
import app.modules.ModulesListNavigator
import app.navigation.ActivityNavigation
import app.navigation.QuickActionHandler
import app.notification2.NotificationCallback
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import permissions.PermissionRequester
import app.push.PushNotificationHandler
import app.quickactions.InstallDeviceQuickActionMenu
import simpleinstall.SimpleInstallInputDataContainer
import simpleinstall.SimpleInstallNavigation
import simpleinstall.TipDisplayOption
import app.trips2.TripsIntentHelper
import app.util.DensityUtils
import app.device2.VehicleLoginNavigation

/**
 * Acts as the grid's click listener, the coach mark listener and a notification callback. onAccept
 * and onDecline switch between the module grid and its loading spinner.
 */
class MainMenuFragment : BaseFragment(), ModuleClickListener, CoachMarkListener, NotificationCallback {
    /**
     * Scoped to the host activity through activityViewModel, so its state outlives this fragment's
     * view, and any fragment of the same activity that asks for it this way gets the same
     * instance.
     */
    private val viewModel: DashboardViewModel by activityViewModel()
    /**
     * Created in setUpRecycler and filled by the module-list observer in bindViewModel. It is
     * lateinit, so reading it before onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var mainMenuGridAdapter: ModuleListAdapter
    /**
     * Created on the first coach mark and reused for later ones, with this fragment registered as
     * its listener.
     */
    private var coachMarkView: CoachMarkManager? = null
    private val dialogManager: BillingOperations by inject()
    private val dialogHelper: MessageDialogs by inject()
    private val errorHandler: ErrorHandler by inject()
    private val quickActionManager: MessageManager by inject()
    private val vehicleSource: InstallDeviceQuickActionMenu by inject()
    private val navigator: QuickActionHandler by inject()
    private val deepLinkParser: PushNotificationHandler by inject()
    private val permissionRequester: PermissionRequester by inject()
    /**
     * Request code for the notification permission request in bindViewModel; results come back
     * through onRequestPermissionsResult.
     */
    private val permissionRequestCode = 1000
    private val myCarSession: UserAccess by inject()

    /**
     * Each local receiver ignores the intent's contents and makes a single view model call. All
     * four are registered in onViewCreated and unregistered in onDestroyView.
     */
    private val userDataUpdateStartedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.checkNoDevices()
        }
    }
    private val userDataUpdateFinishedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.finishSetup()
        }
    }

    private val supportUnreadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.refreshTripCount()
        }
    }

    private val supportUserLoggedInReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.updateTripCountNow()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_menu_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpRecycler()
        bindViewModel()
        setUpClickListeners()
        registerUserDataReceivers()
        registerSupportReceivers()
        // Null is passed on when the fragment has no activity or the activity has no intent; the
        // result is set as the pending notice either way.
        val notification = activity?.intent?.let { deepLinkParser.getNotificationFromIntent(it) }

        // bindViewModel has already attached the observers, so any event the view model emits from
        // these two calls reaches this fragment.
        viewModel.setPendingNotice(notification)
        viewModel.onSessionRestart()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so permissionRequester sees the results of requests it started for this
        // fragment, such as the notification permission request.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, which comes after onSessionRestart in
        // onViewCreated.
        viewModel.startSession()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the registration in onViewCreated. onDestroyView comes before onDetach, so
        // requireContext still has a context here.
        unregisterUserDataReceivers()
        unregisterSupportReceivers()
    }

    /**
     * Accepting shows the loading spinner in place of the module grid; declining shows the grid
     * again.
     */
    override fun onAccept() {
        showModulesLoading()
    }

    override fun onDecline() {
        showModuleList()
    }

    /**
     * Each branch checks its own request and result code pair. The request codes differ, so at
     * most one branch runs for a given result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Either of these two request codes, together with result 2000, reloads the checked-in
        // state.
        if (requestCode == 20000 || requestCode == 20001) {
            if (resultCode == 2000) {
                viewModel.refreshCheckedIn()
            }
        }
        if (requestCode == 7005 && resultCode == 10000) {
            viewModel.openPendingModule()
        }
        if (requestCode == 100) {
            if (resultCode == 1000) {
                viewModel.clearPendingModule()
            }
        }


        if (requestCode == 10005 && resultCode == 10008) {
            // MyCarTabActivity opens only if the user has the myCar module and a valid user id;
            // otherwise this result has no effect.
            if (myCarSession.hasModule(MenuItem2.myCar) && myCarSession.hasValidUserId()) {
                val intent = Intent(requireContext(), MyCarTabActivity::class.java)
                // putShouldShowMelreFenFlow is set to true on the intent before launch.
                TripsIntentHelper.putShouldShowMelreFenFlow(intent, true)
                startActivity(intent)
            }
        }
    }

    /**
     * Hides the whole driver id light container. showDriverIdLightLayout reverses it, and the
     * checked-in flag observer chooses between the two.
     */
    private fun hideDriverIdLight() {
        requireView().findViewById<RelativeLayout>(ViewIds.driverIdLightLayoutContainer).visibility = View.GONE
    }

    /**
     * Idle state: spinner hidden, arrow shown, button enabled. The text size is restored here
     * because showDriverIdLightLoading sets it to zero, and without this the title would stay
     * invisible.
     */
    private fun showDriverIdLightIdle() {
        requireView().findViewById<ProgressBar>(ViewIds.driverIdLightProgressBar).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.driverIdLightArrowImage).visibility = View.VISIBLE
        // getDimension returns pixels, so COMPLEX_UNIT_PX is required; the plain textSize setter
        // would treat the value as sp and scale it again.
        requireView().findViewById<Button>(ViewIds.driverIdLightButton).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.driver_id_light_button_title_text_size))
        requireView().findViewById<Button>(ViewIds.driverIdLightButton).isEnabled = true
    }

    private fun showDriverIdLightLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.driverIdLightProgressBar).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.driverIdLightArrowImage).visibility = View.GONE
        // A text size of 0 hides the title while the spinner runs. The button is disabled so that
        // no further publishCheckedInVehicle call can start from it until idle.
        requireView().findViewById<Button>(ViewIds.driverIdLightButton).textSize = 0f
        requireView().findViewById<Button>(ViewIds.driverIdLightButton).isEnabled = false
    }

    private fun showDriverIdLightLayout() {
        requireView().findViewById<RelativeLayout>(ViewIds.driverIdLightLayoutContainer).visibility = View.VISIBLE
    }

    private fun showModuleList() {
        requireView().findViewById<RecyclerView>(ViewIds.mainMenuRecyclerView).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.mainMenuProgressBar).visibility = View.GONE
    }

    /**
     * Used while the no-devices flag is true and after onAccept; showModuleList is its inverse.
     */
    private fun showModulesLoading() {
        requireView().findViewById<RecyclerView>(ViewIds.mainMenuRecyclerView).visibility = View.GONE
        requireView().findViewById<ProgressBar>(ViewIds.mainMenuProgressBar).visibility = View.VISIBLE
    }

    /**
     * Launches the NordeTor simple-install screen for the emitted device with tips optional,
     * passing this fragment as the caller.
     */
    private fun showBannerFor(device: Device) {
        val inputData = SimpleInstallInputDataContainer(device, null, TipDisplayOption.optional, true)
        SimpleInstallNavigation.launchNordeTor(requireContext(), this, inputData)
    }

    private fun registerSupportReceivers() {
        // The action strings must match the ones the senders broadcast exactly; if they differ,
        // the receiver never fires.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(supportUnreadReceiver, IntentFilter("SupportUnreadConversationCountUpdated"))
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(supportUserLoggedInReceiver, IntentFilter("SupportUserLoggedIn"))
    }

    private fun unregisterSupportReceivers() {
        // LocalBroadcastManager.unregisterReceiver drops every filter the receiver was registered
        // with.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(supportUnreadReceiver)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(supportUserLoggedInReceiver)
    }

    private fun registerUserDataReceivers() {
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(userDataUpdateStartedReceiver, IntentFilter("UserDataUpdateStarted"))
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(userDataUpdateFinishedReceiver, IntentFilter("UserDataUpdateFinished"))
    }

    private fun unregisterUserDataReceivers() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(userDataUpdateStartedReceiver)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(userDataUpdateFinishedReceiver)
    }

    private fun sendUserDataUpdateRequired() {
        // This fragment only posts UserDataUpdateRequired and never registers for it itself. It is
        // sent in response to the view model's reload event.
        val intent = Intent("UserDataUpdateRequired")
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    private fun setUpClickListeners() {
        // Both buttons only notify the view model; whatever opens afterwards follows from the
        // events observed in bindViewModel.
        requireView().findViewById<ImageButton>(ViewIds.quickActionMenuButton).setOnClickListener { viewModel.triggerRefresh() }
        requireView().findViewById<Button>(ViewIds.driverIdLightButton).setOnClickListener { viewModel.publishCheckedInVehicle() }
    }

    private fun setUpRecycler() {
        // The span count is computed once per view creation from the screen width and does not
        // follow later width changes.
        activity?.let {
            mainMenuGridAdapter = ModuleListAdapter(it, this)
            val spanCount = calculateGridSpan()
            requireView().findViewById<RecyclerView>(ViewIds.mainMenuRecyclerView).layoutManager = GridLayoutManager(it, spanCount)
            requireView().findViewById<RecyclerView>(ViewIds.mainMenuRecyclerView).adapter = mainMenuGridAdapter
        }
    }


    /**
     * Checked-in look: positive style, the given title and the arrow turned to 180 degrees.
     * setDriverIdLightInactive uses normal style and 0 degrees. Both animate to an absolute angle,
     * so repeating a state shows no movement.
     */
    private fun setDriverIdLightActive(title: String) {
        val view = requireView()
        val context = requireContext()
        val button = view.findViewById<Button>(ViewIds.driverIdLightButton)
        ActionButtonStyler.styleButtonType(context, button, ActionButtonType.positive)
        button.text = title
        view.findViewById<ImageView>(ViewIds.driverIdLightArrowImage).animate().rotation(180f)
    }

    private fun setDriverIdLightInactive(title: String) {
        val view = requireView()
        val context = requireContext()
        val button = view.findViewById<Button>(ViewIds.driverIdLightButton)
        ActionButtonStyler.styleButtonType(context, button, ActionButtonType.normal)
        button.text = title
        view.findViewById<ImageView>(ViewIds.driverIdLightArrowImage).animate().rotation(0f)
    }

    /**
     * Every coach mark shown through showCoachMarkOverlay ends here, and its config, possibly
     * null, goes to applyDeviceSwitch.
     */
    override fun onDismiss(config: CoachMarkConfig?) {
        viewModel.applyDeviceSwitch(config)
    }

    /**
     * The single manager is attached again before every show, so it always points at the current
     * target layout and its container, plus the parent and data-container layouts.
     */
    private fun showCoachMarkOverlay(config: CoachMarkConfig, rootLayout: ViewGroup, rootLayoutContainer: ViewGroup) {
        if (coachMarkView == null) {
            coachMarkView = CoachMarkManager(requireContext())
            coachMarkView?.listener = this
        }
        coachMarkView?.attach(requireView().findViewById<RelativeLayout>(ViewIds.parentLayout), requireView().findViewById<RelativeLayout>(ViewIds.dataContainerLayout), rootLayout, rootLayoutContainer)
        coachMarkView?.show(config, requireActivity())
    }


    private fun showDriverIdLightCoachMark() {
        val config = CoachMarkConfig()
        // Differs from the quick action marks: 5 dp padding and corner radius 8, placed below the
        // driver id light button and centered.
        config.targetId = QuickActionMenuItemType.garmeTiaButton.type
        config.title = normalize("coach_mark_main_menu_driver_light_button_title")
        config.description = normalize("coach_mark_main_menu_driver_light_button_description")
        val view = requireView().findViewById<Button>(ViewIds.driverIdLightButton)
        config.highlightFrame = getHighlightRect(view, 5.0)
        config.highlightCornerRadius = 8.0
        config.position = VerticalPlacement.bottom
        config.alignment = Alignment.center
        showCoachMarkOverlay(config, requireView().findViewById<LinearLayout>(ViewIds.driverIdLightLayout), requireView().findViewById<RelativeLayout>(ViewIds.driverIdLightLayoutContainer))
    }

    private fun showQuickActionCoachMark() {
        // Both quick action coach marks highlight the same quick action menu button and use the
        // same layouts; only the target type and texts differ.
        val config = buildQuickActionCoachMark(QuickActionMenuItemType.quickActionMenuButton, normalize("coach_mark_quick_menu_button_title"), normalize("coach_mark_quick_menu_button_description"))
        showCoachMarkOverlay(config, requireView().findViewById<RelativeLayout>(ViewIds.quickActionMenuLayout), requireView().findViewById<RelativeLayout>(ViewIds.quickActionMenuLayoutContainer))
    }

    private fun showCreateAccountCoachMark() {
        val config = buildQuickActionCoachMark(QuickActionMenuItemType.quickActionMenuCreateAccount, normalize("coach_mark_quick_menu_create_account_title"), normalize("coach_mark_quick_menu_create_account_description"))
        showCoachMarkOverlay(config, requireView().findViewById<RelativeLayout>(ViewIds.quickActionMenuLayout), requireView().findViewById<RelativeLayout>(ViewIds.quickActionMenuLayoutContainer))
    }

    // Screen rect of the view, grown on every side by the padding given in dp
    private fun getHighlightRect(view: View, padding: Double): RectF {
        val mainMenuRect = DisplayMetricsUtils.getViewRect(requireContext(), view)
        // The dp padding is converted to pixels and truncated before widening. For example, 15 dp
        // at density 2.75 gives 41.25, so 41 px are added on each side.
        val px = DensityUtils.dpToPx(padding).toInt().toFloat()
        return RectF(mainMenuRect.left - px, mainMenuRect.top - px, mainMenuRect.right + px, mainMenuRect.bottom + px)
    }

    /**
     * Shared config for marks on the quick action menu button: 15 dp padding, corner radius 16,
     * shown above the button and right-aligned.
     */
    private fun buildQuickActionCoachMark(type: QuickActionMenuItemType, title: String, description: String): CoachMarkConfig {
        val config = CoachMarkConfig()
        config.targetId = type.type
        config.title = title
        config.description = description
        val view = requireView().findViewById<ImageButton>(ViewIds.quickActionMenuButton)
        config.highlightFrame = getHighlightRect(view, 15.0)
        config.highlightCornerRadius = 16.0
        config.position = VerticalPlacement.top
        config.alignment = Alignment.right
        return config
    }

    override fun onModuleSelected(moduleItem: ModuleItem) {
        // Grid taps only notify the view model; this fragment opens no screen here itself.
        viewModel.openModuleItem(moduleItem)
    }

    // Number of module cells that fit into the screen width between the content margins
    private fun calculateGridSpan(): Int {
        val screenWidth = DisplayMetricsUtils.getScreenWidth(requireContext())
        val itemWidth = resources.getDimension(R.dimen.main_menu_module_cell_width)
        val paddingLeft = resources.getDimension(R.dimen.main_menu_content_margin_start)
        val paddingRight = resources.getDimension(R.dimen.main_menu_content_margin_end)
        // The division truncates. For example, a screen of 1080 px, margins of 48 and 48 px and
        // cells of 300 px give (1080 − 96) / 300 = 3.28, which becomes 3 columns.
        return ((screenWidth - paddingLeft - paddingRight) / itemWidth).toInt()
    }

    private fun bindViewModel() {
        // The observers are tied to viewLifecycleOwner, so they stop with the view and are
        // attached fresh on the next onViewCreated without piling up.
        viewModel.getModuleItems().observe(viewLifecycleOwner) { list ->
            mainMenuGridAdapter.moduleItems = list
            // The whole list is replaced, so every row is rebound rather than only the changed
            // ones.
            mainMenuGridAdapter.notifyDataSetChanged()
        }
        viewModel.getDeviceSelectedEvent().observe(viewLifecycleOwner) { showBannerFor(it) }
        viewModel.getReloadEvent().observe(viewLifecycleOwner) { sendUserDataUpdateRequired() }
        viewModel.getCheckedInFlag().observe(viewLifecycleOwner) { if (it) showDriverIdLightLayout() else hideDriverIdLight() }
        viewModel.getLoadingFlag().observe(viewLifecycleOwner) { if (it) showDriverIdLightLoading() else showDriverIdLightIdle() }
        viewModel.getCheckInStatus().observe(viewLifecycleOwner) { if (it.isCheckedIn) setDriverIdLightActive(it.title) else setDriverIdLightInactive(it.title) }
        // Comparing with true treats a null flag as false, which shows the grid.
        viewModel.getNoDevicesFlag().observe(viewLifecycleOwner) { if (it == true) showModulesLoading() else showModuleList() }
        viewModel.getFleetEvent().observe(viewLifecycleOwner) {
            // queryPurchases gets three callbacks: the first triggers checkout, the second
            // check-in, and the third does nothing.
            dialogManager.queryPurchases(requireContext(), {
                viewModel.triggerCheckout()
            }, { viewModel.triggerCheckIn() }, {
            })
        }
        viewModel.getMultipleModulesEvent().observe(viewLifecycleOwner) {
            // The first callback triggers a reset; the second clears the trip selection.
            dialogHelper.showChooseDefaultModuleDialog(requireContext(), {
                viewModel.triggerReset()
            }, {
                viewModel.clearTripSelection()
            })
        }
        viewModel.getInitialPromptEvent().observe(viewLifecycleOwner) {
            // Both outcomes of the push notifications tip lead to the same requestRefreshOnResume
            // call.
            dialogHelper.showPushNotificationsTip(requireContext(), {
                viewModel.requestRefreshOnResume()
            }, {
                viewModel.requestRefreshOnResume()
            })
        }
        // Launched for a result with this fragment as the receiver, so the outcome comes back
        // through onActivityResult.
        viewModel.getResetEvent().observe(viewLifecycleOwner) { ModulesListNavigator.launchForResult(requireActivity(), this, false) }
        viewModel.getDailyCheckEvent().observe(viewLifecycleOwner) { ActivityNavigation.openDailyCheck(requireContext(), this) }
        viewModel.getInstallationEvent().observe(viewLifecycleOwner) { ActivityNavigation.openInstallation(requireContext(), this, TabDefaultView.list) }
        viewModel.getToolInstallationEvent().observe(viewLifecycleOwner) { ActivityNavigation.openToolsInstallation(requireContext(), this) }
        viewModel.getExpensesEvent().observe(viewLifecycleOwner) { ActivityNavigation.openExpenses(requireContext(), this) }
        viewModel.getDocumentsEvent().observe(viewLifecycleOwner) { ActivityNavigation.openDocuments(requireContext(), this) }
        viewModel.getMachinesEvent().observe(viewLifecycleOwner) { ActivityNavigation.openMachines(requireContext(), this) }
        viewModel.getTemperatureEvent().observe(viewLifecycleOwner) { ActivityNavigation.openTemperature(requireContext(), this) }
        viewModel.getTimeFillingEvent().observe(viewLifecycleOwner) { ActivityNavigation.openTimeFiling(requireContext(), this) }
        viewModel.getOperationEvent().observe(viewLifecycleOwner) { ActivityNavigation.openOperation(requireContext(), this) }
        viewModel.getMyTripsEvent().observe(viewLifecycleOwner) { ActivityNavigation.openMyTrips(requireContext(), this) }
        viewModel.getManageJournalEvent().observe(viewLifecycleOwner) { ActivityNavigation.openManageJournal(requireContext(), this) }
        viewModel.getVehicleControlEvent().observe(viewLifecycleOwner) { ActivityNavigation.openVehicleControl(requireContext(), this) }
        viewModel.getWorkOrderEvent().observe(viewLifecycleOwner) { ActivityNavigation.openWorkOrder(requireContext(), this) }
        viewModel.getRentalEvent().observe(viewLifecycleOwner) { ActivityNavigation.openRental(requireContext(), this) }
        viewModel.getMyCarEvent().observe(viewLifecycleOwner) { ActivityNavigation.openMyCar(requireContext(), this) }
        viewModel.getValraLioEvent().observe(viewLifecycleOwner) { ActivityNavigation.openValraLio(requireContext(), this) }
        // Checkout and check-in both open the installation screen, on the list tab and the scan
        // tab respectively; the plain installation event also uses the list tab.
        viewModel.getCheckoutEvent().observe(viewLifecycleOwner) { ActivityNavigation.openInstallation(requireContext(), this, TabDefaultView.list) }
        viewModel.getCheckInEvent().observe(viewLifecycleOwner) { ActivityNavigation.openInstallation(requireContext(), this, TabDefaultView.scan) }
        viewModel.getDrivingBehaviourEvent().observe(viewLifecycleOwner) { ActivityNavigation.openGalreRio(requireContext(), this) }
        viewModel.getMyToolsEvent().observe(viewLifecycleOwner) { VehicleLoginNavigation.openVehicleLogin(requireContext(), this) }
        viewModel.getToolsEvent().observe(viewLifecycleOwner) { ActivityNavigation.openMyTools(requireContext(), this) }
        viewModel.getDriverIdLightEvent().observe(viewLifecycleOwner) { DriverLightNavigator.openTabFromFragment(requireContext(), this) }
        viewModel.getMainMenuEvent().observe(viewLifecycleOwner) { ActivityNavigation.launch(requireContext(), this) }
        viewModel.getOldJournalEvent().observe(viewLifecycleOwner) { ActivityNavigation.openValleVel(requireContext(), this) }
        // The error is dropped when the fragment has no activity.
        viewModel.getErrorEvent().observe(viewLifecycleOwner) { activity?.let { it1 -> errorHandler.handleError(it1, it, null) } }
        // Opens driver light settings for the emitted vehicle, with the last argument set to true.
        viewModel.getCheckedInVehicleEvent().observe(viewLifecycleOwner) { DriverLightNavigator.openSettingsFromFragment(requireContext(), this, it, true) }
        // The no-module event opens the same driver light tab as the driver id light event.
        viewModel.getNoModuleEvent().observe(viewLifecycleOwner) { DriverLightNavigator.openTabFromFragment(requireContext(), this) }
        viewModel.getRefreshEvent().observe(viewLifecycleOwner) {
            // Shows the quick actions built by vehicleSource. Picking an item without a type does
            // nothing; otherwise navigator handles it with MenuItem2.mainMenu.
            quickActionManager.showVehicleChoiceMessage(requireContext(), vehicleSource.buildQuickActions()) { quickActionMenuItem ->
                quickActionMenuItem.type?.let { type ->
                    navigator.handleQuickAction(requireContext(), this, MenuItem2.mainMenu, type)
                }
            }
        }
        // Each of these three navigate events shows one coach mark through the shared overlay
        // manager.
        viewModel.getNavigateTripEvent().observe(viewLifecycleOwner) { showQuickActionCoachMark() }
        viewModel.getNavigateCheckInEvent().observe(viewLifecycleOwner) { showCreateAccountCoachMark() }
        viewModel.getNavigateCheckoutEvent().observe(viewLifecycleOwner) { showDriverIdLightCoachMark() }
        viewModel.getGarmeTiaEvent().observe(viewLifecycleOwner) {
            // Only the first callback acts, by resetting the device; the second is empty.
            dialogManager.scheduleRenewal(requireContext(), {
                viewModel.resetDevice()
            }, { })
        }
        viewModel.getDeviceFoundEvent().observe(viewLifecycleOwner) { device ->
            dialogManager.processOrder(requireContext(), device, {
                viewModel.dismissDevice()
            }, {
                viewModel.selectDevice(it)
            }, { })
        }
        viewModel.getRefreshRequestEvent().observe(viewLifecycleOwner) {
            // From API 33 on, posting notifications needs the POST_NOTIFICATIONS runtime
            // permission; on older versions the flow resumes straight away. If notifications are
            // already enabled, no request is made. Granting resumes the flow, while a permanent
            // denial or a rationale case continues it without the permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val enabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
                if (enabled) {
                    viewModel.resumeFlow()
                } else {
                    val permissions = listOf(Manifest.permission.POST_NOTIFICATIONS)
                    permissionRequester.requestPermissions(this, permissions, permissionRequestCode, onGranted = {
                        viewModel.resumeFlow()
                    }, onPermanentDenied = {
                        viewModel.continueFlow()
                    }, onRationale = {
                        viewModel.continueFlow()
                    })
                }
            } else {
                viewModel.resumeFlow()
            }
        }
        viewModel.getUnreadCount().observe(viewLifecycleOwner) {
            // The badge shows only for a positive count. Zero or a negative count hides it,
            // leaving the old number in the hidden text.
            if (it > 0) {
                requireView().findViewById<TextView>(ViewIds.unreadNotificationsCountText).text = it.toString()
                requireView().findViewById<RelativeLayout>(ViewIds.unreadNotificationsBadge).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.unreadNotificationsBadge).visibility = View.GONE
            }
        }
        // The pending notice opens its own screen, with this fragment passed for both parameters.
        viewModel.getPendingNoticeEvent().observe(viewLifecycleOwner) { it.openScreen(this, this) }
    }

}
