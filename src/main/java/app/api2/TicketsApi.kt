/*
 * Declares a Retrofit interface over a ticket web service. Every method issues a POST and returns
 * an RxJava Single, and the nested data classes are the JSON request bodies that Gson serializes
 * through their @SerializedName keys. A caller builds a body object, passes it to a method and
 * subscribes; the request is sent only on subscription, and the decoded Ticket, TicketWork, list,
 * Boolean or Int arrives as the single value. The body classes hold no logic and share no state.
 * Their Kotlin property names can differ from the wire keys, so only the annotations fix the JSON.
 */
package app.api2

import app.ticket.Ticket
import app.ticket.TicketFieldGroup
import app.ticket.TicketWork
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

/**
 * Retrofit generates the implementation at runtime. Because every path starts with a slash, it is
 * resolved against the host of the base URL, replacing any path the base URL carries.
 */
interface TicketsApi {

    /**
     * Serialized with the annotation keys, not the property names, so sortingType goes out as
     * "sortField". For example, projectId 5, page 2 and pageSize 20 produce
     * {"projectId":5,"page":2,"pageSize":20,...}. The fields are private, so nothing outside the
     * class reads them; Gson reaches them by reflection.
     */
    data class GetTicketsForProjectBody(
        @SerializedName("projectId") private val projectId: Int,
        @SerializedName("page") private val page: Int,
        @SerializedName("pageSize") private val pageSize: Int,
        @SerializedName("sortField") private val sortingType: Int,
        @SerializedName("descending") private val descending: Boolean,
        @SerializedName("searchKeyWord") private val searchKeyWord: String,
        @SerializedName("status") private val status: Int
    )
    /**
     * A narrower body for the map endpoint: it sends only project and status, with no paging,
     * sorting or search fields.
     */
    data class GetMapTicketsForProjectBody(
        @SerializedName("projectId") private val projectId: Int,
        @SerializedName("status") private val status: Int
    )
    data class GetTicketsForMachineBody(
        @SerializedName("machineId") private val machineId: Int
    )


    /**
     * A batch body: one newStatus value goes with the whole list of ticketIds in a single request,
     * and the matching endpoint answers with an Int rather than a Boolean.
     */
    data class UpdateTicketsStatusBody(
        @SerializedName("ticketIds") private val ticketIds: List<Int>,
        @SerializedName("newStatus") private val newStatus: Int
    )

    data class AttestTicketsBody(
        @SerializedName("ticketIds") private val ticketIds: List<Int>
    )
    data class GetTicketBody(
        @SerializedName("ticketId") private val ticketId: Int
    )
    /**
     * Shared by createTicket and createAdvancedTicket, which post the same JSON to different
     * endpoints. targetLat and targetLong are the only nullable fields here, so a ticket can be
     * built without coordinates. ticketDescription travels under the key "description".
     */
    data class CreateTicketBody(
        @SerializedName("projectId") private val projectId: Int,
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("name") private val name: String,
        @SerializedName("summary") private val summary: String,
        @SerializedName("description") private val ticketDescription: String,
        @SerializedName("status") private val status: Int,
        @SerializedName("priority") private val priority: Int,
        @SerializedName("isDueUserTimeValid") private val isDueUserTimeValid: Boolean,
        @SerializedName("dueUserTime") private val dueUserTime: String,
        @SerializedName("hours") private val hours: Int,
        @SerializedName("targetAddress") private val targetAddress: String,
        @SerializedName("targetLat") private val targetLat: Double?,
        @SerializedName("targetLong") private val targetLong: Double?,
        @SerializedName("templateName") private val templateName: String,
        @SerializedName("fields") private val fieldsList: List<TicketFieldBody>,
        @SerializedName("files") private val filesList: List<FileBody>
    )

    /**
     * Unlike the create body, it carries ticketId, sends the status under "newStatus" instead of
     * "status", and has no templateName.
     */
    data class UpdateTicketBody(
        @SerializedName("ticketId") private val ticketId: Int,
        @SerializedName("projectId") private val projectId: Int,
        @SerializedName("machineId") private val machineId: Int,
        @SerializedName("name") private val name: String,
        @SerializedName("summary") private val summary: String,
        @SerializedName("description") private val ticketDescription: String,
        @SerializedName("newStatus") private val newStatus: Int,
        @SerializedName("priority") private val priority: Int,
        @SerializedName("isDueUserTimeValid") private val isDueUserTimeValid: Boolean,
        @SerializedName("dueUserTime") private val dueUserTime: String,
        @SerializedName("hours") private val hours: Int,
        @SerializedName("targetAddress") private val targetAddress: String,
        @SerializedName("targetLat") private val targetLat: Double?,
        @SerializedName("targetLong") private val targetLong: Double?,
        @SerializedName("fields") private val fieldsList: List<TicketFieldBody>,
        @SerializedName("files") private val filesList: List<FileBody>
    )

    data class DeclineTicketBody(@SerializedName("ticketId") private val ticketId: Int)

    data class DeleteTicketBody(@SerializedName("ticketId") private val ticketId: Int)

    data class AttestTicketBody(@SerializedName("ticketId") private val ticketId: Int)

    /**
     * faultCode and functionGroup are sent as plain strings, not numeric ids, next to a
     * whole-number hours value.
     */
    data class ReportStandstillOnTicketBody(
        @SerializedName("ticketId") private val ticketId: Int,
        @SerializedName("faultCode") private val faultCode: String,
        @SerializedName("functionGroup") private val functionGroup: String,
        @SerializedName("hours") private val hours: Int
    )

