/*
 * Shows one fleet machine's details through the shared table-details base with a
 * VehicleInfoViewModel, and turns the view model's LiveData events into screen actions. Those
 * actions are broadcasting a changed machine, opening the image gallery, the details-filter
 * screen, the accident report, a quick-action dialog or the browser. onViewCreated attaches the
 * observers first, then passes the machine id and the image picker to the view model and calls
 * start. Two flags set from view-model state decide whether the filter menu is inflated and which
 * icon it shows; each change invalidates the menu so both menu callbacks run again. Activity and
 * permission results are forwarded to the image picker, which is released in onDestroy.
 */
package com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinedetails

import accident.report.ReportAccidentNavigation
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import app.dialog.MessageManager
import device.info.IntentExtras
import machines.FleetMachine
import app.fleet2.NoteType
import app.machines3.TripAssignmentList
import app.myfleet.QuickActionsProvider
import app.myfleet.VehicleInfoViewModel
import app.myfleetnavigation.MyFleetNavigation
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.photo.ImagePicker
import app.i18n.replaceFragment
import app.util.AppSettings

class MyFleetMachineDetailsFragment :
    TableDetailsFragment<VehicleInfoViewModel>(VehicleInfoViewModel::class) {

    private var filterButtonShown = false
    private var filterEnabled = false

    /**
     * Koin receives this fragment as a construction parameter. The same picker is handed to the
     * view model in onViewCreated, gets every activity and permission result, and is released in
     * onDestroy.
     */
    private val picker: ImagePicker by inject { parametersOf(this) }
    private val dialogHelper: MessageManager by inject()
    private val machineHelper: QuickActionsProvider by inject()

    /**
     * Sent on the same local action string the machines list registers for, so the list can update
     * its copy of this machine.
     */
    private fun broadcastMachineImageUpdate(machine: FleetMachine) {
        val intent = Intent("MachineImageUpdated")
        IntentExtras.putMachine(intent, machine)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    private fun observeViewModel() {
        viewModel.run {
            machineUpdatedEvent.observe(viewLifecycleOwner, ::handleMachineChanged)
            imagePickEvent.observe(viewLifecycleOwner, ::openImageGallery)
            closeEvent.observe(viewLifecycleOwner, ::handleNavigation)
            reloadEvent.observe(viewLifecycleOwner) {
                // The reload event's value is not used here: it opens a choice dialog over the
                // current quick actions and passes the picked one back to the view model.
                dialogHelper.showVehicleChoiceMessage(requireContext(), machineHelper.getQuickActions()) {
                    viewModel.onQuickActionClicked(it)
                }
            }
            navigationEvent.observe(viewLifecycleOwner) {
                ReportAccidentNavigation.openReportAccident(requireContext(), this@MyFleetMachineDetailsFragment, it)
            }
            // Loading state decides whether the filter menu is inflated, and missing-field state
            // decides its icon.
            loadingState.observe(viewLifecycleOwner, ::applyFilterButtonVisibility)
            missingFieldState.observe(viewLifecycleOwner, ::applyFilterEnabled)
            openWebsiteEvent.observe(viewLifecycleOwner, ::openUrl)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request 10024 with result 203 triggers a refresh; the details-filter screen
        // finishes through finishWithCode203. Every result, matching or not, still reaches the
        // picker below.
        if (requestCode == 10024) {
            if (resultCode ==  203) {
                viewModel.refresh()
            }
        }

        picker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Cleared first because each invalidation calls this again; without it items would pile
        // up, and with the flag false the menu stays empty.
        menu.clear()
        if (filterButtonShown) {
            inflater.inflate(R.menu.toolbar_items_filter_dots, menu)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        picker.release()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home goes back, and the two toolbar buttons only notify the view model; the item is
        // still passed to super for its result.
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.toolbar_button_filter -> {
                viewModel.closeScreen()
            }
            R.id.toolbar_button_menu -> {
                viewModel.reloadScreen()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Nullable because the item exists only when the filter menu was inflated; with no item
        // the icon update is skipped.
        val filterItem : MenuItem? = menu.findItem(R.id.toolbar_button_filter)
        if (filterEnabled) filterItem?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.icon_hide_enabled)
        else filterItem?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.icon_hide)
        super.onPrepareOptionsMenu(menu)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        picker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        enableHomeButton()
        setHasOptionsMenu(true)
        observeViewModel()

        // The id is read from the hosting activity's intent, not fragment arguments, and is set
        // before start.
        val id = MyFleetNavigation.getValraLioMachineDetailsInput(activity?.intent)
        viewModel.setMachineId(id)
        viewModel.setImagePickerManager(picker)
        viewModel.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun openImageGallery(list: TripAssignmentList?) {
        if (list != null) {
            // A null list is ignored; otherwise the gallery replaces this fragment, opened for
            // machine-image notes.
            replaceFragment(ImageGalleryFragment.newInstance(list, NoteType.machineImage))
        }
    }

    private fun handleNavigation(unit: Void?) {
        // Started for a result that comes back to onActivityResult above.
        MyFleetNavigation.startValraLioMachineDetailsFilterForResult(context, this@MyFleetMachineDetailsFragment)
    }

    private fun handleMachineChanged(machine: FleetMachine) {
        broadcastMachineImageUpdate(machine)

    }

    private fun applyFilterButtonVisibility(shown: Boolean) {
        filterButtonShown = shown
        activity?.invalidateOptionsMenu()
    }

    private fun applyFilterEnabled(shown: Boolean) {
        filterEnabled = shown
        activity?.invalidateOptionsMenu()
    }

    private fun openUrl(path: String) {
        AppSettings.openInBrowser(requireContext(), path)
    }
}
