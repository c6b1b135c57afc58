/*
 * Implements VehicleApi as a thin adapter over VehicleControlApi: each method packs its arguments
 * into one request body and returns that call's Single unchanged, with no caching, retry or
 * mapping. Dates become strings through DateUtils2.formatDate with one fixed pattern. Nullable
 * dates and enums become null through safe calls, enums are sent as their value, and file lists go
 * through FileInfo.toDtoList. Formatting runs when the method is called, before the request Single
 * exists, so anything thrown there comes from the call itself rather than through the Single.
 */
package app.vehicle.api

import app.api2.VehicleControlApi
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
import app.json.DateUtils2
import app.model3.MachineWithIds
import io.reactivex.Single
import java.util.Date

/**
 * The wrapped VehicleControlApi is the only collaborator; every request goes to it.
 */
internal class VehicleApiImpl(private val apiVehicleControl: VehicleControlApi): VehicleApi {

    override fun getVehicle(): Single<BookingBundle> {
        // Takes no arguments, so no body is built.
        return apiVehicleControl.getVehicleControlOverview()
    }

    override fun getInspectionsForDate(machineId: Int, inspectionRemindDays: Int, inspectionDate: Date): Single<Boolean> {
        // inspectionDate is formatted with the fixed pattern before it goes into
        // SetupInspectionBody; the other two values pass through as they are.
        val body = VehicleControlApi.SetupInspectionBody(machineId, inspectionRemindDays, DateUtils2.formatDate(inspectionDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
        return apiVehicleControl.setupInspection(body)
    }

    override fun getMaintenanceOrders(machineMaintenanceSorting: ConfigurationPurpose): Single<List<MachineMaintenance>> {
        // Only the enum's value is sent, not the enum itself.
        val body = VehicleControlApi.GetMachinesForInspectionBody(machineMaintenanceSorting.value)
        return apiVehicleControl.getMachinesForInspection(body)
    }

    override fun createCalendarService(machineId: Int,
                                       enableCalendarService: Boolean,
                                       calendarServiceRemindDays: Int,
                                       calendarServiceDate: Date,
                                       calendarServiceIntervalMonths: Int,
                                       enableMileageService: Boolean,
                                       mileageServiceRemindKm: Double,
                                       mileageServiceOdometer: Double,
                                       mileageServiceIntervalKm: Double): Single<Boolean> {
        // The nine arguments are passed to SetupServiceBody by position in the same order, so that
        // order must stay in step with its parameters. Only calendarServiceDate is converted to a
        // string, and the mileage values are sent even when enableMileageService is false.
        val body = VehicleControlApi.SetupServiceBody(machineId,
                                                      enableCalendarService,
                                                      calendarServiceRemindDays,
                                                      DateUtils2.formatDate(calendarServiceDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
                                                      calendarServiceIntervalMonths,
                                                      enableMileageService,
                                                      mileageServiceRemindKm,
                                                      mileageServiceOdometer,
                                                      mileageServiceIntervalKm)
        return apiVehicleControl.setupService(body)
    }

    override fun getWorkshop(machineId: Int): Single<InspectionBooking> {
        // getWorkshop posts GetInspectionDetailsBody to getInspectionDetails.
        val body = VehicleControlApi.GetInspectionDetailsBody(machineId)
        return apiVehicleControl.getInspectionDetails(body)
    }

    override fun createWorkshopBooking(machineId: Int,
                                       bookingId: Int?,
                                       workshopName: String,
                                       workshopAddress: String,
                                       workshopPhone: String,
                                       bookingServiceType: ServiceType,
                                       bookingDate: Date,
                                       bookingEndDate: Date?,
                                       summary: String,
                                       driverId: Int?,
                                       notes: String): Single<Boolean> {
        // The start date is required and always formatted; the end date is formatted only when
        // present.
        val bookingDateValue = DateUtils2.formatDate(bookingDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val bookingEndDateValue = bookingEndDate?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }
        // Arguments are positional, so their order must match BookServiceBody; bookingServiceType
        // goes in as its value, while bookingId and driverId stay nullable.
        val body = VehicleControlApi.BookServiceBody(machineId, bookingId, workshopName, workshopAddress, workshopPhone, bookingServiceType.value, bookingDateValue, bookingEndDateValue, summary, driverId, notes)
        return apiVehicleControl.bookService(body)
    }

    override fun createInspectionReport(machineId: Int,
                                        reportDate: Date,
                                        nextInspectionDate: Date,
                                        inspectionStatus: JobResult,
                                        notes: String,
                                        filesList: List<FileInfo>): Single<Boolean> {
        // Both dates are required here, so neither uses a safe call.
        val reportDateValue = DateUtils2.formatDate(reportDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val nextInspectionDateValue = DateUtils2.formatDate(nextInspectionDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // The status is sent as its value and the files as DTOs from FileInfo.toDtoList.
        val body = VehicleControlApi.ReportInspectionBody(machineId, reportDateValue, nextInspectionDateValue, inspectionStatus.value, notes, FileInfo.toDtoList(filesList))
        return apiVehicleControl.reportInspection(body)
    }

    override fun getReservations(startDate: Date?, endDate: Date?): Single<List<BookingBase>> {
        // A null bound stays null in GetBookingsBody: getReservations(null, end) sends only the
        // end date as a string.
        val startDateValue = startDate?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }
        val endDateValue = endDate?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }
        val body = VehicleControlApi.GetBookingsBody(startDateValue, endDateValue)
        return apiVehicleControl.getBookings(body)
    }

    override fun getMileage(machineId: Int, accidentId: Int): Single<Accident> {
        // getMileage posts GetAccidentDetailsBody with both ids to getAccidentDetails and emits
        // the Accident it returns.
        val body = VehicleControlApi.GetAccidentDetailsBody(machineId, accidentId)
        return apiVehicleControl.getAccidentDetails(body)
    }

    override fun getDriverDetail(machineId: Int): Single<InspectionBooking> {
        // getDriverDetail requests inspection machine details for machineId.
        val body = VehicleControlApi.GetInspectionMachineDetailsBody(machineId)
        return apiVehicleControl.getInspectionMachineDetails(body)
    }

    override fun getTrips(machineId: Int): Single<List<Accident>> {
        // getTrips posts GetAccidentsBody to getAccidents and emits its list of Accident.
        val body = VehicleControlApi.GetAccidentsBody(machineId)
        return apiVehicleControl.getAccidents(body)
    }

    override fun getDrivers(machineMaintenanceStatus: BookingStatus?): Single<List<InspectionBooking>> {
        // A null status reaches GetInspectionsBody as null through the safe call; otherwise its
        // value is sent.
        val body = VehicleControlApi.GetInspectionsBody(machineMaintenanceStatus?.value)
        return apiVehicleControl.getInspections(body)
    }

    override fun getVehicleDetails(machineId: Int): Single<ServiceBooking> {
        // getVehicleDetails posts GetServiceMachineDetailsBody to getServiceMachineDetails.
        val body = VehicleControlApi.GetServiceMachineDetailsBody(machineId)
        return apiVehicleControl.getServiceMachineDetails(body)
    }

    override fun getSummary(machineId: Int, serviceBookingId: Int): Single<RepairReport> {
        // getSummary sends both ids in GetReportedServiceBody and emits a RepairReport.
        val body = VehicleControlApi.GetReportedServiceBody(machineId, serviceBookingId)
        return apiVehicleControl.getReportedService(body)
    }

    override fun getDriverReports(machineMaintenanceStatus: BookingStatus?): Single<List<ServiceBooking>> {
        // Same null handling as getDrivers, but sent to getServices.
        val body = VehicleControlApi.GetServicesBody(machineMaintenanceStatus?.value)
        return apiVehicleControl.getServices(body)
    }

    override fun getUsageLogs(startDate: Date?, endDate: Date?): Single<List<BookingBase>> {
        // Same date handling as getReservations; only the body type and the request differ.
        val startDateValue = startDate?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }
        val endDateValue = endDate?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }
        val body = VehicleControlApi.GetHistoryBookingsBody(startDateValue, endDateValue)
        return apiVehicleControl.getHistoryBookings(body)
    }

    override fun getAlarms(machineId: Int, startDate: Date?, endDate: Date?): Single<List<WorkshopBooking>> {
        // The dates are optional as in getReservations, with machineId placed before them in the
        // body.
        val startDateValue = startDate?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }
        val endDateValue = endDate?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }
        val body = VehicleControlApi.GetMachineServiceBookingsBody(machineId, startDateValue, endDateValue)
        return apiVehicleControl.getMachineServiceBookings(body)
    }

    override fun getKilometers(machineId: Int, serviceBookingId: Int): Single<WorkshopBooking> {
        // getKilometers requests one service booking by machine id and booking id.
        val body = VehicleControlApi.GetServiceBookingBody(machineId, serviceBookingId)
        return apiVehicleControl.getServiceBooking(body)
    }

    override fun getEquipment(machineId: Int): Single<List<MachineWithIds>> {
        // getEquipment posts GetUsersBody and emits MachineWithIds entries.
        val body = VehicleControlApi.GetUsersBody(machineId)
        return apiVehicleControl.getUsers(body)
    }

    override fun getMachineMaintenance(machineMaintenanceSorting: ConfigurationPurpose): Single<List<MachineMaintenance>> {
        // Mirrors getMaintenanceOrders but calls getMachinesForService.
        val body = VehicleControlApi.GetMachinesForServiceBody(machineMaintenanceSorting.value)
        return apiVehicleControl.getMachinesForService(body)
    }

    override fun getStatus(machineId: Int, inspectionBookingId: Int): Single<MaintenanceReport> {
        // getStatus requests a reported inspection and emits a MaintenanceReport.
        val body = VehicleControlApi.GetReportedInspectionBody(machineId, inspectionBookingId)
        return apiVehicleControl.getReportedInspection(body)
    }

    override fun getVehicleCost(machineId: Int): Single<ServiceBooking> {
        // getVehicleCost posts GetServiceDetailsBody to getServiceDetails.
        val body = VehicleControlApi.GetServiceDetailsBody(machineId)
        return apiVehicleControl.getServiceDetails(body)
    }

    override fun submitRoute(machineId: Int,
                             address: String,
                             bookingDate: Date,
                             bookingEndDate: Date?,
                             driverId: Int?,
                             notes: String): Single<Boolean> {
        // Formats the required start and the optional end the same way as createWorkshopBooking.
        val bookingDateValue = DateUtils2.formatDate(bookingDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val bookingEndDateValue = bookingEndDate?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }
        // submitRoute sends BookInspectionBody to bookInspection with the address and the optional
        // driver.
        val body = VehicleControlApi.BookInspectionBody(machineId, address, bookingDateValue, bookingEndDateValue, driverId, notes)
        return apiVehicleControl.bookInspection(body)
    }

    override fun submitOperationalState(machineId: Int,
                                        date: Date,
                                        description: String,
                                        localizationLatitude: Double?,
                                        localizationLongitude: Double?,
                                        localizationPlacemark: String?,
                                        vehicleOperationalState: OperationalState2,
                                        filesList: List<FileInfo>): Single<Boolean> {
        // Only the date is formatted; the coordinates and placemark pass through and may be null.
        val dateValue = DateUtils2.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // The operational state goes in as its value and the files as DTOs, all inside
        // ReportAccidentBody posted to reportAccident.
        val body = VehicleControlApi.ReportAccidentBody(machineId, dateValue, description, localizationLatitude, localizationLongitude, localizationPlacemark, vehicleOperationalState.value, FileInfo.toDtoList(filesList))
        return apiVehicleControl.reportAccident(body)
    }

    override fun getReading(machineId: Int, inspectionBookingId: Int): Single<BookingWithAddress> {
        // getReading requests an inspection booking by machine id and booking id.
        val body = VehicleControlApi.GetInspectionBookingBody(machineId, inspectionBookingId)
        return apiVehicleControl.getInspectionBooking(body)
    }

    override fun submitService(machineId: Int,
                               serviceBookingId: Int?,
                               serviceType: ServiceType?,
                               reportDate: Date,
                               notes: String,
                               filesList: List<FileInfo>): Single<Boolean> {
        // The report date is required; serviceBookingId and serviceType may be null, and a null
        // serviceType is sent as null through the safe call.
        val reportDateValue = DateUtils2.formatDate(reportDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val body = VehicleControlApi.ReportServiceBody(machineId, serviceBookingId, serviceType?.value, reportDateValue, notes, FileInfo.toDtoList(filesList))
        return apiVehicleControl.reportService(body)
    }
}
