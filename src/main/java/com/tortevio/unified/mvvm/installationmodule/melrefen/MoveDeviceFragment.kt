/*
 * Drives the move-device screen: on view creation it turns on the home button and options menu,
 * subscribes to five view-model events, then calls initView. Each event goes to a lambda in the
 * companion object that receives this fragment as an argument. Depending on the event, that lambda
 * opens a BillingOperations dialog, replaces the screen with SelectVehiclePhotoFragment, routes to
 * the vehicle-info screen or finishes the activity. The photo screen reports back through the
 * VehiclePhotoCallback method, which passes the chosen item and registration number to
 * confirmMove.
 */
package com.tortevio.unified.mvvm.installationmodule.melrefen

import android.view.MenuItem
import android.view.View
import android.os.Bundle
import app.billing.BillingOperations
import app.devicemessages.InstallationRouter
import app.fleet2.VehicleCategory
import i18n.normalize
import app.devicemessages.replaceFragment
import app.machines3.ParcelableImageItem
import app.steps.StepItemsContainer
import com.tortevio.unified.mvvm.installationmodule.common.installdetails.InstallDetailsFragment
import com.tortevio.unified.mvvm.installationmodule.selectvehiclephoto.SelectVehiclePhotoFragment
import org.koin.android.ext.android.inject
import vehicle.move.MoveDeviceDataContainer
import vehicle.move.MoveDeviceViewModel
import vehiclephoto.VehiclePhotoCallback

class MoveDeviceFragment :
    InstallDetailsFragment<MoveDeviceViewModel>(MoveDeviceViewModel::class),
    VehiclePhotoCallback {

    /**
     * Koin resolves this lazily on first access; within this class it is read only from the
     * companion dialog lambdas.
     */
    val dialogHelper: BillingOperations by inject()

    /**
     * Event emissions go to companion lambdas, with the view's lifecycle owner as the lifecycle
     * owner and this fragment as the first argument.
     */
    private fun observeViewModel() = viewModel.run {
        emptyRegNumberEvent.observe(viewLifecycleOwner) { showEmptyRegNumberDialog(this@MoveDeviceFragment, it) }
        noDeviceEvent.observe(viewLifecycleOwner) { showNoDeviceDialog(this@MoveDeviceFragment, it) }

        titleEvent.observe(viewLifecycleOwner) { navigateToSelectPhoto(this@MoveDeviceFragment, it) }
        confirmEvent.observe(viewLifecycleOwner) { showDialog(this@MoveDeviceFragment, it) }
        navigateEvent.observe(viewLifecycleOwner) { finishActivity(this@MoveDeviceFragment, it) }
    }

    /**
     * The calling fragment and the vehicle category are not used; only the item and the
     * registration number reach confirmMove, and either may be null.
     */
    override fun onVehicleDataReady(
        fragment: SelectVehiclePhotoFragment,
        machineItem: ParcelableImageItem?,
        registrationNumber: String?,
        vehicleCategory: VehicleCategory?
    ) {
        viewModel.confirmMove(machineItem, registrationNumber)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        // Observers are attached before initView, so values it posts already have a handler;
        // binding them to viewLifecycleOwner removes them when the view is destroyed.
        observeViewModel()

        viewModel.initView()
    }

    /**
     * Each handler takes the fragment as a parameter, so none of these lambdas captures an
     * instance; each reads viewModel and dialogHelper from the fragment it is given.
     */
    companion object {

        /**
         * The two callbacks passed to upgradePlan call showVehicleInfo and goBack respectively;
         * the Void payload is ignored.
         */
        private val showEmptyRegNumberDialog = { fragment: MoveDeviceFragment, aVoid: Void? ->
            fragment.dialogHelper.upgradePlan(fragment.requireContext(),
                { fragment.viewModel.showVehicleInfo() },
                { fragment.viewModel.goBack() })
        }

        private val showNoDeviceDialog = { fragment: MoveDeviceFragment, aVoid: Void? ->
            fragment.dialogHelper.queryProductDetails(fragment.requireContext(),
                { fragment.viewModel.cancel() },
                { phoneNumber -> fragment.makePhoneCall(phoneNumber) })
        }

        private val navigateToSelectPhoto = { fragment: MoveDeviceFragment, stepItemsContainer: StepItemsContainer ->
            replaceFragment(fragment, SelectVehiclePhotoFragment.createInstance(fragment, normalize("install_select_vehicle_photo"), stepItemsContainer.stepItemsList, stepItemsContainer.currentStepItem))
        }

        private val showDialog = { fragment: MoveDeviceFragment, dataContainer: MoveDeviceDataContainer ->
            InstallationRouter.navigateToMelreFenVehicleInfo(fragment, dataContainer.device, dataContainer.machine, dataContainer.vehicleFileItem, dataContainer.registrationNumber)
        }

        private val finishActivity = { fragment: MoveDeviceFragment, aVoid: Void? ->
            fragment.activity?.finish()
        }
    }
}
