/*
 * A bottom sheet that offers to install a given device and gives three choices: install the
 * recommended device, a separate install action, or skip. When the view is created it fills in the
 * texts, wires the buttons, styles them, subscribes to the view model and then hands the view
 * model the device. The recommended button only asks the view model to reload the selection. A
 * selected-device event then closes the sheet and reports the device through a callback. The
 * loading flag switches between a spinner state and an idle state, and errors go to the error
 * handler through the hosting activity.
 */
package com.tortevio.unified.mvvm.installationmodule.recommendeddeviceforinstall

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tortevio.vallevel.R
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import app.device.Device
import deviceselect.DeviceSelectViewModel
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import kotlinx.android.synthetic.main.recommended_device_for_install_fragment.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.model.HighlightedText
import app.model.TextStyle
import app.model.TextStyler

/**
 * Each callback is optional and is skipped when null.
 */
class RecommendedDeviceForInstallFragment(
    private val device: Device,
    private val onInstall: (() -> Unit)?,
    private val onRecommendedDeviceSelected: ((Device) -> Unit)?,
    private val onSkip: (() -> Unit)?,
) : CustomBottomSheetDialogFragment() {

    val errorHandler: ErrorHandler by inject()
    /**
     * Koin resolves this view model for this fragment, and setup later hands it the device.
     */
    val viewModel: DeviceSelectViewModel by viewModel()

    private val viewStyler: TextStyler by inject()

    /**
     * Observers use the fragment as lifecycle owner, so they stay active only while the fragment
     * is started.
     */
    private fun observeViewModel() {
        viewModel.deviceSelectedEvent.observe(this) { recommendedDevice ->
            handleRecommendedDeviceChanged(recommendedDevice)
        }

        viewModel.loading.observe(this) { isLoading ->
            handleLoadingChanged(isLoading)
        }

        viewModel.errorEvent.observe(this) { error ->
            handleError(error)
        }

    }

    /**
     * The sheet is dismissed before the callback runs, which is the same order the install and
     * skip handlers use.
     */
    private fun handleRecommendedDeviceChanged(recommendedDevice: Device?) {
        dismiss()

        // Because of the safe call, the device is unwrapped only when a callback is set, and a
        // null device then throws.
        onRecommendedDeviceSelected?.invoke(recommendedDevice!!)
    }

    private fun handleLoadingChanged(isLoading: Boolean?) {
        // A null loading value is treated as not loading and falls to the idle state.
        if(isLoading == true) {
            showInstallingState()
        }
        else {
            showIdleState()
        }
    }

    private fun handleError(error: Throwable?) {
        activity?.let { errorHandler.handleError(it, error, null) }
    }

    private fun showInstallingState() {
        spinnerProgressBar.visibility = View.VISIBLE
        installRecommendedDeviceButton.isEnabled = false
        // A zero text size hides the label so only the spinner shows, and the idle state restores
        // the size.
        installRecommendedDeviceButton.textSize = 0f
    }

    private fun showIdleState() {
        spinnerProgressBar.visibility = View.GONE
        installRecommendedDeviceButton.isEnabled = true
        // `getDimension` already returns pixels, so the size is applied in pixel units to avoid
        // scaling it a second time.
        installRecommendedDeviceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.standard_button_text_size))
    }

    private fun setupTexts() {
        viewStyler.updateTextView(
            titleTextView,
            TextStyle.title,
            text = "install_device_used_for_user_creating_title".normalize()
        )
        // A missing name becomes empty, so the format call and the highlight both still receive a
        // string.
        val deviceName = device.name ?: ""
        // The localized template's placeholder is filled with the device name, and that same name
        // is bolded inside the result below.
        val title = String.format("install_device_used_for_user_creating_description".normalize(), deviceName)
        viewStyler.updateTextView(
            messageTextView,
            TextStyle.text,
            text = title,
            highlightedTexts = listOf(HighlightedText(deviceName, shouldBold = true))
        )

        albeRiaButton.text = "install_device_used_for_user_creating_install_button_title".normalize()
        installRecommendedDeviceButton.text = "install_device_used_for_user_creating_install_recommended_button_title".normalize()
        skipButton.text = "install_device_used_for_user_creating_negative_button_title".normalize()
    }

    private fun setupClickListeners() {
        installRecommendedDeviceButton.setOnClickListener(this::onRecommendedButtonClick)
        albeRiaButton.setOnClickListener(this::onInstallButtonClick)
        skipButton.setOnClickListener(this::onSkipButtonClick)
    }

    private fun onRecommendedButtonClick(view: View) {
        // This does not dismiss the sheet, which closes only when the view model emits a
        // selected-device event, and the loading observer drives the spinner meanwhile.
        viewModel.reloadSelected()
    }

    private fun onInstallButtonClick(view: View) {
        dismiss()
        onInstall?.invoke()
    }

    private fun onSkipButtonClick(view: View) {
        dismiss()
        onSkip?.invoke()
    }

    private fun applyButtonStyles() {
        val installRecommendedDeviceButton = installRecommendedDeviceButton
        viewStyler.updateView(
            installRecommendedDeviceButton,
            strokeColorId = R.color.StandardGoldColor,
            backgroundColorId = R.color.StandardGoldColor,
            cornerRadiusId = R.dimen.action_button_corner_radius
        )

        val albeRiaButton = albeRiaButton
        viewStyler.updateView(
            albeRiaButton,
            strokeColorId = R.color.White,
            backgroundColorId = R.color.StandardGoldColor,
            cornerRadiusId = R.dimen.action_button_corner_radius
        )

        val skipButton = skipButton
        viewStyler.updateView(
            skipButton,
            strokeColorId = R.color.Transparent,
            backgroundColorId = R.color.Transparent
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.recommended_device_for_install_fragment, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        setupTexts()
        setupClickListeners()
        applyButtonStyles()
        observeViewModel()

        // This runs after the observers are attached, so any events it triggers reach the handlers
        // above.
        viewModel.setSelectedDevice(device)
    }

    /**
     * Any hiding of the sheet reports a skip, not only a tap on the skip button.
     */
    override fun onSheetHidden() {
        onSkip?.invoke()
    }
}
