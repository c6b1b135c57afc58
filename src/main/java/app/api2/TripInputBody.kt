/*
 * Gson request body for a trip; tripId is required, while machineId and startDate may be null.
 */
package app.api2

import com.google.gson.annotations.SerializedName

data class TripInputBody(
    @SerializedName("tripId")
    val tripId: Int,
    @SerializedName("machineId")
    val machineId: Int?,
    @SerializedName("startDate")
    val startDate: String?
)
