/*
 * Implements TicketApi by packing each call's arguments into the matching TicketsApi request body
 * and returning that endpoint's Single unchanged. There is no caching, retrying or state beyond
 * the two constructor dependencies. Nullable arguments are replaced with fixed defaults, enums are
 * sent as their value fields, and every Date becomes a string in one shared pattern. convertFields
 * prepares custom field lists for both create and update, and the Session is read only in
 * createTicket, to choose between two create endpoints.
 */
package app.ticket.api

import app.api2.TicketFieldBody
import app.api2.TicketsApi
import app.fleet2.FileInfo
import app.fleet2.Priority
import app.fleet2.SortField
import app.fleet2.WorkOrderStatus
import app.json.DateUtils2
import app.session.Session
import app.ticket.Ticket
import app.ticket.TicketField
import app.ticket.TicketFieldGroup
import app.ticket.TicketWork
import io.reactivex.Single
import java.util.Date
import java.util.Locale

/**
 * apiTicket performs every request, and apiCoordinator is consulted only for the user name during
 * createTicket.
 */
class TicketApiClient(
    private val apiTicket: TicketsApi,
    private val apiCoordinator: Session
) : TicketApi {

    /**
     * Builds a new list with one TicketFieldBody per field, in the same order, so an empty input
     * gives an empty list. Each field's value is passed through as it is.
     */
    private fun convertFields(fieldsList: List<TicketField>): List<TicketFieldBody> {
        val bodyList = mutableListOf<TicketFieldBody>()
        for (item in fieldsList) {
            // Only Date metadata is rewritten, into the same pattern used for every other date in
            // this class. Any other metadata, including null, is forwarded untouched.
            val metadata = if (item.metaData is Date) {
                val date = item.metaData as Date
                DateUtils2.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            } else {
                item.metaData
            }
            bodyList.add(
                TicketFieldBody(item.value, metadata)
            )
        }
        return bodyList
    }

    override fun getSortOptions(): Single<List<String>> {
        return apiTicket.getFaultCodeList()
    }

    override fun getSearchKeywords(): Single<List<String>> {
        return apiTicket.getFunctionGroupList()
    }

    override fun getStatuses(): Single<List<TicketFieldGroup>> {
        return apiTicket.getUserTemplates()
    }

    override fun listTickets(
        forProjectId: Int?,
        page: Int,
        pageSize: Int,
        sortingType: SortField,
        sortDescending: Boolean,
        searchKeyWord: String,
        status: WorkOrderStatus
    ): Single<List<Ticket>> {
        // A null project id is sent as -1, so the server always receives a project id. For
        // example, listTickets(null, 0, 20, ...) posts -1, 0 and 20 as its first three values.
        val getTicketsForProjectBody = TicketsApi.GetTicketsForProjectBody(
            forProjectId ?: -1,
            page,
            pageSize,
            sortingType.value,
            sortDescending,
            searchKeyWord,
            status.value
        )
        return apiTicket.getTicketsForProject(getTicketsForProjectBody)
    }

    override fun listTicketsForTrip(tripId: Int): Single<List<Ticket>> {
        return apiTicket.getTicketsForMachine(
            TicketsApi.GetTicketsForMachineBody(tripId)
        )
    }

    override fun removeTicket(ticketTripId: Int): Single<Boolean> {
        return apiTicket.deleteTicketWork(
            TicketsApi.DeleteTicketWorkBody(ticketTripId)
        )
    }

    override fun archiveTicket(ticketId: Int): Single<Boolean> {
        return apiTicket.attestTicket(
            TicketsApi.AttestTicketBody(ticketId)
        )
    }

    /**
     * The caller's ids go into DeleteTicketWorksBody, and the emitted Int comes straight from that
     * endpoint.
     */
    override fun countTicketsByIds(ticketTripIds: MutableList<Int>): Single<Int> {
        return apiTicket.deleteTicketWorks(
            TicketsApi.DeleteTicketWorksBody(ticketTripIds)
        )
    }

    override fun addTicketLog(
        ticketId: Int,
        hours: Int,
        drivingTimeSec: Int,
        distance: Double,
        note: String,
        performedDate: Date
    ): Single<TicketWork> {
        // performedDate is required here, so unlike createTicket and updateTicket there is no
        // fallback to the current time.
        val date = DateUtils2.formatDate(performedDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        return apiTicket.createTicketWork(
            TicketsApi.CreateTicketWorkBody(ticketId, hours, drivingTimeSec, distance, note, date)
        )
    }

    override fun reportFault(
        ticketId: Int,
        faultCode: String,
        functionGroup: String,
        fixingTime: Int
    ): Single<Boolean> {
        return apiTicket.reportStandstillOnTicket(
            TicketsApi.ReportStandstillOnTicketBody(ticketId, faultCode, functionGroup, fixingTime)
        )
    }

    override fun updateTicket(
        ticketId: Int,
        projectId: Int?,
        assignmentExternalId: Int?,
        ticketName: String?,
        invoiceNo: String?,
        performedWork: String?,
        newStatus: WorkOrderStatus,
        priority: Priority,
        dueOnDayFirst: Boolean,
        dueDate: Date?,
        intervalHours: Int?,
        targetAddr: String?,
        latitude: Double?,
        longitude: Double?,
        fieldsList: List<TicketField>,
        filesList: List<FileInfo>
    ): Single<Boolean> {
        // A null dueDate falls back to the moment of the call, so the request always carries a due
        // date string even when the caller supplied none.
        val dueSapHourString = DateUtils2.formatDate(
            dueDate ?: Date(),
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        )
        // Nulls become these defaults: -1 for projectId and assignmentExternalId, an empty string
        // for ticketName, invoiceNo, performedWork and targetAddr, 0 for intervalHours, and 0.0
        // for both coordinates. As a result, a ticket without a location is sent as latitude 0.0
        // and longitude 0.0.
        return apiTicket.updateTicket(
            TicketsApi.UpdateTicketBody(
                ticketId,
                projectId ?: -1,
                assignmentExternalId ?: -1,
                ticketName ?: "",
                invoiceNo ?: "",
                performedWork ?: "",
                newStatus.value,
                priority.value,
                dueOnDayFirst,
                dueSapHourString,
                intervalHours ?: 0,
                targetAddr ?: "",
                latitude ?: 0.0,
                longitude ?: 0.0,
                convertFields(fieldsList),
                FileInfo.toDtoList(filesList)
            )
        )
    }

    override fun addTicketRecord(
        ticketWorkId: Int,
        hours: Int,
        drivingTimeSec: Int,
        distance: Double,
        note: String,
        performedDate: Date
    ): Single<Boolean> {
        // Uses the same date pattern as addTicketLog. The difference is that this call targets an
        // existing work entry by ticketWorkId and emits only a Boolean.
        val date = DateUtils2.formatDate(performedDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        return this.apiTicket.updateTicketWork(
            TicketsApi.UpdateTicketWorkBody(
                ticketWorkId,
                hours,
                drivingTimeSec,
                distance,
                note,
                date
            )
        )
    }

    override fun updateTicketStatuses(
        ticketIds: List<Int>,
        newStatus: WorkOrderStatus
    ): Single<Int> {
        return apiTicket.updateTicketsStatus(
            TicketsApi.UpdateTicketsStatusBody(ticketIds, newStatus.value)
        )
    }

    /**
     * Uses the same -1 fallback for a null project as listTickets, but has no paging, sorting or
     * search.
     */
    override fun listTicketsByStatus(projectId: Int?, status: WorkOrderStatus): Single<List<Ticket>> {
        return apiTicket.getMapTicketForProject(
            TicketsApi.GetMapTicketsForProjectBody(projectId ?: -1, status.value)
        )
    }

    override fun checkTicket(ticketId: Int): Single<Boolean> {
        return apiTicket.declineTicket(
            TicketsApi.DeclineTicketBody(ticketId)
        )
    }

    override fun createTicket(
        ticketProjectId: Int?,
        assignmentExternalId: Int?,
        ticketName: String?,
        invoiceNo: String?,
        performedWork: String?,
        status: WorkOrderStatus,
        priority: Priority,
        dueOnDayFirst: Boolean,
        dueDate: Date?,
        intervalHours: Int?,
        targetAddr: String?,
        latitude: Double?,
        longitude: Double?,
        templateName: String?,
        fieldsList: List<TicketField>,
        filesList: List<FileInfo>
    ): Single<Ticket> {
        // As in updateTicket, a null dueDate becomes the current time before formatting.
        val dueSapHourString = DateUtils2.formatDate(
            dueDate ?: Date(),
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        )
        // "lux-" accounts create tickets through the advanced endpoint
        val isLux = apiCoordinator.getUsername().orEmpty().lowercase(Locale.getDefault())
            .contains("lux-")
        // Applies the same null defaults as updateTicket, plus an empty string for a null
        // templateName. The body is built once, before the endpoint is chosen.
        val body = TicketsApi.CreateTicketBody(
            ticketProjectId ?: -1,
            assignmentExternalId ?: -1,
            ticketName ?: "",
            invoiceNo ?: "",
            performedWork ?: "",
            status.value,
            priority.value,
            dueOnDayFirst,
            dueSapHourString,
            intervalHours ?: 0,
            targetAddr ?: "",
            latitude ?: 0.0,
            longitude ?: 0.0,
            templateName ?: "",
            convertFields(fieldsList),
            FileInfo.toDtoList(filesList)
        )
        // isLux matches "lux-" anywhere in the user name, ignoring case. A null user name
        // gives false. Both endpoints receive the identical body.
        return if (isLux) {
            apiTicket.createAdvancedTicket(body)
        } else {
            apiTicket.createTicket(body)
        }
    }

    override fun getTicket(ticketId: Int): Single<Ticket> {
        return apiTicket.getTicket(
            TicketsApi.GetTicketBody(ticketId)
        )
    }

    /**
     * The emitted Int is the attestTickets endpoint's reply for the whole id list, passed through
     * without any mapping.
     */
    override fun countOpenTickets(ticketIds: List<Int>): Single<Int> {
        return apiTicket.attestTickets(
            TicketsApi.AttestTicketsBody(ticketIds)
        )
    }

    /**
     * Sends only the ticket id in DeleteTicketBody and passes the endpoint's Boolean through to
     * the caller.
     */
    override fun verifyTicket(ticketId: Int): Single<Boolean> {
        return apiTicket.deleteTicket(
            TicketsApi.DeleteTicketBody(ticketId)
        )
    }

}
