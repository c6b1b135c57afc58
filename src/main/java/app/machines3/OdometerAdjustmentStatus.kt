/*
 * Odometer adjustment outcomes with integer values 0 to 3 and no Gson names.
 */
package app.machines3

enum class OdometerAdjustmentStatus(val value: Int) {
    existingOdometerConfirmed(0),
    odometerDifferenceSpread(1),
    adjustmentTripCreated(2),
    odometerRegisterUpdated(3)
}
