/*
 * Shows the machine map for the light driver flow and turns map events into dialogs and
 * navigation. MachinesMapFragment provides the map, and MachineMapCellRenderer draws its cells.
 * This class adds a toolbar filter menu and an overlay button, then observes MachinesMapViewModel
 * once the view exists. It copies the machine list and loading flag from that view model into the
 * activity-scoped DriverLightViewModel, where another fragment in the same activity can read them.
 * Selecting a machine shows a confirm dialog whose positive action opens settings for that
 * machine.
 */
package com.tortevio.unified.mvvm.driverlightmodule.machinesmap

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.machinesmap.MachinesMapFragment
import com.tortevio.unified.mvvm.driverlightmodule.unavailablemachineslist.DriverLightUnavailableMachinesListFragment
import app.driver.dialog.DriverDialogs
import driver.machines.map.MachineMapCellRenderer
import driver.machines.map.MachinesMapViewModel
import driverlight.ui.DriverLightNavigator
import driverlight.ui.DriverLightViewModel
import app.fleet2.MachineWithPosition
import app.fleet2.NoteType
import imagegallery.ImageGalleryLauncher
import app.machines3.TripAssignmentList
import app.mapoverlay2.CellHandler
import app.mapping.hasValidId
import app.mapping.nameSummary
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import unavailablemachines.MachinesListInjector
import app.util.AppSettings
import app.util.DensityUtils
import app.util.KeyboardUtils

