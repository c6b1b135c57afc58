package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectionreport

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import app.fleet2.NoteType
import app.machines3.TripAssignmentList
import app.maintenance.dialogs.MaintenanceDialogs
import app.photo.ImagePicker
import vehicle.inspection.VehicleInspectionReportViewModel
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import app.i18n.replaceFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

/**
 * Εμφανίζει το Report επιθεώρησης σε μορφή table-details.
 *
 * ### Ποιες λειτουργίες εκτελεί:
 * 1. Ρυθμίζει το [VehicleInspectionReportViewModel] με τα δεδομένα του report από το intent της
 *    Activity ή από τα arguments.
 * 2. Παρακολουθεί τα events του ViewModel για άνοιγμα του service report, της gallery και του
 *    σφάλματος ημερομηνίας.
 * 3. Προωθεί τα αποτελέσματα activity και permissions στον [ImagePicker].
 */
class VehicleControlInspectionReportFragment :
        TableDetailsFragment<VehicleInspectionReportViewModel>(
                VehicleInspectionReportViewModel::class
        ) {

  /** Εμφανίζει τα dialogs της οθόνης, όπως το σφάλμα ημερομηνίας. */
  val reportPrinter by
          inject<MaintenanceDialogs>()

  /** Κοινός [InspectionViewModel] της Activity. */
  val inspectionViewModel: InspectionViewModel by activityViewModel()

  /** Επιλογή εικόνων· λαμβάνει τα αποτελέσματα activity και permissions. */
  val permissionHandler: ImagePicker by
          inject<ImagePicker> { parametersOf(this) }

  override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
    super.onViewCreated(v, savedInstanceState)
    enableHomeButton()
    observeViewModel()
    // Input from the Activity intent takes precedence. The fragment arguments are read only when
    // the intent yields null.
    viewModel.setVehicleId(
            VehicleControlNavigation.getInspectionReportInput(activity?.intent)
                    ?: VehicleControlNavigation.getInspectionReportInputBundle(arguments)
    )
    // The picker is handed over before onScreenOpened, so it is already set when the screen-open
    // logic runs.
    viewModel.setImagePicker(permissionHandler)
    viewModel.onScreenOpened()
  }

  /**
   * Συγκρατεί τα events του ViewModel.
   *
   * - [VehicleInspectionReportViewModel.machineIdEvent]: Ανοίγει το service report στο κοινό ViewModel.
   * - [VehicleInspectionReportViewModel.selectedFilesEvent]: Ανοίγει τη gallery.
   * - [VehicleInspectionReportViewModel.showDatesErrorEvent]: Εμφανίζει το ειδικό σφάλμα ημερομηνίας.
   */
  private fun observeViewModel() {
    viewModel.vehicleIdEvent.observe(viewLifecycleOwner) { onMachineIdSelected(it) }
    viewModel.selectedFilesEvent.observe(viewLifecycleOwner) { onGalleryOpened(it) }
    viewModel.showDatesErrorEvent.observe(viewLifecycleOwner) { onPrintRequested(it) }
  }

  /**
   * Ζητά από το [InspectionViewModel] το άνοιγμα του service report για το όχημα.
   *
   * @param machineId Αναγνωριστικό οχήματος· όταν λείπει δεν γίνεται τίποτα.
   */
  private fun onMachineIdSelected(machineId: Int?) {
    // A null id is ignored and no service report is requested.
    machineId?.let { inspectionViewModel.openServiceReport(it) }
  }

  /**
   * Ανοίγει το [ImageGalleryFragment] με τα `TripAssignmentList` που δέχθηκε.
   *
   * @param machineFileInputList Δεδομένα αρχείων για τη gallery· όταν λείπουν δεν γίνεται τίποτα.
   */
  private fun onGalleryOpened(machineFileInputList: TripAssignmentList?) {
    machineFileInputList?.let {
      // Gallery notes are opened with the maintenanceReport note type.
      replaceFragment(ImageGalleryFragment.newInstance(it, NoteType.maintenanceReport))
    }
  }

  /**
   * Εμφανίζει το dialog σφάλματος ημερομηνίας.
   *
   * @param ignored Δεν χρησιμοποιείται· λειτουργεί ως σήμα.
   */
  private fun onPrintRequested(ignored: Void?) {
    // The signal carries no data, and null is passed as the second argument.
    reportPrinter.showMissingDate(requireContext(), null)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Every result is forwarded after super, whatever its request code. Any filtering is left to
    // the picker.
    permissionHandler.onActivityResult(requestCode, resultCode, data)
  }

  override fun onRequestPermissionsResult(
          requestCode: Int,
          permissions: Array<String>,
          grantResults: IntArray,
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Permission results are forwarded the same way, so the picker sees the outcome of requests it
    // started.
    permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onDestroy() {
    super.onDestroy()
    // The picker was created with parametersOf(this), so it is released together with this
    // fragment.
    permissionHandler.release()
  }
}
