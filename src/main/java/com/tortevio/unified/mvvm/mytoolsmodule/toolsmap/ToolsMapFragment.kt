/*
 * Shows tools on a map, with a filter screen, a tool details screen and a low-battery device
 * screen. The view model drives the screen through LiveData streams that this fragment observes
 * from onViewCreated; each stream opens a screen or updates the toolbar filter icon. Results come
 * back through onActivityResult and go to the view model. Overlay clicks on a tool and local
 * broadcasts about ordered device replacements are also passed to the view model. Live updates run
 * only between onResume and onPause. The broadcast receiver is registered for the lifetime of the
 * view.
 */
package com.tortevio.unified.mvvm.mytoolsmodule.toolsmap

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.devicelowbattery.DeviceLowBatteryFragment
import com.tortevio.unified.mvvm.common.machinesmap.MachinesMapFragment
import app.device.Device
import device.info.IntentExtras
import app.devicelowbattery.DeviceLowBatteryLauncher
import app.devicelowbattery.DeviceLowBatteryListener
import app.mapoverlay2.CellHandler
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.toolfilter.ToolFilterDataContainer
import app.toolfilter.ToolFilterNavigator
import app.toolfilter.isFilterActive
import app.tool.Tool
import app.map.overlay.ToolClickListener
import app.map.overlay.ToolOverlayRenderer
import app.map.overlay.ToolsMapViewModel
import tools.ToolDetailsInputDataContainer
import tools.ScanToolNavigator
import tools.ToolFilterViewModel
import tools.ToolNavigator
import app.util.KeyboardUtils

