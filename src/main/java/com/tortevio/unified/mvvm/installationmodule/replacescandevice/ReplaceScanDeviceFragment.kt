/*
 * Drives a device-replacement scan screen: each view-model event opens a dialog from the injected
 * BillingOperations, whose callbacks restart scanning or place a phone call. Devices arriving on
 * inactiveDeviceData are handed to the activity-scoped DeviceInstallationViewModel. On resume, a
 * one-time tip dialog may appear first. Views found by id are cached in a map that is cleared when
 * the view is destroyed.
 */
package com.tortevio.unified.mvvm.installationmodule.replacescandevice

import android.os.Bundle
import android.view.View
import app.billing.BillingOperations
import com.tortevio.unified.mvvm.common.scanview.ScanFragment
import app.device.Device
import app.devicemessages.DeviceInstallationViewModel
import app.device.imei.ImeiEntryViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.push.token.SettingsStorage

class ReplaceScanDeviceFragment : ScanFragment<ImeiEntryViewModel>(ImeiEntryViewModel::class) {

  private val dialogController: BillingOperations
    by inject()

  var phoneNumberViews = mutableMapOf<Int, View>()

  /**
   * Scoped to the activity, so other fragments of the same activity see the device set here.
   */
  private val deviceViewModel: DeviceInstallationViewModel by viewModel(ownerProducer = { requireActivity() })

  private val flagStore: SettingsStorage by inject()

  override fun onResume() {
    resumeScanIfNeeded()

    super.onResume()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    observeViewModel()
  }

  private fun observeViewModel() {
    // Observers are bound to viewLifecycleOwner, so they are removed with the view and registered
    // again on the next onViewCreated.
    viewModel.invalidImeiEvent.observe(viewLifecycleOwner, this::onPermissionRequested)
    viewModel.activeDeviceData.observe(viewLifecycleOwner, this::onDeviceChanged)
    viewModel.inactiveDeviceData.observe(viewLifecycleOwner, this::onDeviceSelected)
    viewModel.notFoundEvent.observe(viewLifecycleOwner, this::onScanFailed)
    viewModel.forbiddenEvent.observe(viewLifecycleOwner, this::onScanCompleted)
  }

  /* Dialog handling */

  private fun retryScan() {
    restartScanning()
  }

  private fun onScanResumed() {
    requestCameraAccess()
  }

  private fun onPhoneNumberChosen(phoneNumber: String) {
    makePhoneCall(phoneNumber)
  }

  private fun onPermissionRequested(data: Void?) {
    dialogController.observePurchaseUpdates(requireContext(),
      this::retryScan,
      this::onPhoneNumberChosen,
      this::retryScan)
  }

  private fun onDeviceChanged(device: Device) {
    // The description is null when the device has no machine.
    dialogController.queryPurchaseHistory(requireContext(),
      device.machine?.description,
      this::retryScan,
      this::retryScan)
  }

  private fun onDeviceSelected(device: Device) {
    deviceViewModel.setDevice(device)
  }

  private fun onScanFailed(data: Void?) {
    dialogController.checkEntitlement(requireContext(),
      this::retryScan,
      this::retryScan)
  }

  private fun onScanCompleted(data: Void?) {
    dialogController.handleResult(requireContext(),
      this::retryScan,
      this::onPhoneNumberChosen,
      this::retryScan)
  }

  // Shows the install scan tip only once
  private fun resumeScanIfNeeded() {
    // Returns early once the stored flag is false, so the dialog and permission reset happen at
    // most once per flag value.
    if (!flagStore.shouldDisplayInstallScanTip()) {
      return
    }

    setPermissionPending(false)
    dialogController.clearCache(requireContext(),
      this::onScanResumed)
    // The flag is cleared right after the dialog is shown, before its callback requests camera
    // access.
    flagStore.setShouldDisplayInstallScanTip(false)
  }

  /* View caching */

  fun findViewByIdCached(id: Int): View? {
    val cachedView = phoneNumberViews[id]
    // On a miss, the current view is searched. A null result is not cached, so later calls search
    // again, and the method returns null once the view is gone.
    if (cachedView == null) {
      val view = view?.findViewById<View>(id)
      if (view != null) {
        phoneNumberViews[id] = view
        return view
      }
    }

    return cachedView
  }

  override fun clearViewCache() {
    phoneNumberViews.clear()
  }

  override fun onDestroyView() {
    super.onDestroyView()

    // Clearing the cache here keeps views of the destroyed hierarchy from being returned for a new
    // view.
    clearViewCache()
  }
}
