package app.repository

import app.fleet2.Machine
import app.fleet2.MachineWithPosition
import app.fleet2.OperationalState2
import app.model3.MachineWithIds
import io.reactivex.Single
import okhttp3.ResponseBody
import trip.data.CalibrationRecord
import trip.data.TripRecord
import java.util.Date

/**
 * The machines of the signed-in user as the screens ask for them (Machine.asmx): lists, one
 * machine, its odometer and calibration, its image, its state and its administrators.
 */
interface MachineApi {
    /** The machines of the overview list. */
    fun getMachines(): Single<List<MachineWithPosition>>

    /** The machines on the map. */
    val drivers: Single<List<MachineWithPosition>>

    /** Pool vehicles, nearest first when a position is given. */
    fun getHourlyMachines(latitude: Double?, longitude: Double?): Single<List<MachineWithPosition>>

    fun getMachine(machineId: Int): Single<MachineWithPosition>

    /** The machine with its use between the two dates. */
    fun getMachineUsage(machineId: Int, startDate: Date, endDate: Date): Single<MachineWithPosition>

    /** The machine of a registration number in a company; machineId -1 when there is none. */
    fun registerMachine(companyId: Int?, registrationNumber: String): Single<Machine>

    /** The machine a registration number names, looked up across companies. */
    fun checkMacAddress(registrationNumber: String): Single<Machine>

    /** The odometer value at the date, or now for null. */
    fun getUsageHours(machineId: Int, date: Date?): Single<Double>

    /** The odometer calibration state at the date, or now for null. */
    fun getMachineStatus(machineId: Int, date: Date?): Single<TripRecord>

    /** What setting the odometer to value at the date would do. */
    fun getMachineReport(machineId: Int, value: Double, date: Date?, shouldCreateAdjustmentTrip: Boolean): Single<CalibrationRecord>

    /** Sets the odometer to value at the date. */
    fun updateMachine(machineId: Int, value: Double, date: Date?, shouldCreateAdjustmentTrip: Boolean, workDistance: Double?): Single<Boolean>

    /** The machine image, scaled to the width when one is given. */
    fun getRouteInfo(machineId: Int, imageWidth: Int?): Single<ResponseBody>

    /** Tells the server whether the user found the vehicle's own (OEM) odometer reading correct. */
    fun setMachineLocked(machineId: Int, isValid: Boolean): Single<Boolean>

    fun setMachineState(machineId: Int, state: OperationalState2): Single<Boolean>

    /** The users who may administer the machine with this registration number or device code. */
    fun getDriverMachines(registrationNumber: String?, deviceCode: String?): Single<List<MachineWithIds>>
}
