/*
 * Lists calibration outcomes as integer codes -1 to 7, which Gson matches through the annotations.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class CalibrationAction(val value: Int) {
    @SerializedName("-1") unspecified(-1),
    @SerializedName("0") forbidden(0),
    /**
     * The same-named states in AccessStatus use 3 and 4, not 1 and 2, so raw codes cannot be
     * passed between the two enums.
     */
    @SerializedName("1") forbiddenAtApprovedPeriod(1),
    @SerializedName("2") forbiddenBeforePreviousCalibration(2),
    @SerializedName("3") calibrateExistingTrips(3),
    @SerializedName("4") createAdjustmentTrip(4),
    @SerializedName("5") createAdjustmentTripOptionalByUnplugged(5),
    @SerializedName("6") updateRegister(6),
    @SerializedName("7") updateRegisterNoTrips(7),
}
