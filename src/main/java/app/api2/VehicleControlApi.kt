package app.api2

import app.accident.Accident
import app.booking2.BookingBase
import app.booking2.BookingBundle
import app.booking2.BookingWithAddress
import app.booking2.InspectionBooking
import app.booking2.MachineMaintenance
import app.booking2.MaintenanceReport
import app.booking2.RepairReport
import app.booking2.ServiceBooking
import app.booking2.WorkshopBooking
import app.model3.MachineWithIds
import b30.a_2
import b30.o
import nz.i_2
import ww.c_2

/**
 * Route: /ExternalServices/VehicleControl.asmx
 */
interface VehicleControlApi {
    /**
     * This is the only call in this interface that takes no body argument.
     */
    @o("ExternalServices/VehicleControl.asmx/GetVehicleControlOverview")
    fun getVehicleControlOverview(): i_2<BookingBundle>

    @o("ExternalServices/VehicleControl.asmx/GetInspectionBooking")
    fun getInspectionBooking(@a_2 body: GetInspectionBookingBody): i_2<BookingWithAddress>

    @o("ExternalServices/VehicleControl.asmx/GetInspectionMachineDetails")
    fun getInspectionMachineDetails(@a_2 body: GetInspectionMachineDetailsBody): i_2<InspectionBooking>

    /**
     * This path begins with a slash, unlike most in this interface. The two forms resolve
     * differently against a base URL that has its own path, so keep each path's leading slash
     * exactly as written.
     */
    @o("/ExternalServices/VehicleControl.asmx/GetReportedService")
    fun getReportedService(@a_2 body: GetReportedServiceBody): i_2<RepairReport>

    @o("ExternalServices/VehicleControl.asmx/GetInspections")
    fun getInspections(@a_2 body: GetInspectionsBody): i_2<List<InspectionBooking>>

    @o("ExternalServices/VehicleControl.asmx/GetInspectionDetails")
    fun getInspectionDetails(@a_2 body: GetInspectionDetailsBody): i_2<InspectionBooking>

    @o("ExternalServices/VehicleControl.asmx/GetMachineServiceBookings")
    fun getMachineServiceBookings(@a_2 body: GetMachineServiceBookingsBody): i_2<List<WorkshopBooking>>

    @o("ExternalServices/VehicleControl.asmx/GetHistoryBookings")
    fun getHistoryBookings(@a_2 body: GetHistoryBookingsBody): i_2<List<BookingBase>>

    @o("ExternalServices/VehicleControl.asmx/BookInspection")
    fun bookInspection(@a_2 body: BookInspectionBody): i_2<Boolean>

    @o("ExternalServices/VehicleControl.asmx/GetServiceDetails")
    fun getServiceDetails(@a_2 body: GetServiceDetailsBody): i_2<ServiceBooking>

    /**
     * This path also begins with a slash. Match the form used here rather than the form used by
     * its neighbours.
     */
    @o("/ExternalServices/VehicleControl.asmx/GetUsers")
    fun getUsers(@a_2 body: GetUsersBody): i_2<List<MachineWithIds>>

    /**
     * This path begins with a slash. Keep it as written, in step with GetAccidents.
     */
    @o("/ExternalServices/VehicleControl.asmx/GetAccidentDetails")
    fun getAccidentDetails(@a_2 body: GetAccidentDetailsBody): i_2<Accident>

    @o("ExternalServices/VehicleControl.asmx/SetupService")
    fun setupService(@a_2 body: SetupServiceBody): i_2<Boolean>

    @o("ExternalServices/VehicleControl.asmx/GetServiceMachineDetails")
    fun getServiceMachineDetails(@a_2 body: GetServiceMachineDetailsBody): i_2<ServiceBooking>

    @o("ExternalServices/VehicleControl.asmx/GetMachinesForInspection")
    fun getMachinesForInspection(@a_2 body: GetMachinesForInspectionBody): i_2<List<MachineMaintenance>>

    @o("ExternalServices/VehicleControl.asmx/ReportInspection")
    fun reportInspection(@a_2 body: ReportInspectionBody): i_2<Boolean>

    @o("ExternalServices/VehicleControl.asmx/SetupInspection")
    fun setupInspection(@a_2 body: SetupInspectionBody): i_2<Boolean>

    @o("ExternalServices/VehicleControl.asmx/GetMachinesForService")
    fun getMachinesForService(@a_2 body: GetMachinesForServiceBody): i_2<List<MachineMaintenance>>

