/*
 * Declares the Retrofit contract for the vehicle-control web service. Each method is an HTTP POST.
 * Where the method takes an argument, Gson serializes it into the JSON request body, and the
 * response is parsed into the type named in the Single. The methods share no state: a caller
 * builds the matching nested body, calls the method and subscribes to the Single, which delivers
 * one parsed value or an error. The nested data classes only shape those JSON bodies; their
 * private fields need no getters because Gson reads fields by reflection.
 */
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
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

/**
 * Route: /ExternalServices/VehicleControl.asmx
 */
interface VehicleControlApi {
    /**
     * This is the only method here with no body parameter, so the POST goes out with an empty
     * body. It returns one BookingBundle rather than a list.
     */
    @POST("ExternalServices/VehicleControl.asmx/GetVehicleControlOverview")
    fun getVehicleControlOverview(): Single<BookingBundle>

    @POST("ExternalServices/VehicleControl.asmx/GetInspectionBooking")
    fun getInspectionBooking(@Body body: GetInspectionBookingBody): Single<BookingWithAddress>

    @POST("ExternalServices/VehicleControl.asmx/GetInspectionMachineDetails")
    fun getInspectionMachineDetails(@Body body: GetInspectionMachineDetailsBody): Single<InspectionBooking>

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path the
     * base URL carries. Paths without it, like the ones above, are appended to the base URL's
     * path. With a base URL ending in /api/, the earlier calls go under /api/ but this one does
     * not, so both forms reach the same place only when the base URL has no path.
     */
    @POST("/ExternalServices/VehicleControl.asmx/GetReportedService")
    fun getReportedService(@Body body: GetReportedServiceBody): Single<RepairReport>

    @POST("ExternalServices/VehicleControl.asmx/GetInspections")
    fun getInspections(@Body body: GetInspectionsBody): Single<List<InspectionBooking>>

    @POST("ExternalServices/VehicleControl.asmx/GetInspectionDetails")
    fun getInspectionDetails(@Body body: GetInspectionDetailsBody): Single<InspectionBooking>

    @POST("ExternalServices/VehicleControl.asmx/GetMachineServiceBookings")
    fun getMachineServiceBookings(@Body body: GetMachineServiceBookingsBody): Single<List<WorkshopBooking>>

    @POST("ExternalServices/VehicleControl.asmx/GetHistoryBookings")
    fun getHistoryBookings(@Body body: GetHistoryBookingsBody): Single<List<BookingBase>>

    /**
     * This call and SetupService, ReportInspection, SetupInspection, ReportAccident, BookService
     * and ReportService all return only a Boolean. No created record or id comes back in the
     * response.
     */
    @POST("ExternalServices/VehicleControl.asmx/BookInspection")
    fun bookInspection(@Body body: BookInspectionBody): Single<Boolean>

    @POST("ExternalServices/VehicleControl.asmx/GetServiceDetails")
    fun getServiceDetails(@Body body: GetServiceDetailsBody): Single<ServiceBooking>

    /**
     * This path also starts with a slash and so ignores the base URL's path. The same holds for
     * GetAccidentDetails, ReportAccident, GetReportedInspection and GetAccidents.
     */
    @POST("/ExternalServices/VehicleControl.asmx/GetUsers")
    fun getUsers(@Body body: GetUsersBody): Single<List<MachineWithIds>>

    @POST("/ExternalServices/VehicleControl.asmx/GetAccidentDetails")
    fun getAccidentDetails(@Body body: GetAccidentDetailsBody): Single<Accident>

    @POST("ExternalServices/VehicleControl.asmx/SetupService")
    fun setupService(@Body body: SetupServiceBody): Single<Boolean>

    @POST("ExternalServices/VehicleControl.asmx/GetServiceMachineDetails")
    fun getServiceMachineDetails(@Body body: GetServiceMachineDetailsBody): Single<ServiceBooking>

    @POST("ExternalServices/VehicleControl.asmx/GetMachinesForInspection")
    fun getMachinesForInspection(@Body body: GetMachinesForInspectionBody): Single<List<MachineMaintenance>>

    @POST("ExternalServices/VehicleControl.asmx/ReportInspection")
    fun reportInspection(@Body body: ReportInspectionBody): Single<Boolean>

    @POST("ExternalServices/VehicleControl.asmx/SetupInspection")
    fun setupInspection(@Body body: SetupInspectionBody): Single<Boolean>

    @POST("ExternalServices/VehicleControl.asmx/GetMachinesForService")
    fun getMachinesForService(@Body body: GetMachinesForServiceBody): Single<List<MachineMaintenance>>

    @POST("ExternalServices/VehicleControl.asmx/GetBookings")
    fun getBookings(@Body body: GetBookingsBody): Single<List<BookingBase>>

