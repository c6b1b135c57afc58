/*
 * Kinds of action a beacon sighting can request, serialized by Gson as numeric strings.
 */
package app.beacon2

import com.google.gson.annotations.SerializedName

enum class BeaconActionType(val value: Int) {
	@SerializedName("0")
	unspecified(0),

	@SerializedName("1")
	updateBeaconPosition(1),
}
