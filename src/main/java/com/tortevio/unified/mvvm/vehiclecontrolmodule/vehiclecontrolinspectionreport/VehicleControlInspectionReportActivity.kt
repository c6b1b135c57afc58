package com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectionreport

import android.os.Bundle
import app.base.FragmentContainerActivity
import app.inspection.InspectionViewModel
import app.inspection.VehicleControlNavigation
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Activity που φιλοξενεί το [VehicleControlInspectionReportFragment].
 *
 * ### Ποιες λειτουργίες εκτελεί:
 * 1. Εμφανίζει το [VehicleControlInspectionReportFragment].
 * 2. Παρατηρεί [InspectionViewModel.serviceReportEvents] για να κλείσει αυτόματα την Activity με
 *    [VehicleControlNavigation.finishInspectionDetails].
 */
class VehicleControlInspectionReportActivity : FragmentContainerActivity() {

  /** Επικοινωνία με το [InspectionViewModel] σε επίπεδο Activity. */
  val viewModel: InspectionViewModel by viewModel()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The close observer is attached before the fragment is shown.
    observeCloseEvent()
    if (savedInstanceState == null) {
      showFragment(VehicleControlInspectionReportFragment())
    }
  }

  /**
   * Παρατηρεί το [InspectionViewModel.serviceReportEvents] ώστε να κλείσει αυτόματα η Activity όταν
   * φτάσει το σχετικό event.
   *
   * @see onCloseRequested
   */
  private fun observeCloseEvent() {
    // The fragment's activityViewModel and this viewModel() resolve to the same Activity-scoped
    // instance.
    viewModel.serviceReportEvents.observe(this) { onCloseRequested(it) }
  }

  /**
   * Κλείνει την Activity μέσω της [VehicleControlNavigation].
   *
   * @param noValue Σήμα από το ViewModel που δεν περιέχει ωφέλιμα δεδομένα.
   */
  private fun onCloseRequested(noValue: Void?) {
    // The payload is ignored. Any emission, null included, finishes the Activity.
    VehicleControlNavigation.finishInspectionDetails(this)
  }
}
