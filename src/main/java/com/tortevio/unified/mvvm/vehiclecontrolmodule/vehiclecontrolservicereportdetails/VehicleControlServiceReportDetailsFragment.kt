/*
 * Shows a maintenance report on the shared table-details screen and lets the user browse its
 * images. The fragment owns an ImagePicker that is built on first use. It passes activity results
 * and permission results on to the picker and releases it in onDestroy. The view model gets the
 * same picker, loads the report for the booking passed in the arguments, and opens the gallery
 * each time it publishes a file list.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservicereportdetails

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.fleet2.NoteType
import app.i18n.replaceFragment as addFragment
import app.inspection.VehicleControlNavigation
import app.machines3.TripAssignmentList
import app.maintenance3.MaintenanceReportViewModel
import app.photo.ImagePicker
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.parametersOf

class VehicleControlServiceReportDetailsFragment : TableDetailsFragment<MaintenanceReportViewModel>(
        MaintenanceReportViewModel::class) {

    /**
     * The picker comes from the Koin scope with this fragment as its parameter, so the view model
     * and the result callbacks use one instance.
     */
    private val handlerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<ImagePicker> {
            parametersOf(this)
        }
    }
    private val handler get() = handlerLazy.value

    /**
     * A null list opens nothing; otherwise the gallery opens for that list as maintenance-report
     * notes.
     */
    private fun openGallery(gallery: TripAssignmentList?) {
        gallery?.let {
            addFragment(ImageGalleryFragment.newInstance(gallery, NoteType.maintenanceReport))
        }
    }

    private fun observeViewModel() {
        viewModel.fileItemsLiveData.observe(viewLifecycleOwner, { entities ->
            openGallery(entities)
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker receives every activity result after the fragment's default handling.
        handler.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The picker is released with the fragment itself, not when the view is destroyed.
        handler.release()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()

        observeViewModel()

        // The booking comes from the fragment arguments and sets the form state before the report
        // is loaded.
        val booking = VehicleControlNavigation.getVehicleBooking(arguments)
        viewModel.setFormState(booking)
        // The picker is handed over before loading, so the view model uses the same instance whose
        // results this fragment forwards.
        viewModel.setImagePickerManager(handler)
        viewModel.loadVehicleReport()
    }
}
