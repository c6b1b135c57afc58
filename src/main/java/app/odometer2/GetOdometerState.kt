/*
 * Pairs an odometer value with the trip record fetched for the same machine and date.
 */
package app.odometer2

import trip.data.TripRecord

data class GetOdometerState(val odometer : Double,
                            val odometerCalibrationStatusContainer : TripRecord)
