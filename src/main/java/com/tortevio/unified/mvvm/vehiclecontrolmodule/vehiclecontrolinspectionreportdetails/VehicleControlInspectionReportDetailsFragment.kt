/*
 * Shows an inspection report's details and opens an image gallery whenever the view model
 * publishes a trip assignment. When the view is created, the fragment reads the vehicle booking
 * from its arguments and passes it and the image picker to the view model. It then starts the view
 * model. The picker receives every activity result and permission result this fragment gets, and
 * it is released when the fragment is destroyed.
 */
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectionreportdetails

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.fleet2.NoteType
import app.i18n.replaceFragment
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import app.machines3.TripAssignmentList
import app.photo.ImagePicker
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import inspection.report.InspectionReportViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class VehicleControlInspectionReportDetailsFragment : TableDetailsFragment<InspectionReportViewModel>(
    aClass = InspectionReportViewModel::class,
){
    /**
     * The picker is injected with this fragment as its parameter and is created on first access.
     */
    private val reportService: ImagePicker by inject {
        parametersOf(this)
    }
    private val inspectionViewModel: InspectionViewModel by activityViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeViewModel()
        val booking = VehicleControlNavigation.getVehicleBooking(arguments)
        // The booking and picker are set before initialize runs, so both are in place when the
        // view model starts.
        viewModel.setFormState(booking)
        viewModel.setImagePickerManager(reportService)
        viewModel.initialize()
    }

    private fun observeViewModel() {
        // Tied to the view lifecycle, so the gallery is only opened while the view exists.
        viewModel.getFilesLiveData().observe(viewLifecycleOwner) { openImageGallery(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after the base handling, so the picker sees each result this fragment receives.
        reportService.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        reportService.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {

        /**
         * An extension on the fragment so it can call replaceFragment; a null assignment opens
         * nothing.
         */
        private fun VehicleControlInspectionReportDetailsFragment.openImageGallery(assignment: TripAssignmentList?) {
            if (assignment == null) return
            replaceFragment(ImageGalleryFragment.newInstance(assignment, NoteType.maintenanceReport))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The picker is released once, after the base teardown.
        reportService.release()
    }

}
