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
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

/**
 * Route: /ExternalServices/VehicleControl.asmx
 */
interface VehicleControlApi {
    /**
     * This is the only call in this interface that takes no body argument.
     */
    @o("ExternalServices/VehicleControl.asmx/GetVehicleControlOverview")
    fun getVehicleControlOverview(): Single<BookingBundle>

    @o("ExternalServices/VehicleControl.asmx/GetInspectionBooking")
    fun getInspectionBooking(@a_2 body: GetInspectionBookingBody): Single<BookingWithAddress>

    @o("ExternalServices/VehicleControl.asmx/GetInspectionMachineDetails")
    fun getInspectionMachineDetails(@a_2 body: GetInspectionMachineDetailsBody): Single<InspectionBooking>

    /**
     * This path begins with a slash, unlike most in this interface. The two forms resolve
     * differently against a base URL that has its own path, so keep each path's leading slash
     * exactly as written.
     */
    @o("/ExternalServices/VehicleControl.asmx/GetReportedService")
    fun getReportedService(@a_2 body: GetReportedServiceBody): Single<RepairReport>

    @o("ExternalServices/VehicleControl.asmx/GetInspections")
    fun getInspections(@a_2 body: GetInspectionsBody): Single<List<InspectionBooking>>

    @o("ExternalServices/VehicleControl.asmx/GetInspectionDetails")
    fun getInspectionDetails(@a_2 body: GetInspectionDetailsBody): Single<InspectionBooking>

    @o("ExternalServices/VehicleControl.asmx/GetMachineServiceBookings")
    fun getMachineServiceBookings(@a_2 body: GetMachineServiceBookingsBody): Single<List<WorkshopBooking>>

    @o("ExternalServices/VehicleControl.asmx/GetHistoryBookings")
    fun getHistoryBookings(@a_2 body: GetHistoryBookingsBody): Single<List<BookingBase>>

    @o("ExternalServices/VehicleControl.asmx/BookInspection")
    fun bookInspection(@a_2 body: BookInspectionBody): Single<Boolean>

    @o("ExternalServices/VehicleControl.asmx/GetServiceDetails")
    fun getServiceDetails(@a_2 body: GetServiceDetailsBody): Single<ServiceBooking>

    /**
     * This path also begins with a slash. Match the form used here rather than the form used by
     * its neighbours.
     */
    @o("/ExternalServices/VehicleControl.asmx/GetUsers")
    fun getUsers(@a_2 body: GetUsersBody): Single<List<MachineWithIds>>

    /**
     * This path begins with a slash. Keep it as written, in step with GetAccidents.
     */
    @o("/ExternalServices/VehicleControl.asmx/GetAccidentDetails")
    fun getAccidentDetails(@a_2 body: GetAccidentDetailsBody): Single<Accident>

    @o("ExternalServices/VehicleControl.asmx/SetupService")
    fun setupService(@a_2 body: SetupServiceBody): Single<Boolean>

    @o("ExternalServices/VehicleControl.asmx/GetServiceMachineDetails")
    fun getServiceMachineDetails(@a_2 body: GetServiceMachineDetailsBody): Single<ServiceBooking>

    @o("ExternalServices/VehicleControl.asmx/GetMachinesForInspection")
    fun getMachinesForInspection(@a_2 body: GetMachinesForInspectionBody): Single<List<MachineMaintenance>>

    @o("ExternalServices/VehicleControl.asmx/ReportInspection")
    fun reportInspection(@a_2 body: ReportInspectionBody): Single<Boolean>

    @o("ExternalServices/VehicleControl.asmx/SetupInspection")
    fun setupInspection(@a_2 body: SetupInspectionBody): Single<Boolean>

    @o("ExternalServices/VehicleControl.asmx/GetMachinesForService")
    fun getMachinesForService(@a_2 body: GetMachinesForServiceBody): Single<List<MachineMaintenance>>

    @o("ExternalServices/VehicleControl.asmx/GetBookings")
    fun getBookings(@a_2 body: GetBookingsBody): Single<List<BookingBase>>

