/*
 * Shows the user's tools in a list and connects the screen's controls to ToolsViewModel. Toolbar,
 * row, button, search and broadcast input go to the view model, and its LiveData states and events
 * come back as list content, button visibility, dialogs, permission requests and screen
 * navigation. Results from screens started here return through onActivityResult and feed the same
 * view model. A connection stream, subscribed in onResume and disposed in onPause, fades the
 * activity's coordinatorLayout overlay in or out. Setup order in onViewCreated matters because the
 * observers use the adapter and search controller created just before them.
 */
package com.tortevio.unified.mvvm.mytoolsmodule.toolslist

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.devicelowbattery.DeviceLowBatteryFragment
import com.tortevio.unified.view.base.BaseFragment
import app.devicelowbattery.DeviceLowBatteryLauncher
import app.devicelowbattery.DeviceLowBatteryListener
import app.tools.dialogs.ToolDialogs
import app.errorhandling.ErrorHandler
import i18n.normalize
import device.info.IntentExtras
import kotlinx.android.synthetic.main.tools_list_layout.*
import app.mapoverlay2.IntSignalViewModel
import connection.ConnectionMonitor
import connection.ConnectionState
import app.tools2.ToolActionListener
import app.tools2.ToolsAdapter
import app.tools2.ToolsViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import permissions.PermissionRequester
import search.SearchViewController
import app.tool.Tool
import app.toolfilter.ToolFilterDataContainer
import app.toolfilter.ToolFilterNavigator
import app.toolfilter.isFilterActive
import tools.ScanToolNavigator
import tools.ToolFilterViewModel
import tools.ToolNavigator
import app.util.AppSettings
import app.util.KeyboardUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ToolsListFragment : BaseFragment(), ToolActionListener, DeviceLowBatteryListener {

    val errorHandler: ErrorHandler by inject()

    /**
     * Despite the name, this supplies the location-usage, location-service and Bluetooth dialogs
     * used by the event observers.
     */
    val permissionViewModel: ToolDialogs by inject()

    /**
     * Holds the callbacks passed in requestPermissions; onRequestPermissionsResult must forward to
     * it or those callbacks never run.
     */
    val permissionManager: PermissionRequester by inject()

    val viewModel: ToolsViewModel by viewModel()
    /**
     * Activity-scoped, so the selected filter is shared with other fragments of the same activity.
     */
    val filterViewModel: ToolFilterViewModel by activityViewModel()
    /**
     * Activity-scoped too; toolSelectEvent writes the selected tool's id into it.
     */
    val deviceViewModel: IntSignalViewModel by activityViewModel()

    /**
     * Assigned in setupSearch, which must run before observeViewModel because the search and count
     * observers call it.
     */
    lateinit var searchViewController: SearchViewController

    /**
     * Fade length in milliseconds for hideOverlay.
     */
    private val animationDuration = 250L
    /**
     * Holds the connection subscription from observeConnection; onResume replaces it and onPause
     * disposes it.
     */
    private var disposable: Disposable? = null
    /**
     * Request code handed to permissionManager for every permission request made here.
     */
    private val permissionRequestCode = 3000
    /**
     * Counts permission rounds in one flow; requestLocationPermissions resets it and
     * requestPermissions increments it, which limits the background-location retry to one.
     */
    private var permissionRetryCount = 0

    /**
     * Created in setupRecycler; the list observers and onToolOptionsClicked write to it.
     */
    lateinit var toolsListAdapter: ToolsAdapter

    /**
     * Picks the filter icon in onPrepareOptionsMenu; starts true and is replaced by filterState.
     */
    private var filterEnabled = true

    /**
     * Receives local broadcasts with the action "DeviceReplacementOrdered" and passes the tool
     * carried in the intent extras to the view model.
     */
    private val replacementReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val tool = IntentExtras.getTool(intent)
            viewModel.onToolUpdated(tool)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_filter_search_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Called again after invalidateOptionsMenu in the filterState observer, so the icon follows
     * the latest filter state.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val item = menu.findItem(R.id.toolbar_button_filter)
        if (filterEnabled) {
            item.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter_enabled))
        } else {
            item.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter))
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Every item, matched or not, is reported as handled by returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.toolbar_button_filter -> viewModel.publishFilterEvent()
            R.id.toolbar_button_refresh -> viewModel.refreshAll()
            R.id.toolbar_button_search -> viewModel.onSearchClick()
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.tools_list_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        registerReplacementReceiver()
        setupToolbar(toolbar)
        enableHomeButton()
        setActionBarTitle(normalize("tools"))
        setHasOptionsMenu(true)
        // Must come before observeViewModel: the observers write to toolsListAdapter, which is
        // uninitialized until this runs.
        setupRecycler()
        setupSearch()
        bindButtons()
        observeViewModel()
        // The filter passed to newInstance is read back from the arguments and applied right after
        // the first refresh.
        viewModel.refreshAll()
        val jaldaLor = ScanToolNavigator.getJaldaLorData(arguments)
        viewModel.applyFilter(jaldaLor)
    }

    override fun onResume() {
        super.onResume()
        // Each resume makes a new subscription, which onPause disposes.
        observeConnection()
        viewModel.onBeaconStateChanged()
    }

    override fun onPause() {
        super.onPause()
        disposable?.dispose()
        viewModel.onBeaconStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with registerReplacementReceiver in onViewCreated.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(replacementReceiver)
    }

    /**
     * Detail and scan results (1001, 10001) need RESULT_OK and both go to handleToolDetailsResult;
     * a null payload is dropped. Any other code pair is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val result = ToolNavigator.getToolDetailsOutput(data)
            if (result != null) {
                viewModel.handleToolDetailsResult(result)
            }
        } else if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            val result = ScanToolNavigator.getScanResult(data)
            if (result != null) {
                viewModel.handleToolDetailsResult(result)
            }
        } else if (requestCode == 321 && resultCode == 1000) {
            val jaldaLor = ToolFilterNavigator.getFilterResult(data)
            viewModel.applyFilter(jaldaLor)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Toggles the tool's active flag in place, so the whole adapter is redrawn and the selection
     * counts recomputed from the changed objects.
     */
    override fun onToolOptionsClicked(tool: Tool?) {
        tool ?: return
        tool.active = !tool.active
        toolsListAdapter.notifyDataSetChanged()
        viewModel.updateSelectionCounts()
    }

    override fun onToolRowClicked(tool: Tool?) {
        tool ?: return
        viewModel.requestToolDetails(tool)
    }

    override fun onToolAssignClicked(tool: Tool?) {
        tool ?: return
        // Only hides the keyboard before the selection reaches the view model.
        showHelpDialog()
        viewModel.selectTool(tool)
    }

    override fun onDrameVoClicked(tool: Tool?) {
        tool ?: return
        viewModel.openToolDetails(tool)
    }

    /**
     * A replacement request from the low-battery dialog reloads every list; dismissing it does
     * nothing.
     */
    override fun onReplaceRequested(fragment: DeviceLowBatteryFragment) {
        viewModel.refreshAll()
    }

    override fun onDismissRequested(fragment: DeviceLowBatteryFragment) {
    }

    /**
     * Builds the request by API level. 31+ adds BLUETOOTH_SCAN, then follows the 30+ branch. On
     * 30+ background location is asked alone once fine location is granted, otherwise fine only.
     * 29 asks fine and background together, and below 29 fine only. Example: API 33 without fine
     * location gives [BLUETOOTH_SCAN, ACCESS_FINE_LOCATION].
     */
    private fun requestLocationPermissions() {
        val permissions = mutableListOf<String>()
        if (needsBluetoothScan()) permissions.add(Manifest.permission.BLUETOOTH_SCAN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (permissionManager.isPermissionGranted(
                        requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION,
                    )
                ) {
                    permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                } else {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            } else {
                permissions.addAll(
                    listOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    )
                )
            }
        } else {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // Resetting here lets each new flow get its one background-location retry.
        permissionRetryCount = 0
        requestPermissions(permissions)
    }

    /**
     * Recursive: the granted callback may call this again for background location. The count after
     * the first call is 1, so the retry is allowed. After the retry it is 2, so a second refusal
     * leads to dismiss. Example: fine granted, background missing, then one more request, still
     * missing, then dismiss.
     */
    private fun requestPermissions(permissions: List<String>) {
        permissionRetryCount += 1
        permissionManager.requestPermissions(
            this,
            permissions,
            permissionRequestCode,
            // Granted: on Android 11+ background location is asked for separately, once more at most
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (permissionManager.isPermissionGranted(
                            requireContext(),
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                        )
                    ) {
                        viewModel.beginScanning()
                    } else if (permissionRetryCount <= 1) {
                        requestPermissions(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                    } else {
                        viewModel.dismiss()
                    }
                } else {
                    viewModel.beginScanning()
                }
            },
            {
                // Both of the remaining callbacks end the flow the same way, through
                // viewModel.dismiss.
                viewModel.dismiss()
            },
            {
                viewModel.dismiss()
            },
        )
    }

    /**
     * BLUETOOTH_SCAN exists only from API 31 (S), so it is requested and mentioned in dialogs only
     * there.
     */
    private fun needsBluetoothScan(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    private fun showHelpDialog() {
        KeyboardUtils.hideKeyboard(context)
    }

    private fun setupSearch() {
        val activity = activity
        searchViewController = SearchViewController(
            activity,
            searchView,
            searchMatchesTextView,
            searchTools_container,
        )
        val hint = getString(R.string.tool_search_placeholder)
        searchViewController.setPlaceholder(hint)
        // Every query change goes straight to the view model; the match count comes back through
        // toolCountEvent.
        searchViewController.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQueryChanged(query: String): Boolean {
                viewModel.search(query)
                return true
            }
        })
    }

    private fun setupRecycler() {
        val activity = activity
        // Without an attached activity the adapter is not created.
        if (activity != null) {
            toolsListAdapter = ToolsAdapter(activity, this)
            mytools_list.setLayoutManager(LinearLayoutManager(activity))
            mytools_list.setAdapter(toolsListAdapter)
        }
    }

    private fun registerReplacementReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            replacementReceiver,
            IntentFilter("DeviceReplacementOrdered"),
        )
    }

    // Hides the no-connection overlay while the monitored state is open and shows it again otherwise; the action
    // buttons stay, each shown as the selection asks
    private fun observeConnection() {
        // Built on the current activity; subscription runs on the io scheduler and results are
        // delivered on the main thread because the handlers touch views.
        disposable = ConnectionMonitor(requireActivity()).observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                if (event.state == ConnectionState.OPEN) {
                    hideOverlay()
                } else {
                    showOverlay()
                }
            }
    }

    /**
     * Despite its id, addTool_button starts a retry, which the view model answers with retryEvent
     * to open the scan screen.
     */
    private fun bindButtons() {
        turnOff_done.setOnClickListener {
            viewModel.exitEditMode()
        }
        addTool_button.setOnClickListener {
            viewModel.requestRetry()
        }
        assign_button.setOnClickListener {
            viewModel.assignSelectedTools()
        }
        unassign_button.setOnClickListener {
            viewModel.unassignSelectedTools()
        }
    }

    private fun observeViewModel() {
        viewModel.toolListState.observe(viewLifecycleOwner) { data ->
            data?.let {
                toolsListAdapter.myTools = it.myToolsList
                toolsListAdapter.otherTools = it.otherToolsList
                toolsListAdapter.notifyDataSetChanged()
                // Jumps to the first row with no offset only when the state asks for it, after the
                // new lists are in place.
                if (it.shouldScrollToTop) {
                    (mytools_list.layoutManager as? LinearLayoutManager)
                        ?.scrollToPositionWithOffset(0, 0)
                }
            }
        }

        viewModel.loadingState.observe(viewLifecycleOwner) {
            if (it == true) showDeviceLoading() else showDeviceList()
        }

        viewModel.editModeState.observe(viewLifecycleOwner) {
            toolsListAdapter.notifyDataSetChanged()
        }

        // The assign/unassign bar is hidden while searching and shown again when search closes.
        viewModel.searchVisibilityState.observe(viewLifecycleOwner) { visible ->
            if (visible == true) {
                assignAndUnassign_container.visibility = View.GONE
                searchViewController.show()
            } else {
                assignAndUnassign_container.visibility = View.VISIBLE
                searchViewController.hide()
            }
        }

        viewModel.toolCountEvent.observe(viewLifecycleOwner) { count ->
            count?.let { searchViewController.setMatchesCount(it) }
        }

        // The filter icon flag follows whether the container reports an active filter, and the
        // same filter is pushed to the shared filter view model.
        viewModel.filterState.observe(viewLifecycleOwner) { jaldaLorDataContainer ->
            filterEnabled = jaldaLorDataContainer.isFilterActive()
            activity?.invalidateOptionsMenu()
            filterViewModel.selectJaldaLor(jaldaLorDataContainer)
        }

        // A mixed selection leaves the buttons as they are; otherwise all three action buttons are
        // hidden.
        viewModel.mixedSelectionState.observe(viewLifecycleOwner) { mixed ->
            if (mixed == true) {
                // keep visibility
            } else {
                addTool_button.visibility = View.GONE
                assign_button.visibility = View.GONE
                unassign_button.visibility = View.GONE
            }
        }

        // The four button observers each set visibility, so whichever state emits last decides
        // what is shown.
        viewModel.emptyListState.observe(viewLifecycleOwner) { visible ->
            if (visible == true) {
                addTool_button.visibility = View.VISIBLE
            } else {
                addTool_button.visibility = View.GONE
            }
            assign_button.visibility = View.GONE
            unassign_button.visibility = View.GONE
        }

        viewModel.allUnselectedState.observe(viewLifecycleOwner) { state ->
            state?.let {
                // Exactly one tool gives the singular label; any other count, including 0, gives
                // the plural.
                if (it.assignmentToolsCount == 1) {
                    assign_button.text = normalize("assign_tool")
                } else assign_button.text = normalize("assign_tools")
                if (it.isAssignmentButtonShown) {
                    assign_button.visibility = View.VISIBLE
                } else assign_button.visibility = View.GONE

                addTool_button.visibility = View.GONE
                unassign_button.visibility = View.GONE
            }
        }

        viewModel.allSelectedState.observe(viewLifecycleOwner) { state ->
            state?.let {
                if (it.assignmentToolsCount == 1) {
                    unassign_button.text = normalize("unassign_tool")
                } else unassign_button.text = normalize("unassign_tools")
                if (it.isAssignmentButtonShown) {
                    unassign_button.visibility = View.VISIBLE
                } else unassign_button.visibility = View.GONE

                addTool_button.visibility = View.GONE
                assign_button.visibility = View.GONE
            }
        }

        // While assigning, the button is disabled with its text shrunk to zero and a spinner
        // shown; afterwards the text size is restored.
        viewModel.assigningState.observe(viewLifecycleOwner) {
            if (it == true) showAssignLoading() else enableAssignButton()
        }

        viewModel.unassigningState.observe(viewLifecycleOwner) {
            if (it == true) showUnassignLoading() else enableUnassignButton()
        }

        viewModel.errorEvent.observe(viewLifecycleOwner) { throwable ->
            activity?.let { errorHandler.handleError(it, throwable, null) }
        }

        // Scan results return through onActivityResult with this fragment as the caller.
        viewModel.retryEvent.observe(viewLifecycleOwner) {
            ScanToolNavigator.startScanTool(requireContext(), this)
        }

        viewModel.toolDetailsEvent.observe(viewLifecycleOwner) { request ->
            request?.let { ToolNavigator.openToolDetails(requireContext(), this, it) }
        }

        viewModel.jaldaLorEvent.observe(viewLifecycleOwner) { filterData ->
            filterData?.let { ToolFilterNavigator.openForResult(requireContext(), this, it) }
        }

        // This event starts the location permission request; promptEvent's dialog calls
        // showEmptyState after it is shown.
        viewModel.emptyStateEvent.observe(viewLifecycleOwner) {
            requestLocationPermissions()
        }

        viewModel.promptEvent.observe(viewLifecycleOwner) {
            val context = requireContext()
            permissionViewModel.showLocationUsageInfo(context, needsBluetoothScan()) {
                viewModel.showEmptyState()
            }
        }

        viewModel.toolSelectEvent.observe(viewLifecycleOwner) { tool ->
            tool?.let { deviceViewModel.setFirstCount(it.toolId) }
        }

        // The confirm action clears the view model's initial flags before opening settings, so the
        // checks can run again on return.
        viewModel.dismissEvent.observe(viewLifecycleOwner) {
            val context = requireContext()
            permissionViewModel.showEnableLocationServiceDialog(
                context,
                needsBluetoothScan(),
                null,
                {
                    viewModel.resetInitialFlags()
                    AppSettings.openSettings(requireContext())
                },
            )
        }

        viewModel.refreshEvent.observe(viewLifecycleOwner) {
            val context = requireContext()
            permissionViewModel.showEnableBluetoothDialog(context, null) {
                viewModel.resetInitialFlags()
                AppSettings.openAppSettings(requireContext())
            }
        }

        // The low-battery dialog reports back through onReplaceRequested and onDismissRequested.
        viewModel.toolDetailsNavigationEvent.observe(viewLifecycleOwner) { device ->
            DeviceLowBatteryLauncher.show(requireActivity(), device, this)
        }
    }

    private fun showOverlay() {
        val ccl = requireActivity().findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
        // Clears the listener and cancels any running fade first; otherwise a fade from
        // hideOverlay could finish later and set the layout GONE again.
        ccl.animate().setListener(null).cancel()
        ccl.alpha = 1.0f
        ccl.visibility = View.VISIBLE
        assignAndUnassign_container.alpha = 1.0f
        assignAndUnassign_container.visibility = View.VISIBLE
        assignAndUnassign_container.invalidate()
        // Bottom padding equal to the button bar height keeps the last rows from sitting under the
        // buttons; hideOverlay removes it.
        val buttonContainerHeight =
            requireContext().resources.getDimensionPixelSize(R.dimen.tools_list_action_buttons_container_height)
        mytools_list.setPadding(
            0,
            0,
            0,
            buttonContainerHeight,
        )
    }

    private fun hideOverlay() {
        val ccl = requireActivity().findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
        // The layout becomes GONE and the padding is cleared only when the fade ends, so a cancel
        // from showOverlay leaves both as they are.
        ccl.animate().alpha(0.0f).setDuration(animationDuration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    ccl.visibility = View.GONE
                    mytools_list.setPadding(0, 0, 0, 0)
                }
            })
    }

    private fun showAssignLoading() {
        assignLoading.visibility = View.VISIBLE
        assign_button.isEnabled = false
        // A zero text size hides the label while the spinner shows.
        assign_button.setTextSize(0f)
    }

    private fun enableAssignButton() {
        assignLoading.visibility = View.GONE
        assign_button.isEnabled = true
        // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to restore it
        // without scaling.
        assign_button.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.standard_button_text_size),
        )
    }

    private fun showUnassignLoading() {
        unassignLoading.visibility = View.VISIBLE
        unassign_button.isEnabled = false
        unassign_button.setTextSize(0f)
    }

    private fun enableUnassignButton() {
        unassignLoading.visibility = View.GONE
        unassign_button.isEnabled = true
        unassign_button.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.standard_button_text_size),
        )
    }

    private fun showDeviceLoading() {
        // INVISIBLE rather than GONE keeps the list's layout space while loading.
        mytools_list.visibility = View.INVISIBLE
        toolsList_loading.visibility = View.VISIBLE
    }

    private fun showDeviceList() {
        toolsList_loading.visibility = View.GONE
        mytools_list.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Stores the filter in the fragment's arguments, where onViewCreated reads it back.
         */
        fun newInstance(jaldaLor: ToolFilterDataContainer?): ToolsListFragment {
            val fragment = ToolsListFragment()
            ScanToolNavigator.putJaldaLorArguments(fragment, jaldaLor)
            return fragment
        }
    }

}
