/*
 * Keeps a server configuration and a device for an account-device flow. applyState loads both from
 * an input container and puts fresh defaults in place of nulls, and pushState emits them back as a
 * new container through a one-time event.
 */
package app.settings.vm

import account.device.CreateAccountDeviceInputDataContainer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.device.Device
import app.model4.ServerConfig
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent

class SettingsViewModel : ViewModel(), KoinComponent {

    val settingsLiveData = MutableLiveData<Device>()
    val stateLiveData = SingleLiveEvent<CreateAccountDeviceInputDataContainer>()

    private var currentSettings = ServerConfig()

    fun onViewReset() {

    }

    /**
     * A device that has not been set yet is sent as a default Device.
     */
    fun pushState() {
        stateLiveData.value = CreateAccountDeviceInputDataContainer(
            currentSettings,
            settingsLiveData.value ?: Device()
        )
    }

    fun applyState(inputData: CreateAccountDeviceInputDataContainer?) {
        this.currentSettings = inputData?.server ?: ServerConfig()
        this.settingsLiveData.value = inputData?.device ?: Device()
    }
}
