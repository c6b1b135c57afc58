/*
 * Shows a vehicle service report screen on top of the generic table-details fragment and turns its
 * view model's events into navigation, dialogs and an image gallery. When the view is created,
 * machine input is read from the host activity's intent or from the fragment arguments and passed
 * to the view model along with the image picker, and then the view model is initialized. Activity
 * and permission results are forwarded to the image picker.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservicereport

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.fleet2.NoteType
import app.i18n.replaceFragment as openFragment
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import app.maintenance.dialogs.MaintenanceDialogs
import app.photo.ImagePicker
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf
import vehiclecontrol.ServiceReportViewModel
import vehiclecontrol.ServiceReportViewModel.ViewEvent

class VehicleControlServiceReportFragment : TableDetailsFragment<ServiceReportViewModel>(ServiceReportViewModel::class) {

	private val reportService: MaintenanceDialogs by inject()
  /**
   * Activity-scoped, so the service book is opened on the instance shared by the host activity
   * rather than one owned by this fragment.
   */
  private val viewModel10: InspectionViewModel by activityViewModel()
  /**
   * The fragment itself is passed to the picker's factory; the picker is released in onDestroy.
   */
  private val permissionHelper: ImagePicker by inject { parametersOf(this) }
	
	private fun observeViewModel() {
    // Collecting in the view lifecycle scope stops collection when the view is destroyed, so a
    // re-created view does not add a second collector.
    viewLifecycleOwner.lifecycleScope.launch {
      // For the missing-date and missing-setup dialogs, the event's okAction is optional, so
      // confirming does nothing when it is null.
      viewModel.events.collect { event ->
        when (event) {
          
          is ViewEvent.OnReportServiceForVehicleEvent -> viewModel10.openServiceBook(event.machineId)

          is ViewEvent.ShowSetupViewEvent -> VehicleControlNavigation.startServiceSetupActivity(
            context = requireContext(),
            fragment = this@VehicleControlServiceReportFragment,
            machineId = event.machineId
          )

          is ViewEvent.ShowImageGalleryViewEvent -> {
            val fragment = ImageGalleryFragment.newInstance(
              fileItemsContainer = event.fileItemsContainer
              , storageType = NoteType.maintenanceReport
            )
            openFragment(fragment)
          }

          is ViewEvent.ShowDateMissingMessageEvent -> reportService.showMissingDate(
            context = requireContext(),
            onConfirm = { event.okAction?.invoke() }
          )

          is ViewEvent.ShowServiceSetupMissingMessageEvent -> reportService.showMissingServiceSetup(
            context = requireContext(),
            onConfirm = { event.okAction?.invoke() }
          )
        }
      }
    }
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		when {
			// Only request code 8000 together with result code 8001 marks the service reported;
			// the picker still sees every result.
			requestCode == 8000 && resultCode == 8001 -> viewModel.markServiceReported()
		}

		// let image picker handles results
		this.permissionHelper.onActivityResult(requestCode = requestCode, resultCode = resultCode, data = data)
	}

	override fun onDestroy() {
		super.onDestroy()

		this.permissionHelper.release()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		// let image picker handles results
		this.permissionHelper.onRequestPermissionsResult(requestCode = requestCode, permissions = permissions, grantResults = grantResults)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		enableHomeButton()
		observeViewModel()

    // Input from the activity intent wins; fragment arguments are read only when the intent gives
    // null.
    val machineInput = VehicleControlNavigation.getServiceReportInput(activity?.intent)
      ?: VehicleControlNavigation.getServiceReportInputBundle(arguments)
    
    // Arguments and the picker must be set before initialize runs.
    viewModel.setMachineArgs(machineInput)
    viewModel.setImagePickerManager(this.permissionHelper)
    viewModel.initialize()
	}

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
