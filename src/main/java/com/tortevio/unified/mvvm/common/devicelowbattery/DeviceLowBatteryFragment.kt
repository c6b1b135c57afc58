/*
 * Bottom sheet about a device's low battery, built from the device stored in the fragment
 * arguments. Each of the view model's four description events sets the title and message and shows
 * either a single OK button or the replacement button row. The replacement button asks the view
 * model for the replacement status and shows loading on that button. When a replacement is
 * reported as requested, the listener is told to dismiss and the sheet closes; hiding the sheet
 * asks the listener for a replacement instead.
 */
package com.tortevio.unified.mvvm.common.devicelowbattery

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.devicelowbattery.DeviceLowBatteryLauncher
import app.devicelowbattery.DeviceLowBatteryListener
import app.devicelowbattery.DeviceLowBatteryViewModel
import app.errorhandling.ErrorHandler
import i18n.normalize
import app.model.TextStyle
import app.model.TextStyler
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The listener is optional. A sheet recreated by the system through its default constructor has
 * none, and every call on it is then skipped.
 */
class DeviceLowBatteryFragment(
    private val listener: DeviceLowBatteryListener? = null
) : CustomBottomSheetDialogFragment() {

    private val textStyler by inject<TextStyler>()
    val errorHandler by inject<ErrorHandler>()

    // Shared with the hosting activity
    val viewModel: DeviceLowBatteryViewModel by viewModel(ownerProducer = { requireActivity() })

    override fun onSheetHidden() {
        listener?.onReplaceRequested(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.device_low_battery_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setButtonListeners()
        // The view model is scoped to the activity, so these observers may first receive values
        // left by an earlier sheet until updateDescriptions publishes new ones.
        observeViewModel()
        setButtonLabels()

        val device = DeviceLowBatteryLauncher.restoreDevice(arguments)
        viewModel.setDevice(device)
        viewModel.updateDescriptions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setButtonListeners() {
        // Cancel and OK only dismiss; only the replacement button reaches the view model.
        requireView().findViewById<Button>(ViewIds.cancelButton).setOnClickListener(::onCancelClicked)
        requireView().findViewById<Button>(ViewIds.okButton).setOnClickListener(::onOkClicked)
        requireView().findViewById<Button>(ViewIds.replacementButton).setOnClickListener(::onReplaceClicked)
    }

    private fun setButtonLabels() {
        requireView().findViewById<Button>(ViewIds.okButton).text = normalize("alert_dialog_ok")
        requireView().findViewById<Button>(ViewIds.cancelButton).text = normalize("cancel")
        requireView().findViewById<Button>(ViewIds.replacementButton).text = normalize("device_low_battery_order_device_replacement_button")
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun onOkClicked(view: View) {
        dismiss()
    }

    private fun onReplaceClicked(view: View) {
        viewModel.loadReplacementStatus()
    }

    private fun observeViewModel() {
        // Each description event sets the title, the message and the visible buttons completely,
        // so the most recent event decides what the sheet shows.
        viewModel.orderedDescription.observe(this, ::showOrderedDeviceState)
        viewModel.replaceRfidMessage.observe(this, ::showReplaceBatteryState)
        viewModel.rechargeDescription.observe(this, ::showRechargeBatteryState)
        viewModel.replacementDescription.observe(this, ::showOrderReplacementState)
        viewModel.loadingState.observe(this, ::updateLoading)
        viewModel.replacementRequested.observe(this, ::onComplete)
        viewModel.error.observe(this, ::showError)
    }

    private fun showOrderedDeviceState(message: String) {
        textStyler.updateTextView(requireView().findViewById<TextView>(ViewIds.titleTextView), TextStyle.title, normalize("device_low_battery_ordered_device_title"))
        textStyler.updateTextView(requireView().findViewById<TextView>(ViewIds.messageTextView), TextStyle.text, message)
        // Every state except the order-replacement one hides the replacement row and shows only
        // OK.
        requireView().findViewById<LinearLayout>(ViewIds.replacementButtonsLayout).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.okButton).visibility = View.VISIBLE
    }

    private fun showReplaceBatteryState(message: String) {
        textStyler.updateTextView(requireView().findViewById<TextView>(ViewIds.titleTextView), TextStyle.title, normalize("device_low_battery_replace_battery_title"))
        textStyler.updateTextView(requireView().findViewById<TextView>(ViewIds.messageTextView), TextStyle.text, message)
        requireView().findViewById<LinearLayout>(ViewIds.replacementButtonsLayout).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.okButton).visibility = View.VISIBLE
    }

    private fun showRechargeBatteryState(message: String) {
        textStyler.updateTextView(requireView().findViewById<TextView>(ViewIds.titleTextView), TextStyle.title, normalize("device_low_battery_recharge_battery_title"))
        textStyler.updateTextView(requireView().findViewById<TextView>(ViewIds.messageTextView), TextStyle.text, message)
        requireView().findViewById<LinearLayout>(ViewIds.replacementButtonsLayout).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.okButton).visibility = View.VISIBLE
    }

    private fun showOrderReplacementState(message: String) {
        textStyler.updateTextView(requireView().findViewById<TextView>(ViewIds.titleTextView), TextStyle.title, normalize("device_low_battery_order_device_replacement_title"))
        textStyler.updateTextView(requireView().findViewById<TextView>(ViewIds.messageTextView), TextStyle.text, message)
        // Only this state shows the replacement buttons, and it hides OK.
        requireView().findViewById<LinearLayout>(ViewIds.replacementButtonsLayout).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.okButton).visibility = View.GONE
    }

    private fun updateLoading(loading: Boolean?) {
        // A null value counts as not loading.
        if (loading != null && loading) showLoading() else hideLoading()
    }

    /**
     * replacementRequested carries no value; its arrival alone means the request is done. The
     * listener is told before the sheet dismisses itself.
     */
    private fun onComplete(void: Void?) {
        listener?.onDismissRequested(this)
        dismiss()
    }

    private fun showError(error: Throwable) {
        errorHandler.handleError(requireContext(), error, null)
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.replacementProgressBar).visibility = View.VISIBLE
        // A text size of 0 hides the label while the bar spins; hideLoading restores the size in
        // pixels from the standard button dimension.
        requireView().findViewById<Button>(ViewIds.replacementButton).textSize = 0f
        requireView().findViewById<Button>(ViewIds.replacementButton).isEnabled = false
    }

    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.replacementProgressBar).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.replacementButton).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))
        requireView().findViewById<Button>(ViewIds.replacementButton).isEnabled = true
    }
}
