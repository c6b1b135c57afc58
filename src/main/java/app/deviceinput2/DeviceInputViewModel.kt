/*
 * Holds the device-input list for a select-option screen as LiveData, alongside the footer, toast
 * and message state inherited from SelectOptionViewModel. The screen publishes the list through
 * setDeviceInputs and observes it through getDeviceInputs. It applies a single edited input back
 * into that list with updateDeviceInput.
 */
package app.deviceinput2

import androidx.lifecycle.MutableLiveData
import app.device.DeviceConfiguration
import app.i18n.normalize
import app.machines3.SelectableItem
import app.selectoption.SelectOptionViewModel

class DeviceInputViewModel: SelectOptionViewModel() {
    private val deviceInputs = MutableLiveData<List<DeviceConfiguration>>()

    override fun onRefresh() {

    }

    override fun loadData() {

    }

    override fun onConfirm() {

    }

    override fun onSearchChanged(searchKeyword: String) {

    }

    override fun onOptionClick(optionItem: SelectableItem) {

    }

    /**
     * Switches the screen into install mode: the footer is shown, a localized toast is posted and
     * any message text is cleared.
     */
    fun showInstallInputs() {
        footerVisible.value = true
        toastMessage.value = normalize("install_device_inputs")
        messageText.value = null
    }

    fun setDeviceInputs(deviceInputs: List<DeviceConfiguration>) {
        this.deviceInputs.value = deviceInputs
    }

    fun getDeviceInputs(): MutableLiveData<List<DeviceConfiguration>> {
        return this.deviceInputs
    }

    /**
     * When no list has been set yet the value is null and the update does nothing. Every entry
     * whose key value matches is changed in place, so duplicate keys all receive the
     * configuration.
     */
    fun updateDeviceInput(deviceInput: DeviceConfiguration) {
        deviceInputs.value?.let {
            // Copy the new configuration onto the input with the same key, then republish the list
            it.forEach { fromList ->
                if(fromList.key.value == deviceInput.key.value){
                    fromList.configuration = deviceInput.configuration
                }
            }
            // The same list instance is assigned again, and LiveData still dispatches it to
            // observers.
            deviceInputs.value = it
        }
    }
}
