/*
 * Carries out each MachineApi call as one call on the injected machineService. The arguments are
 * wrapped in that service's matching body class, and the service's Single is returned as it is. No
 * scheduler or error handling is added, so callers choose threads and handle failures themselves.
 * Nullable dates stay null through format. Two methods cast the service's result to the type the
 * interface declares.
 */
package app.repository

import app.fleet2.Machine
import app.fleet2.MachineWithPosition
import app.fleet2.OperationalState2
import app.json.DateUtils2
import app.model3.MachineWithIds
import app.session.Session
import com.google.gson.JsonObject
import io.reactivex.Single
import okhttp3.ResponseBody
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import trip.data.CalibrationRecord
import trip.data.TripRecord
import java.util.Date
import app.api2.MachineApi as MachineService

/**
 * The machine screens' calls on the signed-in user's server: each one Machine.asmx request through
 * the app's Retrofit machine service (which follows the session's server), with dates sent in the
 * API's UTC format.
 */
@Suppress("UNCHECKED_CAST", "unused")
class MachineApiImpl(apiCoordinator: Session) : MachineApi, KoinComponent {

    /**
     * Koin resolves the service on first use.
     */
    private val machineService: MachineService by inject()

    /**
     * Nullable dates stay null, so calls documented as "now for null" send a null date field.
     */
    private fun format(date: Date?): String? = date?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }

    override fun getMachines(): Single<List<MachineWithPosition>> = machineService.getMachinesOverview()

    override val drivers: Single<List<MachineWithPosition>>
        get() = machineService.getMachineMapOverview()

    override fun getHourlyMachines(latitude: Double?, longitude: Double?): Single<List<MachineWithPosition>> =
        machineService.getPoolVehicles(MachineService.GetPoolVehiclesBody(latitude, longitude))

    override fun getMachine(machineId: Int): Single<MachineWithPosition> =
        machineService.getVehicleInfo(MachineService.GetVehicleInfoBody(machineId))

    /**
     * Both dates are non-null, so format returns non-null here and the !! cannot throw.
     */
    override fun getMachineUsage(machineId: Int, startDate: Date, endDate: Date): Single<MachineWithPosition> =
        machineService.getMachineInfo(MachineService.GetMachineInfoBody(machineId, format(startDate)!!, format(endDate)!!))

    override fun registerMachine(companyId: Int?, registrationNumber: String): Single<Machine> =
        machineService.getMachineByRegistrationNumber(MachineService.GetMachineByRegistrationNumberBody(companyId, registrationNumber))

    override fun checkMacAddress(registrationNumber: String): Single<Machine> =
        machineService.getVehicleLookup(MachineService.GetVehicleLookupBody(registrationNumber))

    /**
     * The cast is unchecked because of generic erasure. A wrong element type would fail only where
     * the value is used, not here.
     */
    override fun getUsageHours(machineId: Int, date: Date?): Single<Double> =
        machineService.getOdometer(MachineService.GetOdometerBody(machineId, format(date))) as Single<Double>

    override fun getMachineStatus(machineId: Int, date: Date?): Single<TripRecord> =
        machineService.getOdometerCalibrationStatus(MachineService.GetOdometerCalibrationStatusBody(machineId, format(date))) as Single<TripRecord>

    override fun getMachineReport(machineId: Int, value: Double, date: Date?, shouldCreateAdjustmentTrip: Boolean): Single<CalibrationRecord> =
        machineService.getOdometerCalibrationOption(
            MachineService.GetOdometerCalibrationOptionBody(machineId, value, format(date), shouldCreateAdjustmentTrip))

    override fun updateMachine(machineId: Int, value: Double, date: Date?, shouldCreateAdjustmentTrip: Boolean, workDistance: Double?): Single<Boolean> =
        machineService.setOdometer(MachineService.SetOdometerBody(machineId, value, format(date), shouldCreateAdjustmentTrip, workDistance))

    override fun getRouteInfo(machineId: Int, imageWidth: Int?): Single<ResponseBody> =
        machineService.downloadMachineImage(MachineService.DownloadMachineImageBody(machineId, imageWidth))

    override fun setMachineLocked(machineId: Int, isValid: Boolean): Single<Boolean> =
        machineService.verifyOemOdometer(MachineService.VerifyOemOdometerBody(machineId, isValid))

    /**
     * The server receives the state's value field, not the enum itself.
     */
    override fun setMachineState(machineId: Int, state: OperationalState2): Single<Boolean> =
        machineService.setOperationalState(MachineService.SetOperationalStateBody(machineId, state.value))

    override fun getDriverMachines(registrationNumber: String?, deviceCode: String?): Single<List<MachineWithIds>> =
        machineService.getMachineAdministrators(MachineService.GetMachineAdministratorsBody(JsonObject().apply {
            // addProperty stores a null argument as JSON null, so both keys are always present in
            // the body.
            addProperty("registrationNumber", registrationNumber)
            addProperty("deviceCode", deviceCode)
        }))
}
