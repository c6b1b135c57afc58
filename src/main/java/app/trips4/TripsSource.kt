/*
 * Common contract for loading a trips data container for a machine or machine info over a date
 * range.
 */
package app.trips4

import app.fleet2.Machine
import app.model3.MachineInfo
import io.reactivex.Single
import java.util.Date

interface TripsSource {

    operator fun get(selectedMachine: Machine?,
                     tempTrip: MachineInfo?,
                     startDate: Date,
                     endDate: Date): Single<GetFleetManagerTripsDataContainer>

}
