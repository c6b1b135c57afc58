/*
 * Carries one beacon sighting, its signal data, timestamp and requested action.
 */
package app.beacon2

import java.util.Date

data class BeaconActionItem(
	val uuidString: String,
	val major: Int,
	val minor: Int,
	val rssi: Int?,
	val batteryLevel: Int?,
	val type: BeaconActionType,
	val date: Date
)
