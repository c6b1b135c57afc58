/*
 * Shows a device's details before an account is created and asks the user to confirm them.
 * onViewCreated sets static labels and styling, keeps the create button disabled until the
 * agreement checkbox is ticked, subscribes to the view model's two LiveData streams, and then
 * hands the view model the input state read from the fragment arguments. Each device emitted from
 * settingsLiveData is rendered by bindDevice. Each stateLiveData value is passed to
 * CreateAccountDeviceNavigator.openEmail. Tapping the enabled create button calls pushState on the
 * view model.
 */
package com.tortevio.unified.mvvm.authentication.createaccountdevicestatus

import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import account.device.CreateAccountDeviceInputDataContainer
import account.device.CreateAccountDeviceNavigator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import app.device.Device
import app.fleet2.CarUsageType
import i18n.normalize
import app.mapping.carCategoryName
import app.mapping.getDeviceTypeKey
import app.mapping.getDeviceTypeLabel
import app.mapping.getSerialLabel
import app.mapping.isSpecialDevice
import app.model.HighlightedText
import app.model.TextStyle
import app.model.TextStyler
import app.settings.vm.SettingsViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.view.base.BaseFragment
import kotlinx.android.synthetic.main.create_account_device_status_fragment.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CreateAccountDeviceStatusFragment : BaseFragment() {
    /**
     * Obtained through Koin's viewModel delegate, so it belongs to this fragment and survives
     * configuration changes while the fragment does.
     */
    val deviceViewModel: SettingsViewModel by viewModel()

    private val textFormatter: TextStyler by inject()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.create_account_device_status_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(toolbar)
        setActionBarTitle(normalize("create_account_device_status_title"))
        enableHomeButton()
        setHasOptionsMenu(true)
        bindLabels()
        applyButtonStyle()
        // The button starts disabled, and only the checkbox listener set up next re-enables it. A
        // disabled button ignores clicks, so pushState cannot run until the agreement is checked.
        disableCreateButton()
        setupListeners()
        observeDeviceData()
        // requireArguments throws if the fragment was opened without an arguments bundle, so the
        // navigator must always supply one.
        val inputState = CreateAccountDeviceNavigator.getInputData(requireArguments())
        deviceViewModel.applyState(inputState)
        deviceViewModel.onViewReset()
    }

    private fun observeDeviceData() {
        deviceViewModel.settingsLiveData.observe(viewLifecycleOwner) {device ->
            onDeviceChanged(device)
        }
        deviceViewModel.stateLiveData.observe(viewLifecycleOwner) {deviceInputState ->
            onDeviceError(deviceInputState)
        }
    }

    private fun onDeviceChanged(device: Device) {
        bindDevice(device)
    }

    private fun onDeviceError(deviceInputState: CreateAccountDeviceInputDataContainer?) {
        // The emitted state is forwarded unchanged, including when it is null.
        CreateAccountDeviceNavigator.openEmail(requireContext(), this, deviceInputState)
    }

    private fun disableCreateButton() {
        // Dimming is paired with isEnabled so the disabled state is visible; enableCreateButton
        // restores both together.
        createAccountButton.alpha = 0.25f
        createAccountButton.isEnabled = false
    }

    private fun enableCreateButton() {
        createAccountButton.alpha = 1.0f
        createAccountButton.isEnabled = true
    }

    private fun bindLabels() {
        deviceIcon.setImageResource(R.drawable.icon_device_unknown)
        belongsToLabel.text = normalize("create_account_device_status_belongs_to")
        vehicleTypeCategoryLabel.text = normalize("create_account_device_status_for_vehicle_type")
        // This is the default description; bindDevice replaces it for special devices and restores
        // it for the others.
        textFormatter.updateTextView(
            descriptionTextView,
            TextStyle.subtext,
            normalize("create_account_device_confirmation_company_vehicle_type")
        )
        watchNuisanceLabel.text = normalize("create_account_device_status_agreement")
        createAccountButton.text = normalize("create_account_device_status_create_and_install")
    }

    private fun setupListeners() {
        watchNuisanceCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            onAgreementChecked(buttonView, isChecked)
        }

        createAccountButton.setOnClickListener { view ->
            onCreateAccountClicked(view)
        }
    }

    /**
     * Unchecking disables the button again, so the agreement must stay checked for the button to
     * remain usable.
     */
    private fun onAgreementChecked(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            enableCreateButton()
        } else {
            disableCreateButton()
        }
    }

    private fun onCreateAccountClicked(view: View) {
        deviceViewModel.pushState()
    }

    private fun applyButtonStyle() {
        val ctx = requireContext()
        ActionButtonStyler.styleButtonType(
            ctx,
            createAccountButton,
            ActionButtonType.normal)
    }

    /**
     * May run once for every settingsLiveData emission, so each branch sets visibility and text
     * explicitly rather than relying on the state left by a previous device. Null or empty
     * optional fields hide their views instead of showing blanks.
     */
    private fun bindDevice(device: Device) {
        // Device line
        val deviceName = device.getDeviceTypeKey()
        if (!deviceName.isNullOrEmpty()) {
            deviceLabel.visibility = View.VISIBLE
            deviceLabel.text = deviceName
        } else {
            deviceLabel.visibility = View.GONE
        }
        val deviceType = device.getDeviceTypeLabel()
        if (!deviceType.isNullOrEmpty()) {
            // A missing type label hides the whole device card, not just the text view.
            deviceCard.visibility = View.VISIBLE
            deviceTypeLabel.text = deviceType
        } else {
            deviceCard.visibility = View.GONE
        }
        // Serial number
        val serialLabel = device.getSerialLabel()
        if (!serialLabel.isNullOrEmpty()) {
            deviceSerialTypeLabel.visibility = View.VISIBLE
            deviceSerialTypeLabel.text = serialLabel
        } else {
            deviceSerialTypeLabel.visibility = View.GONE
        }

        // Belongs to
        val companyName = device.company
        if (companyName != null) {
            deviceBelongsLabel.text = companyName.name
        } else {
            // A dash is shown rather than an empty field when the device has no company.
            deviceBelongsLabel.text = "-"
        }

        // Car usage type
        if (device.isSpecialDevice) {
            // Special devices skip the vehicle section. The description becomes the company
            // confirmation, a blank line, and then the beacon description, with the beacon part
            // passed as bold highlighted text. The return below also skips the category label and
            // the default description.
            vehicleTypeCard.visibility = View.GONE
            val beaconText = normalize("create_account_device_confirmation_company")+"\n\n"+normalize("create_account_device_driver_id_beacon_description")
            textFormatter.updateTextView(
                descriptionTextView,
                TextStyle.subtext,
                beaconText,
                listOf(HighlightedText(normalize("create_account_device_driver_id_beacon_description"), shouldBold = true))
            )
            return
        }

        val carRegistration = device.machine?.type
        // An unknown usage type is treated like a missing machine. For example, a machine whose
        // type is CarUsageType.unknown shows "-".
        if (carRegistration != null && carRegistration != CarUsageType.unknown) {
            deviceCategoryLabel.text = carRegistration.carCategoryName()
        } else {
            deviceCategoryLabel.text = "-"
        }

        // Made visible again because an earlier special device may have hidden it.
        vehicleTypeCard.visibility = View.VISIBLE

        // Overwrites any beacon text left in the description by a previous special device.
        textFormatter.updateTextView(
            descriptionTextView,
            TextStyle.subtext,
            normalize("create_account_device_confirmation_company_vehicle_type")
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        // Returns true for every item, so all menu selections are reported as handled, not only
        // the home button.
        return true
    }
}
