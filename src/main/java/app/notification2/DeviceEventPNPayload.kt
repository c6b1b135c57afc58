package app.notification2

/**
 * Holds the machine id carried by a device-event push.
 */
data class DeviceEventPNPayload(
    @ww.c_2("MachineId")
    val machineId: Int
)
