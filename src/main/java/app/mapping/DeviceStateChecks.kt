/*
 * Ready means installed and reporting, and the two other flags split ready devices by whether they
 * are on.
 */
package app.mapping

import trip.data.DeviceReadiness

val DeviceReadiness.isReady: Boolean get() = isInstalled && isReporting

val DeviceReadiness.isReadyAndOff: Boolean get() = isReady && !isOn

val DeviceReadiness.isReadyAndOn: Boolean get() = isReady && isOn
