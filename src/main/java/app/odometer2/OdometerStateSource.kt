/*
 * Builds an odometer state from two machine service calls made in sequence: usage hours first,
 * then machine status.
 */
package app.odometer2

import app.repository.MachineApi
import java.util.Date
import io.reactivex.Single
import trip.data.TripRecord

class OdometerStateSource(private val machineService: MachineApi) {

    fun getOdometerState(machineId : Int, untilDate: Date?) : Single<GetOdometerState> {
        // The status request only starts after the hours arrive, and an error from either one
        // fails the returned Single.
        return machineService.getUsageHours(machineId, untilDate).flatMap { odometer ->
            machineService.getMachineStatus(machineId, untilDate).flatMap {calibrationStatusContainer : TripRecord ->
                Single.just(GetOdometerState(odometer, calibrationStatusContainer))
            }
        }
    }
}