    /**
     * This path begins with a slash. Keep it as written.
     */
    @o("/ExternalServices/VehicleControl.asmx/ReportAccident")
    fun reportAccident(@a_2 body: ReportAccidentBody): Single<Boolean>

    @o("ExternalServices/VehicleControl.asmx/GetServiceBooking")
    fun getServiceBooking(@a_2 body: GetServiceBookingBody): Single<WorkshopBooking>

    @o("ExternalServices/VehicleControl.asmx/BookService")
    fun bookService(@a_2 body: BookServiceBody): Single<Boolean>

    /**
     * This path begins with a slash, while the matching GetReportedService path does too. Keep the
     * two alike.
     */
    @o("/ExternalServices/VehicleControl.asmx/GetReportedInspection")
    fun getReportedInspection(@a_2 body: GetReportedInspectionBody): Single<MaintenanceReport>

    @o("ExternalServices/VehicleControl.asmx/GetServices")
    fun getServices(@a_2 body: GetServicesBody): Single<List<ServiceBooking>>

    @o("ExternalServices/VehicleControl.asmx/ReportService")
    fun reportService(@a_2 body: ReportServiceBody): Single<Boolean>

    /**
     * This path begins with a slash. Keep it in step with GetAccidentDetails.
     */
    @o("/ExternalServices/VehicleControl.asmx/GetAccidents")
    fun getAccidents(@a_2 body: GetAccidentsBody): Single<List<Accident>>

    /**
     * This class has the same shape as GetHistoryBookingsBody, but it is a separate type, so a
     * body built for one endpoint cannot be passed to the other. Either date may be null.
     */
    data class GetBookingsBody(
        @SerializedName("startLocalDate") private val startLocalDate: String?,
        @SerializedName("endLocalDate") private val endLocalDate: String?,
    )

    data class GetHistoryBookingsBody(
        @SerializedName("startLocalDate") private val startLocalDate: String?,
        @SerializedName("endLocalDate") private val endLocalDate: String?,
    )

