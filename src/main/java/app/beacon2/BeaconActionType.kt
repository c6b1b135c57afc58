package app.beacon2

import ww.c_2

/**
 * Each entry holds its number twice, in the annotation and in value; keep them equal.
 */
enum class BeaconActionType(val value: Int) {
	@c_2("0")
	unspecified(0),

	@c_2("1")
	updateBeaconPosition(1),
}
