/*
 * Receives calibration success data through Gson, which matches each field to the capitalised JSON
 * key in its annotation.
 */
package calibration

import app.machines3.OdometerAdjustmentStatus
import java.util.Date
import com.google.gson.annotations.SerializedName

/**
 * Every field except isOngoingTrip is nullable, so the status, trip count, new odometer and date
 * may each be missing.
 */
data class CalibrateOdometerSuccessInputDataContainer(
    @SerializedName("NewOdometer")
    val newOdometer: Double?,
    @SerializedName("OdometerCalibrationSuccessType")
    val odometerCalibrationSuccessType: OdometerAdjustmentStatus?,
    @SerializedName("AdjustmentTripsCount")
    val adjustmentTripsCount: Int?,
    @SerializedName("Date")
    val date: Date?,
    @SerializedName("IsOngoingTrip")
    val isOngoingTrip: Boolean
)
