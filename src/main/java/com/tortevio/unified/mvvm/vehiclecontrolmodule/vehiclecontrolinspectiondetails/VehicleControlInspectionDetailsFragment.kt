package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectiondetails

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.inspection.InspectionBookInput
import app.inspection.InspectionReportInput
import app.inspection.VehicleControlNavigation
import app.i18n.normalize
import app.mapping.ReportMode
import maintenance.VehicleMaintenanceViewModel
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment

/**
 * Fragment λεπτομερειών επιθεώρησης οχήματος.
 *
 * Εμφανίζει στο Toolbar το action που αντιστοιχεί στο τρέχον [ReportMode], επιτρέπει στον χρήστη να
 * ανοίξει το setup, το βιβλίο επιθεωρήσεων ή το report και προωθεί την πλοήγηση στη συγκεκριμένη
 * λειτουργία. Στηρίζεται στο [VehicleMaintenanceViewModel] για την κατάσταση και τα events.
 */
class VehicleControlInspectionDetailsFragment :
        TableDetailsFragment<VehicleMaintenanceViewModel>(VehicleMaintenanceViewModel::class) {

  /** Τρέχουσα κατάσταση του report, χρησιμοποιείται για να δείξει το κατάλληλο action στο μενού. */
  private var status: ReportMode? = null

  /** Αναγνωριστικό του action που ανοίγει το setup της επιθεώρησης. */
  private val setupMenuId = 100

  /** Αναγνωριστικό του action που μεταφέρει στο βιβλίο επιθεωρήσεων. */
  private val bookMenuId = 200

  /** Αναγνωριστικό του action που ανοίγει το report. */
  private val reportMenuId = 300

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    enableHomeButton()
    // Observers are attached before the vehicle id is set and data is loaded, so values those
    // calls publish find their handlers already in place.
    observeViewModel()
    // The vehicle id comes from the fragment arguments and is set before loadData3 is called.
    viewModel.setVehicleId(VehicleControlNavigation.getMachineIdBundle(arguments))
    viewModel.loadData3()
  }

  /**
   * Καταχωρεί όλα τα LiveData του [VehicleMaintenanceViewModel].
   *
   * - [VehicleMaintenanceViewModel.vehicleLiveData]: Status report για το menu.
   * - [VehicleMaintenanceViewModel.shareEvent]: Event πλοήγησης στο report.
   * - [VehicleMaintenanceViewModel.vehicleIdEvent]: Event για άνοιγμα setup.
   * - [VehicleMaintenanceViewModel.detailEvent]: Event πλοήγησης στο βιβλίο επιθεωρήσεων.
   */
  private fun observeViewModel() {
    viewModel.vehicleLiveData.observe(viewLifecycleOwner) { onStatusChanged(it) }
    viewModel.shareEvent.observe(viewLifecycleOwner) { onNavigationRequested(it) }
    viewModel.vehicleIdEvent.observe(viewLifecycleOwner) { onMachineSelected(it) }
    viewModel.detailEvent.observe(viewLifecycleOwner) { onEventReceived(it) }
  }

  /**
   * Αποθηκεύει την τρέχουσα κατάσταση του report και επαναχτίζει το μενού ανάλογα.
   *
   * @param reportMode Επίπεδο επιθεώρησης που καθορίζει ποιο action εμφανίζεται στο Toolbar.
   */
  private fun onStatusChanged(reportMode: ReportMode) {
    // Status is stored before the menu is invalidated, because the onCreateOptionsMenu call that
    // invalidation triggers reads it. If activity is null, the menu is not rebuilt, but the stored
    // mode is still used the next time the menu is created.
    status = reportMode
    activity?.invalidateOptionsMenu()
  }

  /**
   * Ανοίγει το report της επιθεώρησης.
   *
   * @param inspectionReportInput Δεδομένα του report.
   */
  private fun onNavigationRequested(inspectionReportInput: InspectionReportInput) {
    VehicleControlNavigation.openInspectionReport(this, inspectionReportInput)
  }

  /**
   * Ανοίγει το setup της επιθεώρησης για το επιλεγμένο όχημα.
   *
   * @param machineId Αναγνωριστικό οχήματος που απαιτείται για το setup flow.
   */
  private fun onMachineSelected(machineId: Int) {
    VehicleControlNavigation.startInspectionSetupActivity(requireContext(), this, machineId)
  }

  /**
   * Μεταφέρει τον χρήστη στο βιβλίο επιθεωρήσεων.
   *
   * @param inspectionBookInput Δεδομένα για το βιβλίο επιθεωρήσεων.
   */
  private fun onEventReceived(inspectionBookInput: InspectionBookInput) {
    VehicleControlNavigation.openInspectionBook(this, inspectionBookInput)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    // Clearing after super removes anything the base class added, so the toolbar holds at most one
    // item: the one for the current mode.
    menu.clear()

    // Status is null until vehicleLiveData first delivers, so the menu starts out empty.
    when (status) {
      ReportMode.setup ->
        menu
            .add(Menu.NONE, setupMenuId, Menu.NONE, normalize("setup"))
            ?.setShowAsActionFlags(
                MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT
            )
      ReportMode.book ->
        menu
            .add(Menu.NONE, bookMenuId, Menu.NONE, normalize("book"))
            ?.setShowAsActionFlags(
                MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT
            )
      ReportMode.report ->
        menu
            .add(Menu.NONE, reportMenuId, Menu.NONE, normalize("report"))
            ?.setShowAsActionFlags(
                MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT
            )
      else -> {
        // Καμία ενέργεια: το μενού παραμένει κενό
      }
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // These ids must match the ones added in onCreateOptionsMenu. A click only emits a ViewModel
    // event, and the observers do the actual navigation. Any other id, such as home, goes to
    // super.
    return when (item.itemId) {
      // emitVehicleId feeds vehicleIdEvent, which opens the setup activity in onMachineSelected.
      setupMenuId -> {
        viewModel.emitVehicleId()
        true
      }
      bookMenuId -> {
        viewModel.emitDetailEvent()
        true
      }
      reportMenuId -> {
        viewModel.emitShareEvent()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }
}