    @POST("/ExternalServices/VehicleControl.asmx/ReportAccident")
    fun reportAccident(@Body body: ReportAccidentBody): Single<Boolean>

    @POST("ExternalServices/VehicleControl.asmx/GetServiceBooking")
    fun getServiceBooking(@Body body: GetServiceBookingBody): Single<WorkshopBooking>

    @POST("ExternalServices/VehicleControl.asmx/BookService")
    fun bookService(@Body body: BookServiceBody): Single<Boolean>

    @POST("/ExternalServices/VehicleControl.asmx/GetReportedInspection")
    fun getReportedInspection(@Body body: GetReportedInspectionBody): Single<MaintenanceReport>

    @POST("ExternalServices/VehicleControl.asmx/GetServices")
    fun getServices(@Body body: GetServicesBody): Single<List<ServiceBooking>>

    @POST("ExternalServices/VehicleControl.asmx/ReportService")
    fun reportService(@Body body: ReportServiceBody): Single<Boolean>

    @POST("/ExternalServices/VehicleControl.asmx/GetAccidents")
    fun getAccidents(@Body body: GetAccidentsBody): Single<List<Accident>>

    /**
     * Both date bounds are nullable Strings sent exactly as given, and this type fixes no format.
     * Whether a null bound is omitted or written as JSON null depends on the Gson instance's null
     * setting.
     */
    data class GetBookingsBody(
        @SerializedName("startLocalDate") private val startLocalDate: String?,
        @SerializedName("endLocalDate") private val endLocalDate: String?,
    )

    data class GetHistoryBookingsBody(
        @SerializedName("startLocalDate") private val startLocalDate: String?,
        @SerializedName("endLocalDate") private val endLocalDate: String?,
    )

    /**
     * This machineId and bookingId shape repeats in GetInspectionBookingBody,
     * GetReportedServiceBody and GetReportedInspectionBody. Because each is a separate type, each
     * endpoint accepts only its own class.
     */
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

    /**
     * The four bodies holding only machineId produce identical JSON, for example {"machineId":7}
     * for machineId = 7. They stay separate types bound to separate endpoints.
     */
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
     * The status is a nullable Int code, so the type allows a request with no status value.
     */
    data class GetServicesBody(
        @SerializedName("machineMaintenanceStatus") private val machineMaintenanceStatus: Int?,
    )

    data class GetInspectionsBody(
        @SerializedName("machineMaintenanceStatus") private val machineMaintenanceStatus: Int?,
    )

    /**
     * Unlike the status filters above, the sorting code is a non-null Int, so every request here
     * sends one.
     */
    data class GetMachinesForServiceBody(
        @SerializedName("machineMaintenanceSorting") private val machineMaintenanceSorting: Int,
    )

    data class GetMachinesForInspectionBody(
        @SerializedName("machineMaintenanceSorting") private val machineMaintenanceSorting: Int,
    )

    /**
     * SerializedName overrides the Kotlin names, so isCalendarEnabled = true is written as
     * "calendarEnabled":true. No field is nullable, so calendar and mileage settings are sent even
     * when their flag is false. Distances are Doubles, so an interval of 15000 is written as
     * 15000.0.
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
     * bookingId and serviceType are nullable, so the type lets a report go out without either.
     * files is non-null, so a report without attachments sends an empty JSON array.
     */
    data class ReportServiceBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("bookingId") private val bookingId: Int?,
        @SerializedName("serviceType") private val serviceType: Int?,
        @SerializedName("reportDate") private val reportDate: String,
        @SerializedName("notes") private val notes: String,
        @SerializedName("files") private val files: List<FileBody>,
    )

    data class ReportInspectionBody(
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("reportDate") private val reportDate: String,
        @SerializedName("nextInspectionDate") private val nextInspectionDate: String,
        @SerializedName("inspectionStatus") private val inspectionStatus: Int,
        @SerializedName("notes") private val notes: String,
        @SerializedName("files") private val files: List<FileBody>,
    )

    /**
     * The field bookingServiceType is written under the key "serviceType", the same key
     * ReportServiceBody uses. bookingId, bookingEndDate and assignedUserId are the only nullable
     * values, so a booking may leave out its end time and its assignee.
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
     * Unlike BookServiceBody, this body carries one address string instead of workshop details. It
     * also has no booking id field.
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
     * latitude, longitude and address are each nullable, so a report may carry coordinates, an
     * address, both or neither. Nothing here ties latitude to longitude, so either can be set
     * alone. vehicleOperationalState and files are always required.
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

    /**
     * Users are requested per machine, and the response is a list of MachineWithIds rather than a
     * separate user type.
     */
    data class GetUsersBody(
        @SerializedName("machineId") private val machineId: Int,
    )
}
