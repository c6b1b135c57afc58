package trip.data

/**
 * The state a vehicle's own device (OEM) reports with its readings; app.mapping's DeviceStateChecks
 * reads it.
 */
interface DeviceReadiness {
    val isInstalled: Boolean
    val isReporting: Boolean
    val isOn: Boolean
}
