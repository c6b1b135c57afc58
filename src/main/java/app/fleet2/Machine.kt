/*
 * Models one fleet machine as Gson reads it from JSON, with many fields accepting several
 * alternate key names. After parsing, clean() fills fields from others: driver details are copied
 * from the nested Driver summary, the usage type falls back to carUseType, and a bare device code
 * becomes a placeholder Device. Fields read before clean() runs may still be empty or differ from
 * their final values, so it has to be called once parsing is done. MachineWithPosition extends it
 * with position and sensor data.
 */
package app.fleet2

import app.device.Device
import app.device.DeviceConfiguration
import app.model5.RentalSummary
import app.serialization.Cleanable
import app.serialization.PartnerTypeConverter
import com.google.gson.annotations.SerializedName
import java.util.Date
import trip.data.OemOdometer

open class Machine : Cleanable {

    companion object {}

    /**
     * Mutates this object in place and reads only its own fields, so it has to run after Gson has
     * filled them.
     */
    override fun clean() {

        // When a Driver summary is present its values replace any top-level DriverId, DriverName
        // or DriverPartnerTypes; e.g. DriverId 5 with Driver.driverId 9 leaves driverId 9. Without
        // a Driver the top-level values stay.
        this.driver?.let {
            this.driverId = it.driverId
            this.driverName = it.driverName
            this.driverPartnerTypes = PartnerTypeConverter.convert(it.partnerType)
        }

        // Falls back to carUseType when type is missing or unknown
        if ((this.type ?: CarUsageType.unknown) == CarUsageType.unknown)
            // The elvis and safe call cover explicit JSON nulls, which Gson can store in these
            // non-null fields; if carUseType is also unknown, type stays unknown.
            this.carUseType?.let { this.type = it }

        // A DeviceCode only yields a new Device named with the code when no Device object came in
        // the JSON; a parsed Device is kept as is and hasDevice is not touched.
        this.deviceCode?.let {
            if (this.device==null){
                this.device = Device()
                this.device?.name = it
            }
        }
    }

    @SerializedName("Color")
    val color: Int? = null

    /**
     * Gson reads any of the listed names and writes only the first, here SerialNumber; the same
     * holds for every alternate list in this class.
     */
    @SerializedName(value= "SerialNumber", alternate = ["MachineSerialNumber"])
    val serialNumber: String? = null

    @SerializedName(value="LastCommunicationLocalTime", alternate = ["LastCommunication", "LastCommunicationDate"])
    val lastCommunicationTime: Date? = null

    @SerializedName(value= "HasCongestionTollFunctionality", alternate= ["IsTollProcessingEnabled", "TollProcessingEnabled"])
    val tollProcessingEnabled: Boolean? = null

    @SerializedName("HasDrivingBan")
    val hasDrivingBan: Boolean = false

    @SerializedName("IsCommunicationAlarm")
    val communicationAlarm: Boolean? = null

    @SerializedName("IsPowerConnected")
    val powerConnected: Boolean? = null

    @SerializedName("IsOdometerCalibrationRequiredByPowerDisconnected")
    val odometerCalibrationRequired: Boolean? = null

    @SerializedName("NumberOfAlarms")
    open val alarmCount: Int? = null

    @SerializedName("Inputs")
    val inputs: List<DeviceConfiguration>? = null

    @SerializedName("Files")
    val files: List<FileInfo>? = null

    @SerializedName("Image")
    var image: FileInfo? = null

    @SerializedName("EventNotificationTypes")
    val eventNotificationTypes: List<Any>? = null

    @SerializedName("HasDevice")
    var hasDevice: Boolean? = null

    @SerializedName("Driver")
    val driver: RentalSummary? = null

    @SerializedName("Device")
    var device: Device? = null

    @SerializedName("Company")
    var company: Company2? = null

    @SerializedName("OemOdometer")
    val oemOdometer: OemOdometer? = null

    @SerializedName("IsOngoingTrip")
    val ongoingTrip: Boolean? = null