    data class GetServiceBookingBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("bookingId") private val bookingId: Int,
    )

    data class GetMachineServiceBookingsBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("startLocalDate") private val startLocalDate: String?,
        @SerializedName("endLocalDate") private val endLocalDate: String?,
    )

    data class GetInspectionBookingBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("bookingId") private val bookingId: Int,
    )

    data class GetReportedServiceBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("bookingId") private val bookingId: Int,
    )

    data class GetReportedInspectionBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("bookingId") private val bookingId: Int,
    )

    data class GetServiceDetailsBody(
        @SerializedName("machineId") private val machineId: Int,
    )

    data class GetInspectionDetailsBody(
        @SerializedName("machineId") private val machineId: Int,
    )

    data class GetServiceMachineDetailsBody(
        @SerializedName("machineId") private val machineId: Int,
    )

    data class GetInspectionMachineDetailsBody(
        @SerializedName("machineId") private val machineId: Int,
    )

    /**
     * The status filter may be null. The sorting field in the GetMachines bodies below cannot be.
     */
    data class GetServicesBody(
        @SerializedName("machineMaintenanceStatus") private val machineMaintenanceStatus: Int?,
    )

    data class GetInspectionsBody(
        @SerializedName("machineMaintenanceStatus") private val machineMaintenanceStatus: Int?,
    )

    /**
     * The sorting value is a required Int, unlike the nullable status filter above.
     */
    data class GetMachinesForServiceBody(
        @SerializedName("machineMaintenanceSorting") private val machineMaintenanceSorting: Int,
    )

    data class GetMachinesForInspectionBody(
        @SerializedName("machineMaintenanceSorting") private val machineMaintenanceSorting: Int,
    )

    /**
     * The annotation keys for the two flags are "calendarEnabled" and "mileageEnabled", not the
     * property names. Renaming a property leaves the key untouched, and editing a key changes the
     * request. Mileage values are Doubles so they can carry fractions of a kilometre. The calendar
     * values are whole Ints.
     */
    data class SetupServiceBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("calendarEnabled") private val isCalendarEnabled: Boolean,
        @SerializedName("calendarServiceRemindDays") private val calendarServiceRemindDays: Int,
        @SerializedName("calendarServiceDate") private val calendarServiceDate: String,
        @SerializedName("calendarServiceIntervalMonths") private val calendarServiceIntervalMonths: Int,
        @SerializedName("mileageEnabled") private val isMileageEnabled: Boolean,
        @SerializedName("mileageServiceRemindKm") private val mileageServiceRemindKm: Double,
        @SerializedName("mileageServiceOdometer") private val mileageServiceOdometer: Double,
        @SerializedName("mileageServiceIntervalKm") private val mileageServiceIntervalKm: Double,
    )

    data class SetupInspectionBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("inspectionRemindDays") private val inspectionRemindDays: Int,
        @SerializedName("inspectionDate") private val inspectionDate: String,
    )

    /**
     * files cannot be null, so a report with no attachments passes an empty list. bookingId and
     * serviceType may be null.
     */
    data class ReportServiceBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("bookingId") private val bookingId: Int?,
        @SerializedName("serviceType") private val serviceType: Int?,
        @SerializedName("reportDate") private val reportDate: String,
        @SerializedName("notes") private val notes: String,
        @SerializedName("files") private val files: List<FileBody>,
    )

    /**
     * nextInspectionDate is required here and cannot be null.
     */
    data class ReportInspectionBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("reportDate") private val reportDate: String,
        @SerializedName("nextInspectionDate") private val nextInspectionDate: String,
        @SerializedName("inspectionStatus") private val inspectionStatus: Int,
        @SerializedName("notes") private val notes: String,
        @SerializedName("files") private val files: List<FileBody>,
    )

    /**
     * The property bookingServiceType is keyed "serviceType", the same key ReportServiceBody uses.
     * bookingId, bookingEndDate and assignedUserId may be null, but every other field must be
     * given.
     */
    data class BookServiceBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("bookingId") private val bookingId: Int?,
        @SerializedName("workshopName") private val workshopName: String,
        @SerializedName("workshopPhone") private val workshopPhone: String,
        @SerializedName("workshopAddress") private val workshopAddress: String,
        @SerializedName("serviceType") private val bookingServiceType: Int,
        @SerializedName("bookingDate") private val bookingDate: String,
        @SerializedName("bookingEndDate") private val bookingEndDate: String?,
        @SerializedName("summary") private val summary: String,
        @SerializedName("assignedUserId") private val assignedUserId: Int?,
        @SerializedName("notes") private val notes: String,
    )

    /**
     * bookingEndDate and assignedUserId may be null, but address and bookingDate are required.
     */
    data class BookInspectionBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("address") private val address: String,
        @SerializedName("bookingDate") private val bookingDate: String,
        @SerializedName("bookingEndDate") private val bookingEndDate: String?,
        @SerializedName("assignedUserId") private val assignedUserId: Int?,
        @SerializedName("notes") private val notes: String,
    )

    /**
     * Location is optional: latitude, longitude and address may each be null on their own. files
     * cannot be null, so pass an empty list when there are none.
     */
    data class ReportAccidentBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("date") private val date: String,
        @SerializedName("description") private val description: String,
        @SerializedName("latitude") private val latitude: Double?,
        @SerializedName("longitude") private val longitude: Double?,
        @SerializedName("address") private val address: String?,
        @SerializedName("vehicleOperationalState") private val vehicleOperationalState: Int,
        @SerializedName("files") private val files: List<FileBody>,
    )

    data class GetAccidentDetailsBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("ticketId") private val ticketId: Int,
    )

    data class GetAccidentsBody(
        @SerializedName("machineId") private val machineId: Int,
    )

    data class GetUsersBody(
        @SerializedName("machineId") private val machineId: Int,
    )
}