    @o("ExternalServices/VehicleControl.asmx/GetBookings")
    fun getBookings(@a_2 body: GetBookingsBody): i_2<List<BookingBase>>

    /**
     * This path begins with a slash. Keep it as written.
     */
    @o("/ExternalServices/VehicleControl.asmx/ReportAccident")
    fun reportAccident(@a_2 body: ReportAccidentBody): i_2<Boolean>

    @o("ExternalServices/VehicleControl.asmx/GetServiceBooking")
    fun getServiceBooking(@a_2 body: GetServiceBookingBody): i_2<WorkshopBooking>

    @o("ExternalServices/VehicleControl.asmx/BookService")
    fun bookService(@a_2 body: BookServiceBody): i_2<Boolean>

    /**
     * This path begins with a slash, while the matching GetReportedService path does too. Keep the
     * two alike.
     */
    @o("/ExternalServices/VehicleControl.asmx/GetReportedInspection")
    fun getReportedInspection(@a_2 body: GetReportedInspectionBody): i_2<MaintenanceReport>

    @o("ExternalServices/VehicleControl.asmx/GetServices")
    fun getServices(@a_2 body: GetServicesBody): i_2<List<ServiceBooking>>

    @o("ExternalServices/VehicleControl.asmx/ReportService")
    fun reportService(@a_2 body: ReportServiceBody): i_2<Boolean>

    /**
     * This path begins with a slash. Keep it in step with GetAccidentDetails.
     */
    @o("/ExternalServices/VehicleControl.asmx/GetAccidents")
    fun getAccidents(@a_2 body: GetAccidentsBody): i_2<List<Accident>>

    /**
     * This class has the same shape as GetHistoryBookingsBody, but it is a separate type, so a
     * body built for one endpoint cannot be passed to the other. Either date may be null.
     */
    data class GetBookingsBody(
        @c_2("startLocalDate") private val startLocalDate: String?,
        @c_2("endLocalDate") private val endLocalDate: String?,
    )

    data class GetHistoryBookingsBody(
        @c_2("startLocalDate") private val startLocalDate: String?,
        @c_2("endLocalDate") private val endLocalDate: String?,
    )

    data class GetServiceBookingBody(
        @c_2("machineId") private val machineId: Int,
        @c_2("bookingId") private val bookingId: Int,
    )

    data class GetMachineServiceBookingsBody(
        @c_2("machineId") private val machineId: Int,
        @c_2("startLocalDate") private val startLocalDate: String?,
        @c_2("endLocalDate") private val endLocalDate: String?,
    )

    data class GetInspectionBookingBody(
        @c_2("machineId") private val machineId: Int,
        @c_2("bookingId") private val bookingId: Int,
    )

    data class GetReportedServiceBody(
        @c_2("machineId") private val machineId: Int,
        @c_2("bookingId") private val bookingId: Int,
    )

    data class GetReportedInspectionBody(
        @c_2("machineId") private val machineId: Int,
        @c_2("bookingId") private val bookingId: Int,
    )

    data class GetServiceDetailsBody(
        @c_2("machineId") private val machineId: Int,
    )

    data class GetInspectionDetailsBody(
        @c_2("machineId") private val machineId: Int,
    )

    data class GetServiceMachineDetailsBody(
        @c_2("machineId") private val machineId: Int,
    )

    data class GetInspectionMachineDetailsBody(
        @c_2("machineId") private val machineId: Int,
    )

    /**
     * The status filter may be null. The sorting field in the GetMachines bodies below cannot be.
     */
    data class GetServicesBody(
        @c_2("machineMaintenanceStatus") private val machineMaintenanceStatus: Int?,
    )

    data class GetInspectionsBody(
        @c_2("machineMaintenanceStatus") private val machineMaintenanceStatus: Int?,
    )

    /**
     * The sorting value is a required Int, unlike the nullable status filter above.
     */
    data class GetMachinesForServiceBody(
        @c_2("machineMaintenanceSorting") private val machineMaintenanceSorting: Int,
    )

    data class GetMachinesForInspectionBody(
        @c_2("machineMaintenanceSorting") private val machineMaintenanceSorting: Int,
    )

