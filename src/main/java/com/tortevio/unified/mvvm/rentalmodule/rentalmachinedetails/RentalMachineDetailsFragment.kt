/*
 * Shows a rental machine's details on top of TableDetailsFragment, using a RentalVehicleViewModel.
 * onViewCreated subscribes to the view model's events, then applies the navigation input and
 * starts loading. Ready and returned ids go to the activity-scoped RentalEventViewModel. The
 * no-changes event leads straight back, and the changes event leads back only after an exit
 * warning. The home button is handed to the view model's onConfirmClicked.
 */
package com.tortevio.unified.mvvm.rentalmodule.rentalmachinedetails

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import app.rental.RentalMachineDetailsInputDataContainer
import app.rental.RentalVehicleViewModel
import app.util.KeyboardUtils
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import rentalmachines.RentalEventViewModel
import rentalmachines.RentalMachineNavigator
import warning.dialog.WarningPresenter

class RentalMachineDetailsFragment : TableDetailsFragment<RentalVehicleViewModel>(RentalVehicleViewModel::class) {

    val dialogService : WarningPresenter by inject()
    /**
     * Scoped to the host activity, so this instance is shared with that activity and its other
     * fragments.
     */
    val machineViewModel: RentalEventViewModel by activityViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        enableHomeButton()
        setHasOptionsMenu(true)

        observeViewModel()

        // Throws if readInputData returns null, so this fragment needs arguments built for
        // RentalMachineNavigator.
        val inputData : RentalMachineDetailsInputDataContainer = RentalMachineNavigator.readInputData(arguments)!!

        viewModel.applyState(inputData)
        viewModel.loadData2()
    }

    private fun observeViewModel() {
        val rentalViewModel = this.viewModel
        rentalViewModel?.readyEvent?.observe(this, Observer(::onPrimaryIdChanged))
        rentalViewModel?.returnedEvent?.observe(this, Observer(::onSecondaryIdChanged))
        this.viewModel.noChangesEvent.observe(this, Observer { onNavigateBack() })
        this.viewModel.changesEvent.observe(this, Observer { onConfirmRequested() })
        this.viewModel.messageEvent.observe(this, Observer(::onMessageReceived))
    }

    private fun onPrimaryIdChanged(it: Int?) {
        // Null ids are ignored.
        it?.let { machineViewModel.fireDetailsEvent(it) }
    }

    private fun onSecondaryIdChanged(it: Int?) {
        it?.let { machineViewModel.fireOverviewEvent(it) }
    }

    private fun onNavigateBack() {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        RentalMachineNavigator.goBack(activity)
    }

    private fun onConfirmRequested() {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        // Only the warning's confirm action navigates back. It hides the keyboard again before
        // leaving.
        dialogService.showExitWarning(requireContext(), {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            RentalMachineNavigator.goBack(activity)
        }, null)
    }

    private fun onMessageReceived(it: String?) {
        it?.let {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            // The warning's first action calls onReadyClicked and its second calls
            // onReturnClicked. A null message shows nothing.
            dialogService.showWarning(requireContext(), it, { viewModel.onReadyClicked() }, { viewModel.onReturnClicked() })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val rentalViewModel = viewModel
        // Only the home item is consumed here. Every other item goes to the superclass.
        return if (item.itemId == android.R.id.home) {
            rentalViewModel?.onConfirmClicked()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
