/*
 * Turns move and replace calls into navigation events and hands them one at a time to a collector,
 * through a Channel exposed as a Flow.
 */
package app.devicedetails.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.device.Device
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class DeviceDetailsNavigationViewModel : ViewModel() {

    /**
     * Channel() with no capacity is a rendezvous channel: each send waits in its coroutine until a
     * collector takes the event. Events sent while nobody collects are therefore held rather than
     * lost, and receiveAsFlow gives each event to one collector only.
     */
    private val eventChannel = Channel<DeviceDetailsNavigationEvent>()
    val eventFlow: Flow<DeviceDetailsNavigationEvent> = eventChannel.receiveAsFlow()

    sealed class DeviceDetailsNavigationEvent {
        class EvraRiaOnMoveDevice(
            val device: Device
        ) : DeviceDetailsNavigationEvent() {
            /**
             * Two events are equal when they carry equal devices.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is EvraRiaOnMoveDevice) return false

                if (device != other.device) return false

                return true
            }

            override fun hashCode(): Int {
                return device.hashCode()
            }

            override fun toString(): String {
                return "EvraRiaOnMelreFen(device=$device)"
            }
        }

        class DeviceDetailsOnReplaceDevice(
            val newDevice: Device
        ) : DeviceDetailsNavigationEvent() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is DeviceDetailsOnReplaceDevice) return false

                if (newDevice != other.newDevice) return false

                return true
            }

            override fun hashCode(): Int {
                return newDevice.hashCode()
            }

            override fun toString(): String {
                return "DeviceDetailsOnReplaceDevice(newDevice=$newDevice)"
            }
        }
    }

    fun evraRiaDidMelreFen(device: Device) {
        // The send runs in viewModelScope, so the caller does not have to suspend, and a send
        // still waiting is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            eventChannel.send(DeviceDetailsNavigationEvent.EvraRiaOnMoveDevice(device))
        }
    }

    fun evraRiaDidReplaceDevice(newDevice: Device) {
        viewModelScope.launch {
            eventChannel.send(DeviceDetailsNavigationEvent.DeviceDetailsOnReplaceDevice(newDevice))
        }
    }
}
