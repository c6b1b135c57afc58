package app.api2

import app.ticket.Ticket
import app.ticket.TicketFieldGroup
import app.ticket.TicketWork
import b30.a_2
import b30.o
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

/**
 * Every endpoint path shares the "/ExternalServices/Tickets.asmx/" prefix. All body classes hold
 * private vals, so callers fill them through the constructor and cannot read the fields back.
 */
interface TicketsApi {

    /**
     * The property sortingType carries the string "sortField" in its annotation. Renaming one does
     * not rename the other.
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
    data class GetMapTicketsForProjectBody(
        @SerializedName("projectId") private val projectId: Int,
        @SerializedName("status") private val status: Int
    )
    data class GetTicketsForMachineBody(
        @SerializedName("machineId") private val machineId: Int
    )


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
     * This body is shared by createTicket and createAdvancedTicket, so a field added here goes to
     * both endpoints. targetLat and targetLong are the only nullable fields. The other fields
     * always carry a value, even if it is an empty string or zero.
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
     * Unlike CreateTicketBody, this uses "newStatus" rather than "status", adds ticketId and has
     * no templateName. The two classes cannot be merged without changing those strings.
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

    data class ReportStandstillOnTicketBody(
        @SerializedName("ticketId") private val ticketId: Int,
        @SerializedName("faultCode") private val faultCode: String,
        @SerializedName("functionGroup") private val functionGroup: String,
        @SerializedName("hours") private val hours: Int
    )

    data class CreateTicketWorkBody(
        @SerializedName("ticketId") private val ticketId: Int,
        @SerializedName("workSec") private val workSec: Int,
        @SerializedName("tripSec") private val tripSec: Int,
        @SerializedName("distanceKm") private val distanceKm: Double,
        @SerializedName("note") private val note: String,
        @SerializedName("performedDate") private val performedDate: String
    )

    /**
     * The property is named ticketTripId, but its annotation string is "ticketWorkId". The same
     * mismatch appears in both delete bodies below.
     */
    data class UpdateTicketWorkBody(
        @SerializedName("ticketWorkId") private val ticketTripId: Int,
        @SerializedName("workSec") private val workSec: Int,
        @SerializedName("tripSec") private val tripSec: Int,
        @SerializedName("distanceKm") private val distanceKm: Double,
        @SerializedName("note") private val note: String,
        @SerializedName("performedDate") private val performedDate: String
    )

    data class DeleteTicketWorksBody(
        @SerializedName("ticketWorkIds") private val ticketTripIds: List<Int>
    )
    data class DeleteTicketWorkBody(
        @SerializedName("ticketWorkId") private val ticketTripId: Int
    )



    @o("/ExternalServices/Tickets.asmx/GetFaultCodeList")
    fun getFaultCodeList(): Single<List<String>>

    @o("/ExternalServices/Tickets.asmx/GetFunctionGroupList")
    fun getFunctionGroupList(): Single<List<String>>

    @o("/ExternalServices/Tickets.asmx/GetUserTemplates")
    fun getUserTemplates(): Single<List<TicketFieldGroup>>

    @o("/ExternalServices/Tickets.asmx/GetTicketsForProject")
    fun getTicketsForProject(@a_2 body: GetTicketsForProjectBody): Single<List<Ticket>>

    /**
     * The path reads "GetMapTicketForProject", singular, while the body class is named
     * GetMapTicketsForProjectBody. The path string is what the method is bound to.
     */
    @o("/ExternalServices/Tickets.asmx/GetMapTicketForProject")
    fun getMapTicketForProject(@a_2 body: GetMapTicketsForProjectBody): Single<List<Ticket>>

    @o("/ExternalServices/Tickets.asmx/UpdateTicketWork")
    fun updateTicketWork(@a_2 body: UpdateTicketWorkBody): Single<Boolean>

    @o("/ExternalServices/Tickets.asmx/DeclineTicket")
    fun declineTicket(@a_2 body: DeclineTicketBody): Single<Boolean>

    @o("/ExternalServices/Tickets.asmx/DeleteTicketWork")
    fun deleteTicketWork(@a_2 body: DeleteTicketWorkBody): Single<Boolean>

    @o("/ExternalServices/Tickets.asmx/ReportStandstillOnTicket")
    fun reportStandstillOnTicket(@a_2 body: ReportStandstillOnTicketBody): Single<Boolean>

    /**
     * The list-based calls (attestTickets, deleteTicketWorks, updateTicketsStatus) are declared to
     * return Int. The single-ticket calls return Boolean.
     */
    @o("/ExternalServices/Tickets.asmx/AttestTickets")
    fun attestTickets(@a_2 body: AttestTicketsBody): Single<Int>

    @o("/ExternalServices/Tickets.asmx/CreateTicket")
    fun createTicket(@a_2 body: CreateTicketBody): Single<Ticket>

    @o("/ExternalServices/Tickets.asmx/DeleteTicketWorks")
    fun deleteTicketWorks(@a_2 body: DeleteTicketWorksBody): Single<Int>

    @o("/ExternalServices/Tickets.asmx/UpdateTicketsStatus")
    fun updateTicketsStatus(@a_2 body: UpdateTicketsStatusBody): Single<Int>

    @o("/ExternalServices/Tickets.asmx/UpdateTicket")
    fun updateTicket(@a_2 body: UpdateTicketBody): Single<Boolean>

    @o("/ExternalServices/Tickets.asmx/GetTicketsForMachine")
    fun getTicketsForMachine(@a_2 body: GetTicketsForMachineBody): Single<List<Ticket>>

    @o("/ExternalServices/Tickets.asmx/CreateTicketWork")
    fun createTicketWork(@a_2 body: CreateTicketWorkBody): Single<TicketWork>

    /**
     * This reuses CreateTicketBody and differs from createTicket only in its path.
     */
    @o("/ExternalServices/Tickets.asmx/CreateAdvancedTicket")
    fun createAdvancedTicket(@a_2 body: CreateTicketBody): Single<Ticket>

    @o("/ExternalServices/Tickets.asmx/AttestTicket")
    fun attestTicket(@a_2 body: AttestTicketBody): Single<Boolean>

    @o("/ExternalServices/Tickets.asmx/GetTicket")
    fun getTicket(@a_2 body: GetTicketBody): Single<Ticket>

    @o("/ExternalServices/Tickets.asmx/DeleteTicket")
    fun deleteTicket(@a_2 body: DeleteTicketBody): Single<Boolean>

}
