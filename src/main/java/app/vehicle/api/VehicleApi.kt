/*
 * Declares the vehicle-control operations the app calls, each returning an RxJava Single: reads
 * emit a booking, report, accident or machine model or a list of them, and writes emit a Boolean.
 * Dates go in as java.util.Date, and nullable parameters mark optional values. VehicleApiImpl
 * turns each call into one VehicleControlApi request.
 */
package app.vehicle.api

import app.booking2.BookingBase
import app.booking2.BookingBundle
import app.booking2.BookingWithAddress
import app.booking2.InspectionBooking
import app.booking2.MachineMaintenance
import app.booking2.MaintenanceReport
import app.booking2.RepairReport
import app.booking2.ServiceBooking
import app.booking2.WorkshopBooking
import app.data.Accident
import app.fleet2.BookingStatus
import app.fleet2.ConfigurationPurpose
import app.fleet2.FileInfo
import app.fleet2.JobResult
import app.fleet2.OperationalState2
import app.fleet2.ServiceType
import app.model3.MachineWithIds
import io.reactivex.Single
import java.util.Date

interface VehicleApi {

    fun getVehicle(): Single<BookingBundle>

    /**
     * VehicleApiImpl sends this as a setup-inspection request carrying the remind days and the
     * formatted date.
     */
    fun getInspectionsForDate(machineId: Int, inspectionRemindDays: Int, inspectionDate: Date): Single<Boolean>

    /**
     * The sorting enum is sent as its value to the machines-for-inspection request.
     */
    fun getMaintenanceOrders(machineMaintenanceSorting: ConfigurationPurpose): Single<List<MachineMaintenance>>

    /**
     * Calendar and mileage settings are both always sent, with the two enable flags alongside
     * them.
     */
    fun createCalendarService(machineId: Int,
                              enableCalendarService: Boolean,
                              calendarServiceRemindDays: Int,
                              calendarServiceDate: Date,
                              calendarServiceIntervalMonths: Int,
                              enableMileageService: Boolean,
                              mileageServiceRemindKm: Double,
                              mileageServiceOdometer: Double,
                              mileageServiceIntervalKm: Double): Single<Boolean>

    /**
     * Fetches inspection details for machineId.
     */
    fun getWorkshop(machineId: Int): Single<InspectionBooking>

    /**
     * bookingId, bookingEndDate and driverId may be null; the service type is sent as its value.
     */
    fun createWorkshopBooking(machineId: Int,
                              bookingId: Int?,
                              workshopName: String,
                              workshopAddress: String,
                              workshopPhone: String,
                              bookingServiceType: ServiceType,
                              bookingDate: Date,
                              bookingEndDate: Date?,
                              summary: String,
                              driverId: Int?,
                              notes: String): Single<Boolean>

    /**
     * Both dates are required; files are converted with FileInfo.toDtoList before sending.
     */
    fun createInspectionReport(machineId: Int,
                               reportDate: Date,
                               nextInspectionDate: Date,
                               inspectionStatus: JobResult,
                               notes: String,
                               filesList: List<FileInfo>): Single<Boolean>

    /**
     * Either date may be null, and null is then sent in its place.
     */
    fun getReservations(startDate: Date?, endDate: Date?): Single<List<BookingBase>>

    /**
     * Emits the accident details for the given machine and accident ids.
     */
    fun getMileage(machineId: Int, accidentId: Int): Single<Accident>

    fun getDriverDetail(machineId: Int): Single<InspectionBooking>

    /**
     * Emits the machine's list of Accident entries.
     */
    fun getTrips(machineId: Int): Single<List<Accident>>

    /**
     * A null status is passed on as null.
     */
    fun getDrivers(machineMaintenanceStatus: BookingStatus?): Single<List<InspectionBooking>>

    fun getVehicleDetails(machineId: Int): Single<ServiceBooking>

    fun getSummary(machineId: Int, serviceBookingId: Int): Single<RepairReport>

    /**
     * Lists services filtered by status; a null status is passed through.
     */
    fun getDriverReports(machineMaintenanceStatus: BookingStatus?): Single<List<ServiceBooking>>

    /**
     * Same date rules as getReservations, but against the history-bookings request.
     */
    fun getUsageLogs(startDate: Date?, endDate: Date?): Single<List<BookingBase>>

    /**
     * Service bookings of one machine within optional date bounds.
     */
    fun getAlarms(machineId: Int, startDate: Date?, endDate: Date?): Single<List<WorkshopBooking>>

    fun getKilometers(machineId: Int, serviceBookingId: Int): Single<WorkshopBooking>

    /**
     * Emits MachineWithIds entries from the users request.
     */
    fun getEquipment(machineId: Int): Single<List<MachineWithIds>>

    /**
     * Machines-for-service counterpart of getMaintenanceOrders.
     */
    fun getMachineMaintenance(machineMaintenanceSorting: ConfigurationPurpose): Single<List<MachineMaintenance>>

    fun getStatus(machineId: Int, inspectionBookingId: Int): Single<MaintenanceReport>

    fun getVehicleCost(machineId: Int): Single<ServiceBooking>

    /**
     * Books an inspection at the given address; the end date and driver are optional.
     */
    fun submitRoute(machineId: Int,
                    address: String,
                    bookingDate: Date,
                    bookingEndDate: Date?,
                    driverId: Int?,
                    notes: String): Single<Boolean>

    /**
     * Sent as an accident report; the coordinates and placemark are optional.
     */
    fun submitOperationalState(machineId: Int,
                               date: Date,
                               description: String,
                               localizationLatitude: Double?,
                               localizationLongitude: Double?,
                               localizationPlacemark: String?,
                               vehicleOperationalState: OperationalState2,
                               filesList: List<FileInfo>): Single<Boolean>

    fun getReading(machineId: Int, inspectionBookingId: Int): Single<BookingWithAddress>

    /**
     * serviceBookingId and serviceType may be null; reportDate is required.
     */
    fun submitService(machineId: Int,
                      serviceBookingId: Int?,
                      serviceType: ServiceType?,
                      reportDate: Date,
                      notes: String,
                      filesList: List<FileInfo>): Single<Boolean>
}