    @SerializedName("IsSelected")
    val selected: Boolean? = null

    @SerializedName("LastOdometerCalibrationDate")
    val lastOdometerCalibrationDate: Date? = null

    /**
     * The fleet list's tags (FleetMachineBinder): a machine new in the fleet, and its service and inspection
     * states, which show only when they need attention.
     */
    @SerializedName("IsNew")
    val isNew: Boolean = false

    @SerializedName("ServiceStatus")
    val serviceStatus: BookingStatus? = null

    @SerializedName("InspectionStatus")
    val inspectionStatus: BookingStatus? = null

    @SerializedName("OperationalStatus")
    val operationalStatus: VehicleState? = null

    @SerializedName("OperationalStatusDetails")
    val operationalStatusDetails: List<DecommissionStatus>? = null

    @SerializedName("DeviceCode")
    var deviceCode: String? = null

    @SerializedName("VehicleIdentificationNumber")
    val vehicleIdentificationNumber: String? = null

    /**
     * Has no SerializedName, so Gson matches it only under the key driverDescription; clean()
     * never sets it.
     */
    var driverDescription: String? = null

    @SerializedName(value = "MachineDescription", alternate = ["Description", "Name"])
    var description: String? = null

    @SerializedName("RegistrationNumber")
    var registrationNumber: String? = null

    @SerializedName("ProductionYear")
    val productionYear: String? = null

    @SerializedName("WorkKmThisYear")
    val workKmThisYear: Double? = null

    @SerializedName("PrivateKmThisYear")
    val privateKmThisYear: Double? = null

    @SerializedName("Comment")
    val comment: String? = null

    @SerializedName("Odometer")
    var odometer: Double? = null

    @SerializedName("EngineHours")
    val engineHours: Double? = null

    @SerializedName("ProductionHours")
    val productionHours: Double? = null

    @SerializedName("BatteryVoltage")
    val batteryVoltage: Double? = null

    @SerializedName("FuelLevel")
    val fuelLevel: Double? = null

    @SerializedName("FuelLevelFormatted")
    val fuelLevelFormatted: String? = null

    @SerializedName("FuelTankVolume")
    val fuelTankVolume: Double? = null

    @SerializedName("FuelConsumptionPer10Km")
    val fuelConsumptionPer10Km: Double? = null

    @SerializedName("FuelLiters")
    val fuelLiters: Double? = null

    @SerializedName(value = "Organization", alternate = ["CompanyName"])
    val organization: String? = null

    @SerializedName("VehicleTypeFormatted")
    val vehicleTypeFormatted: String? = null

    @SerializedName("VehicleType")
    val vehicleType: VehicleCategory? = null

    @SerializedName(value = "DriverName", alternate = ["CurrentDriverName"])
    var driverName: String? = null

    @SerializedName("DriverPartnerTypes")
    var driverPartnerTypes:List<LeasingCompany>? = null

    @SerializedName("MachineOperationId")
    val machineOperationId: String? = null

    @SerializedName("Manufacturer")
    val manufacturer: String? = null

    @SerializedName("Model")
    val model: String? = null

    /**
     * Stays -1 when neither MachineId nor Id is present, a value that cannot clash with a positive
     * id.
     */
    @SerializedName(value = "MachineId", alternate = ["Id"])
    var machineId: Int = -1

    /**
     * Nullable yet defaults to -1, so a missing key gives -1 while an explicit JSON null gives
     * null; clean() overwrites it from the Driver summary.
     */
    @SerializedName(value = "DriverId", alternate = ["CurrentDriverId"])
    var driverId: Int? = -1

    @SerializedName("FuelType")
    val fuelType: FuelType = FuelType.notAvailable

    /**
     * Written by clean() from carUseType when it is unknown, so read it after clean().
     */
    @SerializedName("Type")
    var type: CarUsageType = CarUsageType.unknown

    @SerializedName("CarUseType")
    val carUseType: CarUsageType = CarUsageType.unknown
}