    /**
     * Work and trip times are whole seconds, distance is fractional kilometres, and performedDate
     * is passed through as a string with no parsing or formatting here.
     */
    data class CreateTicketWorkBody(
        @SerializedName("ticketId") private val ticketId: Int,
        @SerializedName("workSec") private val workSec: Int,
        @SerializedName("tripSec") private val tripSec: Int,
        @SerializedName("distanceKm") private val distanceKm: Double,
        @SerializedName("note") private val note: String,
        @SerializedName("performedDate") private val performedDate: String
    )

    /**
     * The property is named ticketTripId but is serialized as "ticketWorkId", the key that
     * identifies the work entry being updated. The other fields mirror CreateTicketWorkBody.
     */
    data class UpdateTicketWorkBody(
        @SerializedName("ticketWorkId") private val ticketTripId: Int,
        @SerializedName("workSec") private val workSec: Int,
        @SerializedName("tripSec") private val tripSec: Int,
        @SerializedName("distanceKm") private val distanceKm: Double,
        @SerializedName("note") private val note: String,
        @SerializedName("performedDate") private val performedDate: String
    )

    /**
     * The plural body for deleteTicketWorks, which returns an Int. DeleteTicketWorkBody below
     * names a single entry, and deleteTicketWork returns a Boolean.
     */
    data class DeleteTicketWorksBody(
        @SerializedName("ticketWorkIds") private val ticketTripIds: List<Int>
    )
    data class DeleteTicketWorkBody(
        @SerializedName("ticketWorkId") private val ticketTripId: Int
    )



    /**
     * This lookup and the two that follow send a POST with no request body.
     */
    @POST("/ExternalServices/Tickets.asmx/GetFaultCodeList")
    fun getFaultCodeList(): Single<List<String>>

    @POST("/ExternalServices/Tickets.asmx/GetFunctionGroupList")
    fun getFunctionGroupList(): Single<List<String>>

    @POST("/ExternalServices/Tickets.asmx/GetUserTemplates")
    fun getUserTemplates(): Single<List<TicketFieldGroup>>

    /**
     * The body's page and pageSize select which slice of the project's tickets comes back, and
     * searchKeyWord and status are sent with it.
     */
    @POST("/ExternalServices/Tickets.asmx/GetTicketsForProject")
    fun getTicketsForProject(@Body body: GetTicketsForProjectBody): Single<List<Ticket>>

    @POST("/ExternalServices/Tickets.asmx/GetMapTicketForProject")
    fun getMapTicketForProject(@Body body: GetMapTicketsForProjectBody): Single<List<Ticket>>

    @POST("/ExternalServices/Tickets.asmx/UpdateTicketWork")
    fun updateTicketWork(@Body body: UpdateTicketWorkBody): Single<Boolean>

    @POST("/ExternalServices/Tickets.asmx/DeclineTicket")
    fun declineTicket(@Body body: DeclineTicketBody): Single<Boolean>

    @POST("/ExternalServices/Tickets.asmx/DeleteTicketWork")
    fun deleteTicketWork(@Body body: DeleteTicketWorkBody): Single<Boolean>

    @POST("/ExternalServices/Tickets.asmx/ReportStandstillOnTicket")
    fun reportStandstillOnTicket(@Body body: ReportStandstillOnTicketBody): Single<Boolean>

    /**
     * With Retrofit's RxJava call adapter, an HTTP error status or an undecodable response reaches
     * the subscriber through onError instead of as a value.
     */
    @POST("/ExternalServices/Tickets.asmx/AttestTickets")
    fun attestTickets(@Body body: AttestTicketsBody): Single<Int>

    @POST("/ExternalServices/Tickets.asmx/CreateTicket")
    fun createTicket(@Body body: CreateTicketBody): Single<Ticket>

    @POST("/ExternalServices/Tickets.asmx/DeleteTicketWorks")
    fun deleteTicketWorks(@Body body: DeleteTicketWorksBody): Single<Int>

    @POST("/ExternalServices/Tickets.asmx/UpdateTicketsStatus")
    fun updateTicketsStatus(@Body body: UpdateTicketsStatusBody): Single<Int>

    @POST("/ExternalServices/Tickets.asmx/UpdateTicket")
    fun updateTicket(@Body body: UpdateTicketBody): Single<Boolean>

    @POST("/ExternalServices/Tickets.asmx/GetTicketsForMachine")
    fun getTicketsForMachine(@Body body: GetTicketsForMachineBody): Single<List<Ticket>>

    /**
     * Returns the TicketWork decoded from the response rather than a Boolean, unlike the update
     * and delete calls for work entries.
     */
    @POST("/ExternalServices/Tickets.asmx/CreateTicketWork")
    fun createTicketWork(@Body body: CreateTicketWorkBody): Single<TicketWork>

    @POST("/ExternalServices/Tickets.asmx/CreateAdvancedTicket")
    fun createAdvancedTicket(@Body body: CreateTicketBody): Single<Ticket>

    @POST("/ExternalServices/Tickets.asmx/AttestTicket")
    fun attestTicket(@Body body: AttestTicketBody): Single<Boolean>

    /**
     * Fetches one ticket by id; getTicketsForProject and getTicketsForMachine return lists
     * instead.
     */
    @POST("/ExternalServices/Tickets.asmx/GetTicket")
    fun getTicket(@Body body: GetTicketBody): Single<Ticket>

    @POST("/ExternalServices/Tickets.asmx/DeleteTicket")
    fun deleteTicket(@Body body: DeleteTicketBody): Single<Boolean>

}
