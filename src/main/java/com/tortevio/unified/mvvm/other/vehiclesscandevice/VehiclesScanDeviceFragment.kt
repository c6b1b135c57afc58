/*
 * Forwards each device code from the scan screen's ImeiCodeViewModel to a VehicleLoginViewModel
 * shared with the hosting activity. On each resume, a stored flag decides whether to show a
 * one-time tip dialog. Showing it clears the permission-pending state and passes a callback that
 * asks for camera access again. The flag is then turned off, so later resumes skip the dialog.
 * Looked-up views are cached by id and dropped in onDestroyView.
 */
package com.tortevio.unified.mvvm.other.vehiclesscandevice

import android.os.Bundle
import android.view.View
import app.billing.BillingOperations
import app.device2.VehicleLoginViewModel
import app.imei.ImeiCodeViewModel
import app.push.token.SettingsStorage
import com.tortevio.unified.mvvm.common.scanview.ScanFragment
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.androidx.viewmodel.ext.android.getViewModel

class VehiclesScanDeviceFragment : ScanFragment<ImeiCodeViewModel>(ImeiCodeViewModel::class) {
    // Cache of views already looked up by id
    val views: MutableMap<Int, View> = mutableMapOf()

    @get:JvmName("dialogHelperValue")
    private val dialogHelper by lazy { getDialogHelper() }
    @get:JvmName("scanStateValue")
    private val scanState by lazy { getScanState() }
    @get:JvmName("deviceViewModelValue")
    private val deviceViewModel by lazy(LazyThreadSafetyMode.NONE) { getDeviceViewModel() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.codeData.observe(this) { deviceCode ->
            handleDeviceCode(deviceCode = deviceCode)
        }
    }

    private fun restartScan() {
        requestCameraAccess()
    }

    private fun handleDeviceCode(deviceCode: String) {
        deviceViewModel.setDeviceCode(deviceCode)
    }

    private fun showScanDialogIfNeeded() {
        // Returns at once when the stored flag is already false.
        if (!scanState.shouldDisplayInstallScanTip()) return
        setPermissionPending(false)
        dialogHelper.clearCache(requireContext()) { restartScan() }
        scanState.setShouldDisplayInstallScanTip(false)
    }

    @OptIn(KoinInternalApi::class)
    private fun getScanState(): SettingsStorage {
        return getKoinScope().get()
    }

    // The view model is shared with the hosting activity
    private fun getDeviceViewModel(): VehicleLoginViewModel {
        // ownerProducer makes the activity the owner, so the activity and its other fragments get
        // the same instance.
        return getViewModel(ownerProducer = { requireActivity() })
    }

    @OptIn(KoinInternalApi::class)
    private fun getDialogHelper(): BillingOperations {
        return getKoinScope().get()
    }

    fun findViewByIdCached(id: Int): View? {
        // view is null before onCreateView and after onDestroyView; the lookup then returns null
        // and caches nothing.
        return views.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

    override fun clearViewCache() {
        views.clear()
    }

    public override fun onResume() {
        // The tip check runs before super.onResume.
        showScanDialogIfNeeded()
        super.onResume()
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops views from a destroyed hierarchy being returned after the view is
        // recreated.
        clearViewCache()
    }
}