    /**
     * The annotation keys for the two flags are "calendarEnabled" and "mileageEnabled", not the
     * property names. Renaming a property leaves the key untouched, and editing a key changes the
     * request. Mileage values are Doubles so they can carry fractions of a kilometre. The calendar
     * values are whole Ints.
     */
    data class SetupServiceBody(
        @c_2("machineId") private val machineId: Int,
        @c_2("calendarEnabled") private val isCalendarEnabled: Boolean,
        @c_2("calendarServiceRemindDays") private val calendarServiceRemindDays: Int,
        @c_2("calendarServiceDate") private val calendarServiceDate: String,
        @c_2("calendarServiceIntervalMonths") private val calendarServiceIntervalMonths: Int,
        @c_2("mileageEnabled") private val isMileageEnabled: Boolean,
        @c_2("mileageServiceRemindKm") private val mileageServiceRemindKm: Double,
        @c_2("mileageServiceOdometer") private val mileageServiceOdometer: Double,
        @c_2("mileageServiceIntervalKm") private val mileageServiceIntervalKm: Double,
    )

    data class SetupInspectionBody(
        @c_2("machineId") private val machineId: Int,
        @c_2("inspectionRemindDays") private val inspectionRemindDays: Int,
        @c_2("inspectionDate") private val inspectionDate: String,
    )

    /**
     * files cannot be null, so a report with no attachments passes an empty list. bookingId and
     * serviceType may be null.
     */
    data class ReportServiceBody(
        @c_2("machineId") private val machineId: Int,
        @c_2("bookingId") private val bookingId: Int?,
        @c_2("serviceType") private val serviceType: Int?,
        @c_2("reportDate") private val reportDate: String,
        @c_2("notes") private val notes: String,
        @c_2("files") private val files: List<FileBody>,
    )

    /**
     * nextInspectionDate is required here and cannot be null.
     */
    data class ReportInspectionBody(
        @c_2("machineId") private val machineId: Int,
        @c_2("reportDate") private val reportDate: String,
        @c_2("nextInspectionDate") private val nextInspectionDate: String,
        @c_2("inspectionStatus") private val inspectionStatus: Int,
        @c_2("notes") private val notes: String,
        @c_2("files") private val files: List<FileBody>,
    )

    /**
     * The property bookingServiceType is keyed "serviceType", the same key ReportServiceBody uses.
     * bookingId, bookingEndDate and assignedUserId may be null, but every other field must be
     * given.
     */
    data class BookServiceBody(
        @c_2("machineId") private val machineId: Int,
        @c_2("bookingId") private val bookingId: Int?,
        @c_2("workshopName") private val workshopName: String,
        @c_2("workshopPhone") private val workshopPhone: String,
        @c_2("workshopAddress") private val workshopAddress: String,
        @c_2("serviceType") private val bookingServiceType: Int,
        @c_2("bookingDate") private val bookingDate: String,
        @c_2("bookingEndDate") private val bookingEndDate: String?,
        @c_2("summary") private val summary: String,
        @c_2("assignedUserId") private val assignedUserId: Int?,
        @c_2("notes") private val notes: String,
    )

    /**
     * bookingEndDate and assignedUserId may be null, but address and bookingDate are required.
     */
    data class BookInspectionBody(
        @c_2("machineId") private val machineId: Int,
        @c_2("address") private val address: String,
        @c_2("bookingDate") private val bookingDate: String,
        @c_2("bookingEndDate") private val bookingEndDate: String?,
        @c_2("assignedUserId") private val assignedUserId: Int?,
        @c_2("notes") private val notes: String,
    )

    /**
     * Location is optional: latitude, longitude and address may each be null on their own. files
     * cannot be null, so pass an empty list when there are none.
     */
    data class ReportAccidentBody(
        @c_2("machineId") private val machineId: Int,
        @c_2("date") private val date: String,
        @c_2("description") private val description: String,
        @c_2("latitude") private val latitude: Double?,
        @c_2("longitude") private val longitude: Double?,
        @c_2("address") private val address: String?,
        @c_2("vehicleOperationalState") private val vehicleOperationalState: Int,
        @c_2("files") private val files: List<FileBody>,
    )

    data class GetAccidentDetailsBody(
        @c_2("machineId") private val machineId: Int,
        @c_2("ticketId") private val ticketId: Int,
    )

    data class GetAccidentsBody(
        @c_2("machineId") private val machineId: Int,
    )

    data class GetUsersBody(
        @c_2("machineId") private val machineId: Int,
    )
}
