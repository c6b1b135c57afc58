/*
 * Describes a detected beacon with optional identifiers, estimated distance and battery level.
 */
package app.beacon2

data class BeaconItem(
	val uuidString: String,
	val major: Int?,
	val minor: Int?,
	val distance: Double?,
	val batteryLevel: Int?
)