internal class ToolsMapFragment : MachinesMapFragment<ToolsMapViewModel>(
    ToolsMapViewModel::class
), ToolClickListener, DeviceLowBatteryListener {

    /**
     * Starts as true, so the filter icon shows as enabled until the first filterState arrives and
     * onFilterDataChanged sets the real value.
     */
    private var filterActive = true
    /**
     * Scoped to the activity, so the current filter choice is shared with other fragments of the
     * same activity.
     */
    val filterViewModel: ToolFilterViewModel by activityViewModel()

    /**
     * Handles local broadcasts with the action DeviceReplacementOrdered and passes the tool taken
     * from the intent extras to the view model.
     */
    private val toolsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val tool = IntentExtras.getTool(intent)
            viewModel.onToolUpdated(tool)
        }
    }

    private fun dismissDialog() {
        KeyboardUtils.hideKeyboard(context)
    }

    private fun observeViewModel() {
        // Each container emitted on mapDrawableItems goes straight to the tool details screen.
        viewModel.mapDrawableItems.observe(viewLifecycleOwner) { tool -> openToolDetails(tool) }
        // A container arriving on toolState opens the filter screen; the toolbar filter button
        // asks for it through updateToolState.
        viewModel.toolState.observe(viewLifecycleOwner) { showFilterDialog(it) }
        viewModel.filterState.observe(viewLifecycleOwner) { jaldaLorDataContainer -> onFilterDataChanged(jaldaLorDataContainer) }
        viewModel.locationUnavailableEvent.observe(viewLifecycleOwner) { onLocateRequested() }
        viewModel.beaconItems.observe(viewLifecycleOwner) { device -> onDeviceSelected(device) }
    }

    private fun showFilterDialog(jaldaLorDataContainer: ToolFilterDataContainer?) {
        // A null container opens nothing.
        if (jaldaLorDataContainer != null)
            ToolFilterNavigator.openForResult(
                requireContext(),
                this,
                jaldaLorDataContainer
            )
    }

    private fun onFilterDataChanged(jaldaLorDataContainer: ToolFilterDataContainer) {
        // Stored for onPrepareOptionsMenu; invalidateOptionsMenu rebuilds the toolbar so that the
        // icon matches this value.
        filterActive = jaldaLorDataContainer.isFilterActive()
        activity?.invalidateOptionsMenu()
        filterViewModel.selectJaldaLor(jaldaLorDataContainer)

    }

    private fun onLocateRequested() {
        // The empty lambda means no follow-up action runs after the location error is shown.
        mapHelper.showLocationError(requireContext()) {}
    }

    private fun onDeviceSelected(device: Device) {
        // This fragment is the listener for that screen, so its dismiss and replace callbacks
        // arrive below.
        DeviceLowBatteryLauncher.show(requireActivity(), device, this)
    }

    private fun registerReplacementReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            toolsReceiver,
            IntentFilter("DeviceReplacementOrdered"),
        )
    }

    private fun openToolDetails(toolDetailsDataContainer: ToolDetailsInputDataContainer?) {
        ToolNavigator.openToolDetails(requireContext(), this, toolDetailsDataContainer)
    }

    private fun unregisterReplacementReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(toolsReceiver)
    }

    /**
     * Listening is paired with stopListening in onPause, so updates arrive only while the fragment
     * is resumed.
     */
    override fun onResume() {
        super.onResume()
        viewModel.startListening()
    }

    override fun onPause() {
        super.onPause()
        viewModel.stopListening()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here pairs with the registration in onViewCreated, which keeps one
        // receiver per view.
        unregisterReplacementReceiver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the tool details screen
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // A null output is ignored; otherwise the details screen's result goes to the view
            // model.
            val intentOutput = ToolNavigator.getToolDetailsOutput(data)
            intentOutput?.let { viewModel.onToolDetailsOutput(it) }
        } else if (requestCode == 321 && resultCode == 1000) {
            // Result of the tool filter screen
            val jaldaLorOutputDataContainer = ToolFilterNavigator.getFilterResult(data)
            // The filter screen reports success with result code 1000 rather than RESULT_OK. Its
            // parsed result goes through the same applyFilter that applies the initial filter.
            viewModel.applyFilter(jaldaLorOutputDataContainer)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_filter_search_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the filter button is handled here; every other item falls through to the
        // superclass.
        when (item.itemId) {
            R.id.toolbar_button_filter -> {
                viewModel.updateToolState()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val filterItem = menu.findItem(R.id.toolbar_button_filter)
        // An active filter gets the enabled icon; if the menu has no filter item, the safe call in
        // the else branch does nothing.
        if (filterItem != null && filterActive) {
            filterItem.icon = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.icon_filter_enabled
            )
        } else {
            filterItem?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter)
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun createOverlayFactory(): CellHandler {
        // The map's overlay factory is a ToolOverlayRenderer that reports clicks back to this
        // fragment.
        val overlayRenderer = ToolOverlayRenderer()
        overlayRenderer.clickListener = this
        return overlayRenderer
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerReplacementReceiver()
        observeViewModel()
        // Reads back the filter that newInstance stored in the arguments and applies it after the
        // observers are attached.
        val jaldaLorFromBundle = ScanToolNavigator.getJaldaLorData(arguments)
        viewModel.applyFilter(jaldaLorFromBundle)
    }

    /**
     * The dimension in pixels is truncated to an Int.
     */
    override val toolbarBottomMargin: Int get() = resources.getDimension(R.dimen.status_bar_bottom_with_quick_action_button).toInt()

    /**
     *  Tool overlay click listener implementation
     */

    override fun onAssignClick(
        handler: ToolOverlayRenderer,
        tool: Tool,
    ) = Unit

    override fun onDetailsClick(
        handler: ToolOverlayRenderer,
        tool: Tool,
    ) {
        // Hides the keyboard before the view model selects the tool.
        dismissDialog()
        viewModel.selectTool(tool)
    }

    override fun onReportClick(
        handler: ToolOverlayRenderer,
        tool: Tool,
    ) = Unit

    override fun onReplaceRequested(fragment: DeviceLowBatteryFragment) = Unit

    /**
     * Dismissing the low-battery screen reloads the tools; replace requests and assign and report
     * clicks are ignored.
     */
    override fun onDismissRequested(fragment: DeviceLowBatteryFragment) {
        viewModel.refreshTools()
    }

    companion object {
        fun newInstance(launcherIconDrawableId: Int?, toolVisibilityFiltersDataContainer: ToolFilterDataContainer?
        ): ToolsMapFragment {
            // Puts the filter, the launcher icon id and a show-user-location flag, always true,
            // into the new fragment's arguments.
            return ToolsMapFragment().apply {
                ScanToolNavigator.putJaldaLorArguments(this, toolVisibilityFiltersDataContainer)
                MachinesMapFragment.putMapDrawableItemId(this, launcherIconDrawableId)
                MachinesMapFragment.putShowUserLocation(this, true)
            }
        }
    }
}