class DriverLightMachinesMapFragment :
    MachinesMapFragment<MachinesMapViewModel>(MachinesMapViewModel::class),
    MachinesListInjector {

    companion object {
        /**
         * Builds the fragment and sets its arguments through the base class helpers: the item id
         * to draw, which may be null, and flags to show the user's location and to load it first.
         */
        fun newInstance(itemId: Int?): DriverLightMachinesMapFragment {
            return DriverLightMachinesMapFragment().apply {
                MachinesMapFragment.putMapDrawableItemId(this, itemId)
                MachinesMapFragment.putShowUserLocation(this, true)
                MachinesMapFragment.putLoadUserLocationFirst(this, true)
            }
        }
    }

    val dialogs: DriverDialogs by inject()

    /**
     * Koin's activityViewModel scopes this to the hosting activity, so every fragment there shares
     * one instance; this fragment only writes the machine list and the enabled flag into it.
     */
    val viewModel2: DriverLightViewModel by activityViewModel()

    /**
     * Supplies the base map fragment with its cell renderer; each call returns a new
     * MachineMapCellRenderer.
     */
    override fun createOverlayFactory(): CellHandler {
        return MachineMapCellRenderer()
    }

    /**
     * Callback from the unavailable-machines sheet; whatever fragment is passed, it only clears
     * the view model's pending load.
     */
    override fun inject(fragment: DriverLightUnavailableMachinesListFragment) {
        viewModel.clearPendingLoad()
    }

    /**
     * Finishes the activity with success only when both the request code and the result code match
     * this fixed pair; any other result is handled by the superclass alone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20001 && resultCode == 2000) {
            DriverLightNavigator.finishWithSuccess(requireActivity())
        }
    }

    /**
     * Mirrors filterLiveData so onPrepareOptionsMenu can pick the filter icon; it stays false
     * until the first value arrives.
     */
    private var filterEnabled: Boolean = false

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_items_filter_search_refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toolbar_button_filter -> {
                // The four lambdas are the dialog's choices, and DriverDialogs decides which one
                // runs; the first disables location and the others set the driver-assigned,
                // not-assigned or all filter.
                dialogs.showFilterDialog(
                    requireContext(),
                    viewModel.shouldShowDriverFilter(),
                    { viewModel.disableLocation() },
                    { viewModel.setDriverAssignedFilter() },
                    { viewModel.setDriverNotAssignedFilter() },
                    { viewModel.setAllFilter() }
                )
                // Returning true marks the item as handled; every other item falls through to the
                // superclass.
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Runs again after each invalidateOptionsMenu from onFilterStateChanged, so the icon
        // follows filterEnabled; the filter item must have been inflated in onCreateOptionsMenu.
        val filterItem: MenuItem = menu.findItem(R.id.toolbar_button_filter)
        if (filterEnabled) {
            filterItem.icon = ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter_enabled)
        } else {
            filterItem.icon = ContextCompat.getDrawable(requireContext(), R.drawable.icon_filter)
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addFilterButton()
        observeViewModel()
    }

    private fun observeViewModel() {
        // Each observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and
        // a new view gets fresh observers without stacking duplicates.
        viewModel.selectedMachineLiveData.observe(viewLifecycleOwner) { machine -> onMachineSelected(machine) }
        viewModel.loadingStartedEvent2.observe(viewLifecycleOwner) { onShowProgress(it) }
        viewModel.loadingFailedEvent.observe(viewLifecycleOwner) { onNavigateToSettings(it) }
        viewModel.providerDisabledEvent.observe(viewLifecycleOwner) { onRefreshRequested(it) }
        viewModel.locationUnavailableEvent.observe(viewLifecycleOwner) { onSyncRequested(it) }
        viewModel.filterLiveData.observe(viewLifecycleOwner) { enabled -> onFilterStateChanged(enabled) }
        viewModel.machinesLiveData.observe(viewLifecycleOwner) { machines -> onMachinesListChanged(machines) }
        viewModel.loadingLiveData2.observe(viewLifecycleOwner) { enabled -> onUnavailableFilterChanged(enabled) }
        viewModel.locationLiveData.observe(viewLifecycleOwner) { image -> onMachineImageReady(image) }
    }

    private fun addFilterButton() {
        // A fixed 40 dp square with zero weight keeps its size in a LinearLayout parent instead of
        // stretching, and the 8 dp left margin spaces it from the view before it.
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            DensityUtils.dpToPx(40.0).toInt(),
            DensityUtils.dpToPx(40.0).toInt(),
            0F
        )
        params.leftMargin = DensityUtils.dpToPx(8.0).toInt()
        val button = ImageButton(requireContext()).apply {
            layoutParams = params
            setBackgroundResource(R.drawable.icon_filter_machines_unavailable)
            setOnClickListener { view -> onFilterButtonClick(view) }
        }
        addOverlayView(button)
    }

    private fun onFilterButtonClick(view: View?){
        // Only asks the view model to start loading; the clicked view is not used.
        viewModel.requestLoad()
    }

    private fun onMachineSelected(machine: MachineWithPosition) {
        openMachine(machine)
    }

    private fun onShowProgress(unused: Void?){
        KeyboardUtils.hideKeyboard(requireContext())
        // Hides the soft keyboard first, then passes this fragment to the navigator's
        // showDraraDex.
        DriverLightNavigator.showDraraDex(requireActivity(), this)
    }

    private fun onNavigateToSettings(unused: Void?){
        DriverLightNavigator.goBack(requireActivity())
    }

    private fun onRefreshRequested(unused: Void?){
        showPermissionDialog()
    }

    private fun onSyncRequested(unused: Void?){
        showPermissionDialog()
    }

    private fun onFilterStateChanged(enabled: Boolean?){
        // A null value counts as disabled; invalidating the menu makes the system call
        // onPrepareOptionsMenu again, which swaps the icon.
        this.filterEnabled = enabled ?: false
        activity?.invalidateOptionsMenu()
    }

    private fun onMachinesListChanged(machines: List<MachineWithPosition>) {
        viewModel2.setMachines(machines)
    }

    private fun onUnavailableFilterChanged(enabled: Boolean?) {
        // A null flag is passed on as false.
        viewModel2.setEnabled(enabled ?: false)
    }

    private fun onMachineImageReady(image: TripAssignmentList?){
        // The gallery opens only for a non-null value, tagged as machine images.
        if(image != null){
            ImageGalleryLauncher.openGallery(requireContext(), this, image, NoteType.machineImage)
        }
    }

    private fun showPermissionDialog(){
        // The negative action does nothing; the positive one opens the app's settings screen.
        dialogs.showEnableLocationDialog(requireContext(), {}) {
            AppSettings.openAppSettings(requireContext())
        }
    }

    /**
     * Handles three cases. A valid id with a driver name shows the logout-current-driver dialog. A
     * valid id without a driver name shows nothing. Any other machine shows the set-as-driver
     * dialog. Confirming either dialog opens settings for the machine with false as the last
     * argument; cancelling does nothing.
     */
    private fun openMachine(machine: MachineWithPosition) {
        if(machine.hasValidId()) {
            val driverName = machine.driverName
            if (driverName != null) {
                dialogs.showLogoutCurrentDriverDialog(
                    requireContext(),
                    driverName,
                    machine.nameSummary,
                    {
                        DriverLightNavigator.openSettingsFromFragment(
                            requireContext(),
                            this,
                            machine,
                            false
                        )
                    },
                    {}
                )
            }
        } else {
            dialogs.showSetAsDriverDialog(
                requireContext(),
                machine.nameSummary,
                {DriverLightNavigator.openSettingsFromFragment(
                    requireContext(),
                    this,
                    machine,
                    false
                )
                },
                {}
            )
        }
    }

    override val toolbarBottomMargin: Int get() {
        return 0
    }
}
