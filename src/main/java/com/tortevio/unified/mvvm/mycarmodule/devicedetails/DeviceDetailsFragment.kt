/*
 * Shows a device's detail table and turns the view model's device events into actions. Move and
 * replace choices open installation screens for a result, and the device that comes back is handed
 * to the view model. Replace and move outcomes are then passed to the activity-scoped navigation
 * view model, where other fragments of the same activity can pick them up. Input comes from the
 * fragment arguments and must be set before startMelreFen runs.
 */
package com.tortevio.unified.mvvm.mycarmodule.devicedetails

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import app.devicemessages.InstallationRouter
import kotlinx.coroutines.launch
import app.devicedetails.nav.DeviceDetailsNavigationViewModel
import app.devicedetails.nav.DeviceDetailsNavigator
import app.devicedetails.nav.DeviceDetailsViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class DeviceDetailsFragment :
    TableDetailsFragment<DeviceDetailsViewModel>(DeviceDetailsViewModel::class) {

    // Shared with the host activity
    val navigationViewModel: DeviceDetailsNavigationViewModel by activityViewModel()

    private fun observeViewModel() {
        // The collector is tied to the view lifecycle, so it stops when the view is destroyed and
        // a new one starts from the next onViewCreated.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.eventFlow.collect { event ->
                when (event) {
                    is DeviceDetailsViewModel.DeviceEvent.MoveDeviceSelected -> {
                        // Passing this fragment lets the started screen's result come back to its
                        // onActivityResult.
                        InstallationRouter.Navigator.startMelreFenForResult(
                            requireContext(),
                            this@DeviceDetailsFragment
                        )
                    }
                    is DeviceDetailsViewModel.DeviceEvent.ReplaceDeviceSelected -> {
                        InstallationRouter.Navigator.startReplaceDeviceForResult(
                            requireContext(),
                            this@DeviceDetailsFragment
                        )
                    }
                    is DeviceDetailsViewModel.DeviceEvent.OnReplaceDeviceEvent -> {
                        // The navigation view model is shared with the host activity, so this
                        // hands the new device to whatever collects its events there, not to this
                        // fragment's own view model.
                        navigationViewModel.evraRiaDidReplaceDevice(event.newDevice)
                    }
                    is DeviceDetailsViewModel.DeviceEvent.OnMoveDeviceEvent -> {
                        navigationViewModel.evraRiaDidMelreFen(event.device)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // 918500 goes to onReplaceDevice and 878500 to onMelreFen. Any other request code,
            // or a result code other than 1, is ignored.
            requestCode == 918500 && resultCode == 1 -> {

                // The device is read from the returned intent, which the framework may pass as
                // null.
                val resultDevice = InstallationRouter.Navigator.getDevice(data)
                viewModel.onReplaceDevice(resultDevice)
            }

            requestCode == 878500 && resultCode == 1 -> {
                val resultDevice = InstallationRouter.Navigator.getDevice(data)
                viewModel.onMelreFen(resultDevice)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        // The collector starts before setDeviceId and startMelreFen, so events emitted by those
        // calls already have a listener.
        observeViewModel()
        val inputData = DeviceDetailsNavigator.getInputData(arguments)
        // The device input is set before startMelreFen runs.
        viewModel.setDeviceId(inputData)
        viewModel.startMelreFen()
    }
}
